package com.pelvitec.onboarding

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import browser.playstore.isBrowserInstalled
import browser.playstore.openContentBlockerSettings
import browser.playstore.openPlayStore
import org.koin.androidx.viewmodel.ext.android.viewModel
import theme.AppTheme
import timber.log.Timber

/**
 * Onboarding screen. When onboarding is finished, HomeActivity is opened.
 */
class OnboardingActivity : ComponentActivity() {
    
    /**
     * Launchers are registered as properties because registration must happen before the activity
     * reaches STARTED. The result code is ignored, and returning from the launched screen only
     * re-checks browser status.
     */
    private val storeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.refreshBrowserStatus()
        }
    
    private val browserLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.refreshBrowserStatus()
        }
    
    private val viewModel: OnboardingViewModel by viewModel()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate so it applies to the window from the
        // start.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        
        setContent {
            AppTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    OnboardingFlow(
                        ::finishOnboarding,
                        ::handleBrowserAction,
                        ::openWebsite,
                        viewModel
                    )
                }
            }
        }
    }
    
    /**
     * Refreshes browser status whenever the window regains focus
     * (e.g. when returning from another app).
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus is regained often, so the refresh may also run alongside a launcher callback for
        // the same return.
        if (hasFocus) {
            viewModel.refreshBrowserStatus()
        }
    }
    
    /**
     * Navigates to HomeActivity and closes the onboarding.
     */
    private fun finishOnboarding() {
        Intent().apply {
            // The target is given by name, so a renamed or missing class fails only at runtime,
            // when startActivity is called.
            setClassName(this@OnboardingActivity, "com.pelvitec.home.ui.HomeActivity")
            // CLEAR_TASK with NEW_TASK empties the back stack, so Back from home cannot return to
            // onboarding.
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(this)
            finish()
        }
    }
    
    /**
     * Called when user clicks on a browser button (Samsung Internet or Yandex Browser).
     * Both buttons are handled the same way, only the package name differs.
     */
    private fun handleBrowserAction(type: AppType) {
        when (type) {
            AppType.SAMSUNG -> {
                openBrowserPackage("com.sec.android.app.sbrowser")
            }
            AppType.YANDEX -> {
                openBrowserPackage("com.yandex.browser")
            }
        }
    }
    
    /**
     * Helper function to handle browser button click for any browser type:
     * uses the browser launcher when the package is installed, the store launcher otherwise.
     */
    private fun openBrowserPackage(packageName: String) {
        val isInstalled = isBrowserInstalled(packageName)
        if (isInstalled) {
            browserLauncher.openContentBlockerSettings(packageName)
        } else {
            storeLauncher.openPlayStore(packageName)
        }
    }
    
    /**
     * Opens a website URL in the default browser.
     */
    private fun openWebsite(url: String) {
        // startActivity throws when no app handles the URL. The failure is only logged, with no
        // feedback to the user.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            Timber.e(e, "Failed to open website: $url")
        }
    }
}
