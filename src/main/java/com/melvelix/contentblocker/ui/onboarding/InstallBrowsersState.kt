/*
 * Commands for the browser-install dialog: show it or cancel it.
 */
package com.melvelix.contentblocker.ui.onboarding

enum class InstallBrowsersState {
    SHOW_INSTALL_BROWSERS, CANCEL_INSTALL_BROWSERS
}
