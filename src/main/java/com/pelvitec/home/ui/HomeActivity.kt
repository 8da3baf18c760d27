/*
 * Hosts the Compose home screen and turns its callbacks into navigation to other screens and the
 * Play Store. Tapping a browser opens its content-blocker settings when it is installed, otherwise
 * its store listing; both result launchers, and every regain of window focus, ask the view model
 * to refresh browser status. Events from the view model restart the app by relaunching this
 * activity in a new task.
 */
package com.pelvitec.home.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import browser.playstore.isBrowserInstalled
import browser.playstore.openContentBlockerSettings
import browser.playstore.openPlayStore
import browser.playstore.openPlayStoreWithUtm
import com.pelvitec.home.HomeViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import restart.triggerRestart
import theme.AppTheme

class HomeActivity : ComponentActivity() {

    private val viewModel: HomeViewModel by viewModel()

    /**
     * Store pages return here, so a browser installed from the store shows up as installed once
     * the user comes back.
     */
    private val marketLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ::refreshOnMarketResult
    )

    private val browserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ::refreshOnResult
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        setContent {
            AppTheme {
                HomeScreen(
                    ::handleBrowserInteraction,
                    ::openFilterLists,
                    ::openAdxPromotion,
                    viewModel
                )
            }
        }

        // Each event from the view model triggers a restart, and observation follows this
        // activity's lifecycle.
        viewModel.events.observe(this) { restartApp(it) }
    }

override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    // Refresh state when window gains focus (e.g., returning to app)
    if (hasFocus) {
        viewModel.onRequestBrowserStatusRefresh()
    }
}

    /**
     * Picks by install state: an installed browser opens its content-blocker settings through
     * browserLauncher, and a missing one opens its store listing through marketLauncher.
     */
    private fun handleBrowserInteraction(packageName: String) {
        if (isBrowserInstalled(packageName)) {
            browserLauncher.openContentBlockerSettings(packageName)
        } else {
            marketLauncher.openPlayStore(packageName)
        }
    }

    private fun openAdxPromotion() {
        // Open the store page of the promoted app
        marketLauncher.openPlayStoreWithUtm("com.pelvitec.mx.launcher")
    }

    private fun openFilterLists() {
        // Launch FilterActivity by class name
        val intent = Intent().apply {
            // The target is resolved only by name within this app's package, so a renamed or
            // missing FilterActivity fails only when startActivity runs.
            setClassName(this@HomeActivity, "com.pelvitec.filters.ui.FilterActivity")
        }
        startActivity(intent)
    }

    private fun refreshOnResult(result: ActivityResult) {
        viewModel.onRequestBrowserStatusRefresh()
    }

    private fun refreshOnMarketResult(result: ActivityResult) {
        viewModel.onRequestBrowserStatusRefresh()
    }

    /**
     * The Unit parameter only matches the observer's value type and carries no data.
     */
    private fun restartApp(u: Unit) {
        val intent = Intent(this, HomeActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
        )
        triggerRestart(this, intent)
    }
}
