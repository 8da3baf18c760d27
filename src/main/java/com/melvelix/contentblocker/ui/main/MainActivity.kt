/*
 * Main screen for turning a local-VPN DNS changer on and off. It also shows the selected DNS
 * server with its feature chips and filter statistics, and links to browser settings, feedback and
 * app settings. User actions are forwarded to the presenter, which drives the screen through the
 * MainView callbacks while it is attached between onStart and onStop. Starting the VPN goes from
 * the switch to handleVpnToggle and then to the presenter. From the data-privacy dialog,
 * ensureVpnPermission either starts the VPN at once or asks for system consent, whose answer
 * arrives in onActivityResult. updateVpnSwitch changes the switch without re-entering this flow.
 */
package com.melvelix.contentblocker.ui.main

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import app.melvelix.dns.data.DnsFeature
import app.melvelix.dns.data.DnsProtocol
import app.melvelix.dns.extensions.bindService
import app.melvelix.dns.tun.LocalVpnService
import app.melvelix.dns.tun.ServiceConnector
import app.melvelix.dns.ui.DnsChangerActivity
import app.melvelix.dns.ui.selection.DnsSelectionActivity
import com.melvelix.contentblocker.BrowserChooserReceiver
import com.melvelix.contentblocker.ui.filters.FiltersActivity
import com.melvelix.contentblocker.ui.settings.SettingsActivity
import com.google.android.material.chip.Chip
import com.google.android.material.snackbar.Snackbar
import com.pelvitec.melvelix.fsb.R
import browser.playstore.formatDate
import util.PackageUtils
import base.BaseActivity
import kotlinx.android.synthetic.main.activity_main.*
import di.activityScope
import java.time.Instant

class MainActivity : BaseActivity(), MainView {

    override fun getLayoutId() = R.layout.activity_main

    private val presenter: MainContract by activityScope().inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupToolbar(toolbar, "", false)

        primaryButton.setOnClickListener { presenter.onOpenFilters() }
        // The browser package names are fixed here, and the presenter decides what opening that
        // app's settings means.
        first_supported_browser.setOnClickListener { presenter.onOpenAppSettings("com.sec.android.app.sbrowser") }
        second_supported_browser.setOnClickListener { presenter.onOpenAppSettings("com.yandex.browser") }
        secondaryButton.setOnClickListener { presenter.onMelveLixPromoSelected() }
        dnsStatusLayout.setOnClickListener { presenter.onOpenDnsChanger() }
        serviceToggle.setOnCheckedChangeListener { _, isChecked -> handleVpnToggle(isChecked) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.options_menu, menu)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the VPN consent request is handled. RESULT_OK counts as accepted, and any other
        // code, including a back press, counts as rejected. The switch is moved with
        // updateVpnSwitch so this correction does not fire handleVpnToggle again.
        if (requestCode == PREPARE_VPN_SERVICE) {
            when (resultCode) {
                Activity.RESULT_OK -> presenter.onVpnPermissionAccepted().also { updateVpnSwitch(true) }
                else -> presenter.onVpnPermissionRejected().also { updateVpnSwitch(false) }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                // true.also runs the action and still reports the item as consumed.
                android.R.id.home -> true.also { onBackPressed() }
                R.id.feedback -> true.also { presenter.onOpenFeedback() }
                R.id.settings -> true.also { presenter.onOpenSettings() }
                else -> super.onOptionsItemSelected(item)
            }

    override fun onStart() {
        super.onStart()
        presenter.takeView(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.detachView()
    }

    override fun openDnsChanger() = startActivity(Intent(this, DnsChangerActivity::class.java))

    override fun openSettings() = startActivity(Intent(this, SettingsActivity::class.java))

    override fun openApp(packageName: String) = PackageUtils.openStore(this, packageName)

    override fun openFilters() = startActivity(Intent(this, FiltersActivity::class.java))

    override fun isPackageInstalled(packageName: String) = PackageUtils.isPackageInstalled(this, packageName)

    override fun showFeedbackDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.feedback_type)
                .setItems(R.array.feedback_options) { dialog, which ->
                    presenter.onFeedbackSelected(which)
                    dialog.cancel()
                }.create().show()
    }

