/*
 * Onboarding screens; the view model's pageEvent emits only the last two.
 */
package com.melvelix.contentblocker.ui.onboarding

enum class Page {
    WELCOME,
    BROWSER_INSTALLATION,
    BROWSER_SETUP
}
