package app.melvelix.dns.util

/**
 * Thrown when the VPN has not been prepared.
 */
class VpnNotPreparedException(message: String) : java.lang.Exception(message)
