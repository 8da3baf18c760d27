/*
 * Lists DNS servers in a RecyclerView with a radio button on the current one. CustomServersAdapter
 * only turns on custom, which shows edit and delete buttons and appends an add row. Taps are
 * reported through Listener. A selection changes isEnabledStatus on the list's own DnsEntity
 * objects in place before redrawing, so the caller's objects see it too.
 */
package app.melvelix.dns.ui.selection

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.melvelix.dns.R
import app.melvelix.dns.data.local.DnsEntity

/** One list of servers; tapping a server makes it the current one. */
open class PublicServersAdapter(
    private val servers: List<DnsEntity>,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onServerSelected(server: DnsEntity)
        fun onAddCustomClicked()
        fun onServerEditRequested(server: DnsEntity)
        fun onServerDeleteRequested(server: DnsEntity)
        fun openServerDetails(dnsServer: DnsEntity)
    }

    /** Custom servers can be edited and deleted, and the list ends with the "add" row. */
    protected open val custom = false

    /**
     * e.g. three custom servers give four items, the last being the add row, while three public
     * servers give three.
     */
    override fun getItemCount() = servers.size + if (custom) 1 else 0

    /**
     * View type 1 occurs only at position servers.size, which exists only when custom is true.
     */
    override fun getItemViewType(position: Int) = if (position < servers.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 0) R.layout.item_dns_server else R.layout.item_dns_add
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        // The add row gets only a click listener; the server views set below are not in its
        // layout.
        if (position == servers.size) {
            view.setOnClickListener { listener.onAddCustomClicked() }
            return
        }
        val server = servers[position]
        view.findViewById<TextView>(R.id.dns_title).text = server.title
        view.findViewById<TextView>(R.id.dns_address).text = server.primaryAddress
        view.findViewById<RadioButton>(R.id.dns_selected).isChecked = server.isEnabledStatus
        // Every bind sets all listeners and visibilities again, because recycled views keep the
        // previous row's.
        view.setOnClickListener { select(server) }
        view.findViewById<View>(R.id.dns_details).setOnClickListener { listener.openServerDetails(server) }
        view.findViewById<View>(R.id.dns_edit).apply {
            visibility = if (custom) View.VISIBLE else View.GONE
            setOnClickListener { listener.onServerEditRequested(server) }
        }
        view.findViewById<View>(R.id.dns_delete).apply {
            visibility = if (custom) View.VISIBLE else View.GONE
            setOnClickListener { listener.onServerDeleteRequested(server) }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun select(server: DnsEntity) {
        // Compares by reference, so only the tapped instance is marked, even if another entity
        // compares equal.
        servers.forEach { it.isEnabledStatus = it === server }
        notifyDataSetChanged()
        listener.onServerSelected(server)
    }

    /** Clears this list's selection when a server of the other list becomes current. */
    @SuppressLint("NotifyDataSetChanged")
    fun collapse(animate: Boolean) {
        // Unmarks every server in this list, so none of its radio buttons stays checked after the
        // redraw.
        servers.forEach { it.isEnabledStatus = false }
        notifyDataSetChanged()
    }
}

class CustomServersAdapter(servers: List<DnsEntity>, listener: Listener) : PublicServersAdapter(servers, listener) {
    /**
     * Overriding custom is the only change; the base class reads it in the item count and in every
     * bind.
     */
    override val custom = true
}
