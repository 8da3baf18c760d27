package app.melvelix.dns.util

/**
 * Returned when a certain operation is called while in an invalid state.
 */
class VpnInvalidOperationForState(message: String) : Exception(message)
