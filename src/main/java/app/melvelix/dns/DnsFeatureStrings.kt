package app.melvelix.dns

object DnsFeatureStrings {
    /** The title shown when no DNS server is selected. */
    val DEFAULT_TITLE_RES = R.string.default_dns_server_title
}
