/*
 * Picks the first screen from the onboarding-completed preference; HomeActivity is named by a
 * string, not by a class reference.
 */
package com.melvelix.contentblocker.ui.splash

import com.pelvitec.onboarding.OnboardingActivity
import preferences.SharedPreferenceHelper

/** Onboarding until it is completed, Home after that. */
class SplashPresenter(private val preferences: SharedPreferenceHelper) : SplashContract {

    override fun getStartScreen(): String =
        if (preferences.isOnboardingCompleted()) "com.pelvitec.home.ui.HomeActivity"
        else OnboardingActivity::class.java.name
}
