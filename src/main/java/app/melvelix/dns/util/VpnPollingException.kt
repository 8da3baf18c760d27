package app.melvelix.dns.util

/**
 * Thrown when polling for the VPN fails.
 */
class VpnPollingException(message: String, throwable: Throwable) :
    java.lang.Exception(message, throwable)
