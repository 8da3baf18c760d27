package com.melvelix.contentblocker.ui.licenses

/** The licences screen's presenter, as LicensesActivity calls it. */
interface LicensesContract {
    fun attach(view: LicensesView)
    fun detach()
    fun setData(titles: List<String>, urls: List<String>)
    fun onLicenseClick(position: Int)
}

interface LicensesView {
    fun openLicense(license: LicensesModel.License)
}