    override fun openFeedbackUrl(urlIndex: Int) {
        val urls = resources.getStringArray(R.array.feedback_urls)
        // The index is used without a bounds check, so it must fall inside feedback_urls or the
        // lookup throws ArrayIndexOutOfBoundsException.
        openUrl(urls[urlIndex])
    }

    override fun openBrowserChooser(packageName: String) {
        val receiver = Intent(this, BrowserChooserReceiver::class.java)
        // The receiver intent is handed to the chooser so that BrowserChooserReceiver can be told
        // which app the user picked.
        PackageUtils.startChooser(this, packageName, receiver)
    }

    override fun setFirstButtonText(res: Int) {
        first_supported_browser.text = getString(res)
    }

    override fun setSecondButtonText(res: Int) {
        second_supported_browser.text = getString(res)
    }

    fun setProgressVisible(isVisible: Boolean) {
        // INVISIBLE rather than GONE keeps the progress bar's space in the layout, so nothing
        // shifts when it toggles.
        if (isVisible) serviceProgressBar.visibility = View.VISIBLE else serviceProgressBar.visibility = View.INVISIBLE
    }

    override fun showStats(filterCount: Int, enabledCount: Int, lastUpdate: Long) {
        blockedRequestsValue.text = filterCount.toString()
        passedRequestsValue.text = enabledCount.toString()
        // lastUpdate is read as epoch milliseconds before formatting.
        elapsedTimeValue.text = formatDate(Instant.ofEpochMilli(lastUpdate))
    }

    override fun hideCard() {
        dnsStatusCard.visibility = View.INVISIBLE
    }

    override fun showCard() {
        dnsStatusCard.visibility = View.VISIBLE
    }

    override fun updateState(isChecked: Boolean, isLoading: Boolean) {
        updateVpnSwitch(isChecked)
        setProgressVisible(isLoading)
    }

    /**
     * Suspends until the bindService extension delivers the bound LocalVpnService through the
     * given connector.
     */
    override suspend fun awaitService(serviceConnector: ServiceConnector): LocalVpnService =
            bindService(serviceConnector, LocalVpnService::class.java)

    override fun showDataPrivacyDialog() {
        timber.log.Timber.d("showDataPrivacyDialog")
        AlertDialog.Builder(this, R.style.AppTheme_BottomSheetDialog)
                .setTitle(R.string.data_privacy_dialog_title)
                .setMessage(R.string.data_privacy_dialog_message)
                .setOnCancelListener { updateState(false, false) }
                .setPositiveButton(android.R.string.ok) { dlg, _ ->
                    dlg.dismiss()
                    // When consent is already granted, the VPN starts at once. Otherwise startVpn
                    // waits for the consent result in onActivityResult.
                    if (ensureVpnPermission()) presenter.startVpn()
                }.show()
    }

    override fun showNoDnsDialog() {
        AlertDialog.Builder(this, R.style.AppTheme_BottomSheetDialog)
                .setTitle(R.string.no_dns_selected_dialog_title)
                .setMessage(R.string.no_dns_selected_dialog_message)
                .setOnCancelListener { updateState(false, false) }
                .setPositiveButton(R.string.no_dns_selected_dialog_button_text) { _, _ ->
                    openDnsSelection()
                }
                .show()
    }

