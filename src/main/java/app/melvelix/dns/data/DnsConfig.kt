package app.melvelix.dns.data

import android.content.Context
import app.melvelix.dns.R
import app.melvelix.dns.data.local.DnsEntity
import com.google.gson.Gson

/** Brings the database in line with the default servers listed in res/raw/dns_servers.json. */
suspend fun DnsRepository.loadServersFromConfig(context: Context) {
    val json = context.resources.openRawResource(R.raw.dns_servers).bufferedReader().use { it.readText() }
    updateDefaultServers(Gson().fromJson(json, Array<DnsEntity>::class.java).toList())
}

/** The known features among [this] names; unknown names are skipped. */
fun List<String>.toDnsFeatures(): List<DnsFeature> = mapNotNull { DnsFeature.fromFeature(it) }

object DnsFormatter {
    /** The protocol's name as the details screen shows it. */
    fun format(protocol: DnsProtocol, context: Context): String = context.getString(
        when (protocol) {
            DnsProtocol.DNS -> R.string.dns_protocol_dns
            DnsProtocol.DoT -> R.string.dns_protocol_dot
            DnsProtocol.DoH -> R.string.dns_protocol_doh
            DnsProtocol.DNSCRYPT -> R.string.dns_protocol_dnscrypt
        }
    )
}
