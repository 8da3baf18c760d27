package app.melvelix.dns.util

/**
 * Thrown when no DNS server has been set.
 */
class DnsServerNotSet(message: String) : Exception(message)
