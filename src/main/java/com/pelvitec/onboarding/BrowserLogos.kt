package com.pelvitec.onboarding

/** The letters the browser cards show in place of the browsers' logos. */
object BrowserLogos {
    const val samsung = "S"
    const val yandex = "Y"
}
