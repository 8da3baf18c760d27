/*
 * Names the three onboarding steps; ordinals follow declaration order.
 */
package com.pelvitec.onboarding

enum class OnboardingStep {
    WELCOME,
    EXPLANATION,
    BROWSER_INSTALLATION
}
