package app.melvelix.dns.util

/**
 * Thrown when the forwarder is interrupted.
 */
class ForwarderInterruptedException(message: String) : java.lang.Exception(message)