    override fun showDnsInfo(server: String?, ip: String?, dnsUrl: String?, type: DnsProtocol?, features: List<String>?) {
        // Any null argument falls back to a default title or a not-applicable label.
        dnsTitle.text = server ?: getString(R.string.default_dns_server_title)
        ipAddress.text = ip ?: getString(R.string.not_applicable)
        secondaryIpAddress.text = dnsUrl ?: getString(R.string.not_applicable)

        // If user selected DoH only primary address/label/url will be visible
        // If not only DNS specific information will be visible
        when (type) {
            // For DoH, the primary row is relabelled as the upstream server and the secondary
            // address row is hidden. Every other protocol, and null, shows both rows.
            DnsProtocol.DoH -> {
                dnsAddress.text = getString(R.string.upstream_dns_title)
                secondaryIpAddress.visibility = View.GONE
                dnsAddressSecondary.visibility = View.GONE
            }
            else -> {
                dnsAddress.text = getString(R.string.dns_primary_address)
                secondaryIpAddress.visibility = View.VISIBLE
                dnsAddressSecondary.visibility = View.VISIBLE
            }
        }

        // Chips are cleared on every call so that repeated updates do not stack duplicates.
        dnsStatusChips.removeAllViews()

        dnsInfoCard.setOnClickListener { presenter.onOpenDnsChanger() }

        // With null or empty features this returns early, and the header, details and features
        // text keep whatever visibility they had before. This method only ever sets them to
        // VISIBLE.
        if (features == null || features.isEmpty()) return

        dnsStatusLayoutHeader.visibility = View.VISIBLE
        dnsStatusDetails.visibility = View.VISIBLE
        dnsFeaturesText.visibility = View.VISIBLE

        features.forEach {
            // fromFeature may return null, and such unrecognised feature strings get no chip.
            val feature = DnsFeature.fromFeature(it)
            feature?.let {
                dnsStatusChips.apply {
                    addView(Chip(context).also { chip ->
                        chip.styleChip(feature)
                        chip.setupChipClick(feature)
                    })
                }
            }
        }
    }

    private fun Chip.setupChipClick(feature: DnsFeature) {
        // 7 dp is converted to pixels for the current density; for example, at density 2.0 this
        // gives 14 px.
        this.chipStartPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7F, applicationContext.resources.displayMetrics)
        this.chipEndPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7F, applicationContext.resources.displayMetrics)
        this.setOnClickListener {
            // The snackbar is anchored to the window's decor view and shows the feature's
            // description text.
            Snackbar.make(window.decorView, this@MainActivity.resources.getText(feature.description), Snackbar.LENGTH_LONG).show()
        }
    }

    private fun Chip.styleChip(feature: DnsFeature) {
        this.chipIcon = ContextCompat.getDrawable(this@MainActivity, feature.image)
        this.isChipIconVisible = true
        this.isCheckable = false
        this.text = this@MainActivity.resources.getText(feature.title)
    }

    override fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun openDnsSelection() = startActivity(Intent(this, DnsSelectionActivity::class.java))

    private fun updateVpnSwitch(isChecked: Boolean) = with(serviceToggle) {
        // The listener is removed while the value is set, so a programmatic change does not reach
        // handleVpnToggle and the presenter.
        setOnCheckedChangeListener(null)
        this.isChecked = isChecked
        setOnCheckedChangeListener { _, newState -> handleVpnToggle(newState) }
    }

    private fun handleVpnToggle(toggled: Boolean) {
        timber.log.Timber.d("onSwitchChanged state: $toggled")
        // The progress bar appears at once and stays until updateState or a dialog cancel hides
        // it.
        serviceProgressBar.visibility = View.VISIBLE
        presenter.onDnsChangerToggled(toggled)
    }

    private fun ensureVpnPermission(): Boolean {
        var isAuthorized = false
        // VpnService.prepare returns null once the app already holds VPN consent. Otherwise it
        // returns the system consent intent, and this method returns false while the result is
        // pending.
        val intent = VpnService.prepare(this)
        if (intent != null) startActivityForResult(intent, PREPARE_VPN_SERVICE)
        else isAuthorized = true
        return isAuthorized
    }

}

/**
 * Request code used to recognise the VPN consent result in onActivityResult.
 */
const val PREPARE_VPN_SERVICE: Int = 0
