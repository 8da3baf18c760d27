package com.melvelix.contentblocker.ui.licenses

/** The open-source licences the screen lists, in the order shown. */
class LicensesModel(val licenses: List<License>) {
    data class License(val url: String, val title: String)
}
