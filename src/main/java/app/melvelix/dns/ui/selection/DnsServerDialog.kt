/*
 * Builds the add or edit dialog for a custom server and passes only validated input on through
 * Listener. The show methods store the listener and, for edits, the original entity in fields.
 * onCreateDialog reads those fields to prefill the inputs, pick the title and add a delete button.
 * save reads the inputs, has the listener check the name and primary address, and reports either a
 * new server or an update.
 */
package app.melvelix.dns.ui.selection

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.melvelix.dns.R
import app.melvelix.dns.data.DnsProtocol
import app.melvelix.dns.data.local.DnsEntity

/** Adds a custom server, or edits or deletes one; the listener checks the name and address. */
class DnsServerDialog : DialogFragment() {

    interface Listener {
        fun isValidServerText(text: String?): Boolean
        fun isValidCustomServer(text: String?, protocol: DnsProtocol): Boolean
        fun onServerSaved(dnsServer: DnsServerInput)
        fun onServerUpdated(dnsServer: DnsServerInput, originalDns: DnsEntity)
        fun onServerRemoved(server: DnsEntity)
    }

    /**
     * These two fields live only on this instance; they are not written to the fragment's
     * arguments or saved state.
     */
    private var listener: Listener? = null
    private var original: DnsEntity? = null

    fun show(fragmentManager: FragmentManager, listener: Listener) {
        this.listener = listener
        show(fragmentManager, "dns_server_dialog")
    }

    /**
     * original must be set before show, so that onCreateDialog, which runs afterwards, sees it.
     */
    fun showForEdit(dnsServer: DnsEntity, fragmentManager: FragmentManager, listener: Listener) {
        original = dnsServer
        show(fragmentManager, listener)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.dialog_dns_server, null)
        original?.let {
            view.findViewById<EditText>(R.id.dns_name_input).setText(it.title)
            view.findViewById<EditText>(R.id.dns_primary_input).setText(it.primaryAddress)
            view.findViewById<EditText>(R.id.dns_secondary_input).setText(it.secondaryAddress)
            // Only DoH is mapped to the radio button; any other stored protocol leaves it
            // unchecked, and save then reports plain DNS.
            view.findViewById<RadioButton>(R.id.protocol_doh).isChecked = it.protocol == DnsProtocol.DoH.protocol
        }
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(if (original == null) R.string.add_dns_title else R.string.edit_dns_title)
            .setView(view)
            .setPositiveButton(R.string.dns_save, null)
            .setNegativeButton(android.R.string.cancel, null)
        // Delete appears only when editing. Its click hands the original entity to the listener,
        // and the dialog closes as AlertDialog buttons do.
        original?.let { server -> builder.setNeutralButton(R.string.dns_delete) { _, _ -> listener?.onServerRemoved(server) } }
        return builder.create().apply {
            // Set here so that an invalid entry keeps the dialog open.
            setOnShowListener { getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { save(view) } }
        }
    }

    private fun save(view: View) {
        // Without a listener there is nowhere to send the input, so the dialog just closes.
        val listener = listener ?: return dismiss()
        val name = view.findViewById<EditText>(R.id.dns_name_input)
        val primary = view.findViewById<EditText>(R.id.dns_primary_input)
        // The secondary address is trimmed and becomes null only when empty, e.g. "  " gives null.
        val secondary = view.findViewById<EditText>(R.id.dns_secondary_input).text.toString().trim()
        val protocol = if (view.findViewById<RadioButton>(R.id.protocol_doh).isChecked) DnsProtocol.DoH else DnsProtocol.DNS
        // Checks run in order and stop at the first failure: a bad name sets an error on the name
        // field and skips the address check, and the dialog stays open. The secondary address is
        // not validated.
        when {
            !listener.isValidServerText(name.text.toString().trim()) -> name.error = getString(R.string.dns_name_error)
            !listener.isValidCustomServer(primary.text.toString().trim(), protocol) -> primary.error = getString(R.string.dns_address_error)
            else -> {
                val input = DnsServerInput(name.text.toString().trim(), primary.text.toString().trim(), secondary.ifEmpty { null }, protocol)
                // With original set, this is an update that carries the original entity; otherwise
                // it is a new server.
                original?.let { listener.onServerUpdated(input, it) } ?: listener.onServerSaved(input)
                dismiss()
            }
        }
    }
}
