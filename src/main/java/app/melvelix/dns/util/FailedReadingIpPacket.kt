package app.melvelix.dns.util

/**
 * Thrown when reading an incoming IP packet fails.
 */
class FailedReadingIpPacket(message: String) : java.lang.Exception(message)
