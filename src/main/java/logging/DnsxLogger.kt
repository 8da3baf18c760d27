package logging

/** The dnsx bindings' logger (Java calls d and e). */
object DnsxLogger {
    @JvmStatic
    fun d(message: String, vararg args: Any?) = Logger.debug(message, *args)

    @JvmStatic
    fun e(message: String, vararg args: Any?) = Logger.verbose(message, *args)
}
