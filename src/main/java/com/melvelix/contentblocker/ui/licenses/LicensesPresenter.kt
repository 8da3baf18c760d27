/*
 * Keeps the licences given to setData and, on a click, logs the chosen title and asks the attached
 * view to open that licence.
 */
package com.melvelix.contentblocker.ui.licenses

import analytics.FirebaseReporter

class LicensesPresenter(private val firebaseReporter: FirebaseReporter) : LicensesContract {

    private var view: LicensesView? = null
    private var model = LicensesModel(emptyList())

    override fun attach(view: LicensesView) {
        this.view = view
    }

    override fun detach() {
        view = null
    }

    override fun setData(titles: List<String>, urls: List<String>) {
        // zip pairs titles and urls by index and stops at the shorter list, so extra entries in
        // either are dropped.
        model = LicensesModel(titles.zip(urls) { title, url -> LicensesModel.License(url, title) })
    }

    override fun onLicenseClick(position: Int) {
        val license = model.licenses[position]
        firebaseReporter.logEvent(LicensesActivity::class.simpleName.toString(), "openLicense:${license.title}")
        view?.openLicense(license)
    }
}
