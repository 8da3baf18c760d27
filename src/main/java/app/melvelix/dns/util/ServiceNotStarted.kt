package app.melvelix.dns.util

/**
 * Thrown when the service has not been started.
 */
class ServiceNotStarted(message: String) : Exception(message)
