/*
 * Koin module providing the default SharedPreferences as one shared instance, plus a WebViewState
 * bound as WebViewViewModel inside each WebViewActivity scope.
 */
package com.melvelix.base.di

import android.preference.PreferenceManager
import com.melvelix.base.ui.webview.WebViewActivity
import com.melvelix.base.ui.webview.WebViewState
import com.melvelix.base.ui.webview.WebViewViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

private val baseModule = module {
    single { PreferenceManager.getDefaultSharedPreferences(androidContext()) }

    scope<WebViewActivity> {
        // scoped ties the instance to the activity's scope, so each activity scope gets its own
        // state.
        scoped<WebViewViewModel> { WebViewState() }
    }
}

fun getBaseModule() = baseModule
