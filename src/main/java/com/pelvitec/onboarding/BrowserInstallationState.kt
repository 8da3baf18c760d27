package com.pelvitec.onboarding

import java.net.URL

/**
 * Immutable state of browser installation during onboarding; every field has a default, so
 * BrowserInstallationState() is the starting state.
 */
data class BrowserInstallationState(
    val analyticsEnabled: Boolean = false,
    val isSamsungInstalled: Boolean = false,
    val isYandexInstalled: Boolean = false,
    val browserSetupAction: BrowserSetupAction? = null,
    val linkUrl: URL? = null,
    val isCompleted: Boolean = false
)
