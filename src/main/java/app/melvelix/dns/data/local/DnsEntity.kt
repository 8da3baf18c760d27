/*
 * Serializable model of one DNS server, with its addresses, protocol, feature list and enabled
 * state.
 */
package app.melvelix.dns.data.local

import java.io.Serializable

data class DnsEntity(
    val title: String,
    val dnsId: String?,
    val description: Int?,
    val dnsGroupId: String?,
    val version: Int,
    val primaryAddress: String,
    var secondaryAddress: String?,
    val protocol: String,
    val features: List<String>,
    var isEnabledStatus: Boolean,
    val link: String?,
    val isUserAdded: Boolean
) : Serializable {
    /**
     * Declared outside the constructor, so the data-class equals, hashCode, toString and copy
     * ignore it.
     */
    var id: Int = 0
}
