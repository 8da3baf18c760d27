/*
 * Shows the details of one DNS server entity that arrives in the launching intent, and forwards
 * user actions to an injected presenter. onCreate hands the entity to the presenter with
 * bindServer, and onStart then attaches the view. The DnsDetailsView methods fill in the title,
 * description and summary, the address rows and the feature list. The address rows show either a
 * primary and optional secondary pair or a single relabelled upstream row. Tapping the description
 * and the delete menu action go through the presenter, and web pages open in WebViewActivity.
 */
package app.melvelix.dns.ui.details

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.melvelix.dns.R
import app.melvelix.dns.data.DnsFeature
import app.melvelix.dns.data.DnsFormatter
import app.melvelix.dns.data.local.DnsEntity

import base.BaseActivity
import di.activityScope

import com.melvelix.base.ui.webview.WebViewActivity

class DnsDetailsActivity : BaseActivity(), DnsDetailsView {

    /**
     * Resolved from the activity-level scope through a property delegate. Every presenter call in
     * this class, from binding to deleting, goes to this one instance.
     */
    private val presenter by activityScope().inject<DnsDetailsContract>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs before the toolbar is set up. When the extra is missing, finish() is called
        // but onCreate still completes, so the toolbar and the click listener are set up anyway.
        loadDnsFromIntent()

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        super.setupToolbar(toolbar, getString(R.string.dns_provider_info), true)
        // The view does not know the URL. It only forwards the tap, and a page opens when
        // openWebPage is called back.
        findViewById<TextView>(R.id.dns_description).setOnClickListener { presenter.openWebDescription() }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_dns_details
    }

    private fun loadDnsFromIntent() {
        // The key must match the one DnsSelectionActivity.openServerDetails writes. The value is
        // read back as Serializable and cast to DnsEntity.
        if (intent.hasExtra("DNS_PROVIDER")) {
            val dns: DnsEntity =
                intent.getSerializableExtra("DNS_PROVIDER") as DnsEntity
            // The entity reaches the presenter before takeView() in onStart, so it is already loaded
            // when the view is attached.
            presenter.bindServer(dns)
        } else {
            Toast.makeText(this, getString(R.string.dns_provider_not_found), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // The presenter holds this view only between onStart and onStop, which are paired with
        // dropView below.
        presenter.takeView(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.dropView()
    }

    override fun showDnsInfo(dnsInfo: DnsDetailsModel) {
        val dnsTitle: TextView = findViewById(R.id.dns_name)
        val dnsDescription: TextView = findViewById(R.id.dns_description)
        val dnsValue: TextView = findViewById(R.id.dns_summary)

        dnsTitle.text = dnsInfo.title
        dnsDescription.text = getDescriptionText(dnsInfo.descriptionRes)
        // The summary line is built from the protocol alone by DnsFormatter, not from the title or
        // the addresses.
        dnsValue.text = DnsFormatter.format(dnsInfo.protocol, this)
    }

    override fun showPrimaryAndSecondary(primary: String, secondary: String?) {
        val dnsValue: TextView = findViewById(R.id.primary_server)
        dnsValue.text = primary

        if (secondary != null) {
            val dnsSecondaryValue: TextView = findViewById(R.id.secondary_server)
            findViewById<TextView>(R.id.secondary_server_label).visibility = View.VISIBLE
            dnsSecondaryValue.visibility = View.VISIBLE
            dnsSecondaryValue.text = secondary
        }
    }

    /**
     * The primary row is reused with the upstream label. The secondary pair is hidden with GONE,
     * which undoes anything showPrimaryAndSecondary made visible.
     */
    override fun showUpstreamServer(upstream: String) {
        findViewById<TextView>(R.id.primary_server).text = upstream
        findViewById<TextView>(R.id.primary_server_label).text = getString(R.string.upstream_server)
        findViewById<TextView>(R.id.secondary_server_label).visibility = View.GONE
        findViewById<TextView>(R.id.secondary_server).visibility = View.GONE
    }

    override fun showFeatures(features: List<DnsFeature>) {
        findViewById<TextView>(R.id.features_title).visibility = View.VISIBLE
        // Passing true to swapAdapter removes and recycles the views of any previous adapter, so a
        // repeated call replaces the list instead of adding to it.
        findViewById<RecyclerView>(R.id.features_list).apply {
            visibility = View.VISIBLE
            setHasFixedSize(true)
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            isNestedScrollingEnabled = false
            swapAdapter(DnsFeaturesAdapter(features), true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_dns_details, menu)

        // The action is hidden when the presenter has no entity
        presenter.getEntity()
            ?: menu?.findItem(R.id.action_delete)?.setVisible(false)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_delete -> {
                presenter.onDeleteClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * A value of 0 means no resource was given. An id that does not resolve also falls back, so 0
     * and a stale id both show default_dns_description.
     */
    private fun getDescriptionText(descriptionRes: Int): String {
        if (descriptionRes == 0) {
            return getString(R.string.default_dns_description)
        }

        return try {
            getString(descriptionRes)
        } catch (e: Resources.NotFoundException) {
            getString(R.string.default_dns_description)
        }
    }

    override fun openWebPage(url: String, title: String) {
        val intent = Intent(this, WebViewActivity::class.java)
        // The URL and the title travel as plain string extras under these two keys.
        intent.putExtra("URL_EXTRA", url)
        intent.putExtra("TITLE_EXTRA", title)
        startActivity(intent)
    }
}
