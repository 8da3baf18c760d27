package com.pelvitec.onboarding

/** What tapping a browser does: install it from the store, or configure the installed one. */
enum class BrowserSelectionAction {
    INSTALL,
    CONFIGURE
}
