/*
 * Two outcomes of picking a browser: install it, or configure it.
 */
package com.pelvitec.onboarding

sealed class BrowserSetupAction {
    data class InstallBrowser(val browserType: AppType) : BrowserSetupAction()
    data class ConfigureBrowser(val browserType: AppType) : BrowserSetupAction()
}
