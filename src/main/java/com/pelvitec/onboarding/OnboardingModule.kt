/*
 * Koin module for onboarding: it builds a new PackageInstallChecker from the Android context on
 * each request, and creates OnboardingViewModel with its three dependencies resolved by type
 * through get().
 */
package com.pelvitec.onboarding

import browser.playstore.PackageInstallChecker
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val onboardingModule: Module =
    module {
        factory<PackageInstallChecker> {
            PackageInstallChecker(
                androidContext(),
            )
        }

        viewModel {
            OnboardingViewModel(
                sharedPreferenceHelper = get(),
                firebaseReporter = get(),
                supportedAppScanner = get(),
            )
        }
    }
