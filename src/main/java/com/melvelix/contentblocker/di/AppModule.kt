/*
 * Declares the Koin dependency graph for the app's screens. Each activity gets its presenter from
 * a scope bound to that activity, the two view models follow the Android ViewModel lifecycle, and
 * UserSettings is built anew on every request. Each get() is resolved by the type of the
 * constructor parameter in that position when the definition is created.
 */
package com.melvelix.contentblocker.di

import com.melvelix.contentblocker.settings.UserSettings
import com.melvelix.contentblocker.ui.filters.FiltersActivity
import com.melvelix.contentblocker.ui.filters.FiltersContract
import com.melvelix.contentblocker.ui.filters.FiltersPresenter
import com.melvelix.contentblocker.ui.licenses.LicensesActivity
import com.melvelix.contentblocker.ui.licenses.LicensesContract
import com.melvelix.contentblocker.ui.licenses.LicensesPresenter
import com.melvelix.contentblocker.ui.main.MainActivity
import com.melvelix.contentblocker.ui.main.MainActivityPresenter
import com.melvelix.contentblocker.ui.main.MainContract
import com.melvelix.contentblocker.ui.onboarding.OnboardingViewModel
import com.melvelix.contentblocker.ui.settings.SettingsViewModel
import com.melvelix.contentblocker.ui.splash.SplashActivity
import com.melvelix.contentblocker.ui.splash.SplashContract
import com.melvelix.contentblocker.ui.splash.SplashPresenter
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
    // scoped yields one presenter per MainActivity scope instance. Every lookup in that scope
    // shares it, and it is dropped when the scope closes.
    scope<MainActivity> {
        scoped<MainContract> {
            MainActivityPresenter(
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }
    }

    scope<FiltersActivity> {
        scoped<FiltersContract> {
            FiltersPresenter(
                get(),
                get(),
                get()
            )
        }
    }

    // factory builds a new UserSettings on each injection, so instances share no in-memory state.
    factory {
        UserSettings(
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    scope<SplashActivity> {
        scoped<SplashContract> {
            SplashPresenter(
                get()
            )
        }
    }

    viewModel {
        OnboardingViewModel(
            get(),
            get()
        )
    }

    viewModel {
        SettingsViewModel(
            get(),
            get()
        )
    }

    // As with the other scoped presenters, this one resolves only through the LicensesActivity
    // scope, not the root scope.
    scope<LicensesActivity> {
        scoped<LicensesContract> {
            LicensesPresenter(
                get()
            )
        }
    }
}
