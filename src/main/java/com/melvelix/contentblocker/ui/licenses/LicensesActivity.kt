/*
 * Lists open-source license titles and opens the matching license page in a WebViewActivity when
 * one is tapped. Titles and URLs are read from two resource arrays and handed to the presenter. A
 * tapped list position goes to the presenter, which calls back openLicense with the chosen entry.
 * The presenter is attached in onStart and detached in onStop.
 */
package com.melvelix.contentblocker.ui.licenses

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import com.melvelix.base.ui.webview.WebViewActivity
import com.pelvitec.melvelix.fsb.R
import base.BaseActivity
import kotlinx.android.synthetic.main.activity_licenses.*
import di.activityScope

class LicensesActivity : BaseActivity(), LicensesView {

    override fun getLayoutId(): Int = R.layout.activity_licenses

    private val presenter: LicensesContract by activityScope().inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupToolbar(toolbar, getString(R.string.open_source_licenses), true)

        val titles = resources.getStringArray(R.array.open_source_licenses_titles).toMutableList()
        val urls = resources.getStringArray(R.array.open_source_licenses_url).toMutableList()

        // Titles and URLs are paired only by index, and the list position is passed on unchanged,
        // so both arrays must keep the same length and order.
        presenter.setData(titles, urls)
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, titles)
        licensesList.adapter = adapter

        licensesList.setOnItemClickListener { _, _, position, _ -> presenter.onLicenseClick(position) }
    }

    override fun onStart() {
        super.onStart()
        presenter.attach(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.detach()
    }

    override fun openLicense(license: LicensesModel.License) {
        val intent = Intent(this, WebViewActivity::class.java).apply {
            // The title and URL travel as plain string extras under these keys, which
            // WebViewActivity must read with the same names.
            putExtra("URL_EXTRA", license.url)
            putExtra("TITLE_EXTRA", license.title)
        }
        startActivity(intent)
    }
}
