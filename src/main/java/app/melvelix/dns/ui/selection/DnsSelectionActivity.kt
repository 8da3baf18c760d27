/*
 * Lists public and custom DNS servers in two RecyclerViews and relays selection, add, edit and
 * delete actions from the adapters and the add/edit dialog to an injected presenter. The presenter
 * is attached in onStart and detached in onStop. Through the DnsSelectionView methods the activity
 * toggles loading indicators and puts a freshly built adapter on each list. The current adapters
 * are kept in fields so that collapse requests reach them. Server details open in
 * DnsDetailsActivity with the entity passed as an intent extra.
 */
package app.melvelix.dns.ui.selection

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.melvelix.dns.R
import app.melvelix.dns.data.DnsProtocol
import app.melvelix.dns.data.local.DnsEntity
import app.melvelix.dns.ui.details.DnsDetailsActivity

import base.BaseActivity
import di.activityScope
import timber.log.Timber

class DnsSelectionActivity : BaseActivity(),
    DnsSelectionView,
    PublicServersAdapter.Listener,
    DnsServerDialog.Listener {

    private val presenter: DnsSelectionContract by activityScope().inject()
    /**
     * This stays null until showPublicServers runs, so collapsePublicServers does nothing before
     * the first list arrives. customServersAdapter follows the same rule.
     */
    private var publicServersAdapter: PublicServersAdapter? = null
    private var customServersAdapter: CustomServersAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        super.setupToolbar(toolbar, getString(R.string.select_dns_title), true)

        // Layout managers and dividers are attached once here. Adapters are only attached later,
        // when the server lists are shown.
        setupRecyclerViews()
    }

    override fun getLayoutId(): Int = R.layout.activity_dns_selection

    override fun onStart() {
        super.onStart()
        // The presenter sees this activity only while started. It pairs with detachView() in onStop.
        presenter.takeView(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.detachView()
    }

    private fun setupRecyclerViews() {
        val dividerDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        findViewById<RecyclerView>(R.id.public_servers_list).apply {
            setHasFixedSize(true)
            addItemDecoration(dividerDecoration)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // Nested scrolling is turned off so this list does not take part in a parent's nested
            // scrolling.
            isNestedScrollingEnabled = false
        }
        findViewById<RecyclerView>(R.id.custom_servers_list).apply {
            setHasFixedSize(true)
            addItemDecoration(dividerDecoration)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            isNestedScrollingEnabled = false
        }
    }

    override fun showPublicLoading() {
        findViewById<ProgressBar>(R.id.public_servers_progress).visibility = View.VISIBLE
    }

    override fun hidePublicLoading() {
        findViewById<ProgressBar>(R.id.public_servers_progress).visibility = View.GONE
    }

    /**
     * showPublicContent and showCustomLoading switch the same two views in opposite directions.
     * public_servers_progress is a separate indicator driven only by show/hidePublicLoading.
     */
    override fun showPublicContent() {
        findViewById<NestedScrollView>(R.id.content_scroll).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
    }

    override fun showCustomLoading() {
        findViewById<ProgressBar>(R.id.loading_progress).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.content_scroll).visibility = View.GONE
    }

    override fun showPublicServers(dnsServers: List<DnsEntity>) {
        Timber.d("showPublicServers size: ${dnsServers.size}")
        // toList() gives the adapter its own copy, so later changes to the caller's list do not
        // reach it. The activity is passed in as the row listener.
        publicServersAdapter = PublicServersAdapter(dnsServers.toList(), this)
        findViewById<RecyclerView>(R.id.public_servers_list).swapAdapter(publicServersAdapter, true)
    }

    override fun showCustomServers(dnsServers: List<DnsEntity>) {
        Timber.d("showCustomServers size: ${dnsServers.size}")
        customServersAdapter = CustomServersAdapter(dnsServers.toList(), this)
        findViewById<RecyclerView>(R.id.custom_servers_list).swapAdapter(customServersAdapter, true)
    }

    override fun collapsePublicServers() {
        publicServersAdapter?.collapse(animate = true)
    }

    override fun collapseCustomServers() {
        customServersAdapter?.collapse(animate = true)
    }

    override fun onServerSelected(server: DnsEntity) {
        // Tapping a server row goes to the presenter as a change of its enabled state.
        presenter.onDnsEnabledChanged(server)
    }

    override fun openServerDetails(dnsServer: DnsEntity) {
        val intent = Intent(this, DnsDetailsActivity::class.java)
        // The key must match what DnsDetailsActivity reads, and that activity reads the entity
        // back as a Serializable extra.
        intent.putExtra("DNS_PROVIDER", dnsServer)
        startActivity(intent)
    }

    override fun showAddServerDialog() {
        // The dialog gets this activity as its listener, so its validation checks and results come
        // back through the DnsServerDialog.Listener methods below.
        DnsServerDialog().show(supportFragmentManager, this)
    }

    override fun showEditServerDialog(dnsServer: DnsEntity) {
        DnsServerDialog().showForEdit(dnsServer, supportFragmentManager, this)
    }

    override fun onAddCustomClicked() {
        presenter.onAddDnsPressed()
    }

    override fun onServerEditRequested(server: DnsEntity) {
        // An edit request reaches the presenter as a click on the server; this method does not
        // open the edit dialog itself.
        presenter.onDnsClicked(server)
    }

    override fun onServerDeleteRequested(server: DnsEntity) {
        // Both a row's delete action and onServerRemoved from the dialog end up in this same
        // presenter method.
        presenter.onDeleteItemPressed(server)
    }

    /**
     * The dialog's input checks are delegated unchanged to the presenter.
     */
    override fun isValidServerText(text: String?): Boolean {
        return presenter.isTextValid(text)
    }

    override fun isValidCustomServer(text: String?, protocol: DnsProtocol): Boolean {
        // Address validation depends on the protocol chosen in the dialog as well as on the text.
        return presenter.isAddressValid(text, protocol)
    }

    override fun onServerSaved(dnsServer: DnsServerInput) {
        presenter.onDnsAdded(dnsServer)
    }

    override fun onServerUpdated(dnsServer: DnsServerInput, originalDns: DnsEntity) {
        // The presenter receives both the edited input and the entity the edit started from.
        presenter.onDnsModified(dnsServer, originalDns)
    }

    override fun onServerRemoved(server: DnsEntity) {
        presenter.onDeleteItemPressed(server)
    }
}
