/*
 * Screen for switching the DNS changer on and off, acting as the view for a presenter. Input from
 * the switch and the selection card goes to the presenter. The presenter is attached only between
 * onStart and onStop, and it drives the screen back through applyState, the card methods and the
 * dialogs. Turning the changer on asks the system for VPN consent, and the answer comes back
 * through onActivityResult with request code 0.
 */
package app.melvelix.dns.ui

import android.app.AlertDialog
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.melvelix.dns.R
import app.melvelix.dns.extensions.bindService
import app.melvelix.dns.tun.LocalVpnService
import app.melvelix.dns.tun.ServiceConnector
import app.melvelix.dns.ui.selection.DnsSelectionActivity
import base.BaseActivity
import di.activityScope
import logging.Logger

class DnsChangerActivity : BaseActivity(), DnsChangerView {

    private val presenter: DnsChangerContract by activityScope().inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val title = getString(R.string.dns_changer)
        setupToolbar(toolbar, title, true)

        val switch = findViewById<SwitchCompat>(R.id.vpnSwitch)
        // setSwitchChecked swaps this listener out around programmatic changes.
        switch.setOnCheckedChangeListener { _, isChecked ->
            onVpnToggled(isChecked)
        }

        val card = findViewById<ConstraintLayout>(R.id.dnsSelectionLayout)
        card.setOnClickListener {
            presenter.openDnsSelection()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_dns_changer

    override fun onStart() {
        super.onStart()
        // Attaching here and detaching in onStop means the presenter only calls into this view
        // while it is started.
        presenter.attach(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.detach()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 0 is the one requestVpnPermission uses; the switch is set without firing
        // onVpnToggled, so the presenter hears only the accept or reject call.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                presenter.onAcceptVpnPermission()
                setSwitchChecked(true)
            } else {
                presenter.onRejectVpnPermission()
                setSwitchChecked(false)
            }
        }
    }
    // region DnsChangerView
    override fun showTitle(title: String) {
        findViewById<TextView>(R.id.dnsTitle).text = title
    }

    override fun openDnsSelection() {
        startActivity(Intent(applicationContext, DnsSelectionActivity::class.java))
    }

    override fun applyState(enabled: Boolean, isBusy: Boolean) {
        // Set silently, so presenter-driven state does not echo back as a user toggle.
        setSwitchChecked(enabled)
        setProgressVisible(isBusy)
        updateStatusText(enabled)
    }

    override fun showCard() {
        findViewById<CardView>(R.id.dnsCard).visibility = View.VISIBLE
    }

    override fun hideCard() {
        findViewById<CardView>(R.id.dnsCard).visibility = View.INVISIBLE
    }
    // endregion

    fun setProgressVisible(show: Boolean) {
        if (show) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        }
    }

    /**
     * Throws if binding to the service fails, times out or is disconnected.
     */
    public override suspend fun awaitService(serviceConnector: ServiceConnector): LocalVpnService {
        // Suspends until the connector's deferred completes; binding uses the application context.
        return this.bindService(serviceConnector, LocalVpnService::class.java)
    }

    private fun setSwitchChecked(checked: Boolean) {
        val switch = findViewById<SwitchCompat>(R.id.vpnSwitch)
        // Without detaching first, setting isChecked would call onVpnToggled and send a spurious
        // toggle to the presenter.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = checked

        switch.setOnCheckedChangeListener { _, isChecked ->
            onVpnToggled(isChecked)
        }
    }

    fun updateStatusText(enabled: Boolean) {
        if (enabled) {
            findViewById<TextView>(R.id.statusText).setText(R.string.dns_status_on)
        } else {
            findViewById<TextView>(R.id.statusText).setText(R.string.dns_status_off)
        }
    }

    /**
     * Cancelling resets the screen to off and idle without telling the presenter; OK calls
     * startVpn only when consent is already held, otherwise the system prompt opens and the answer
     * arrives in onActivityResult.
     */
    override fun showEnableDialog() {
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(R.string.enable_dialog_title)
            .setMessage(R.string.enable_dialog_message)
            .setOnCancelListener {
                applyState(enabled = false, isBusy = false)
            }
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                if (requestVpnPermission()) presenter.startVpn()
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Cancelling resets the screen as the enable dialog does; the button only asks the presenter
     * to open DNS selection.
     */
    override fun showDisableDialog() {
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(R.string.disable_dialog_title)
            .setMessage(R.string.disable_dialog_message)
            .setOnCancelListener {
                applyState(enabled = false, isBusy = false)
            }
            .setPositiveButton(R.string.disable_dialog_button) { _, _ ->
                presenter.openDnsSelection()
            }
            .show()
    }

    // region private methods
    private fun onVpnToggled(state: Boolean) {
        Logger.LOGN("onSwitchChanged state: $state")
        // The status text changes at once, before the presenter reacts; applyState may overwrite
        // it later.
        updateStatusText(state)
        presenter.onDnsChangerToggled(state)
    }

    private fun requestVpnPermission(): Boolean {
        var granted = false
        // prepare returns null when this app already holds VPN consent, otherwise the consent
        // screen's intent.
        val intent = VpnService.prepare(this)

        if (intent != null) {
            @Suppress("DEPRECATION")
            startActivityForResult(intent, 0)
        } else {
            granted = true
        }
        // A false result also covers the case where the prompt was launched, not only a refusal.
        return granted
    }
    // endregion
}
