/*
 * Passes the app's log calls to Timber under two sets of names: verbose and trace go to Timber.v,
 * debug, log and LOGN to Timber.d, info and LOGI to Timber.i, warn and LOGW to Timber.w, and error
 * and exception to Timber.e. Names that share a level behave the same.
 */
package logging

import timber.log.Timber

/**
 * The app's log calls, handed to Timber at the level each names. Messages with arguments are
 * formatted by Timber (String.format).
 */
object Logger {
    fun verbose(message: String, vararg args: Any?) = Timber.v(message, *args)

    fun trace(message: String, vararg args: Any?) = Timber.v(message, *args)

    fun debug(message: String, vararg args: Any?) = Timber.d(message, *args)

    fun log(message: String, vararg args: Any?) = Timber.d(message, *args)

    fun info(message: String, vararg args: Any?) = Timber.i(message, *args)

    fun warn(message: String, vararg args: Any?) = Timber.w(message, *args)

    fun warn(throwable: Throwable?, message: String, vararg args: Any?) = Timber.w(throwable, message, *args)

    fun error(message: String, vararg args: Any?) = Timber.e(message, *args)

    fun error(throwable: Throwable?, message: String, vararg args: Any?) = Timber.e(throwable, message, *args)

    /**
     * Takes a non-null throwable, unlike error's nullable one, and logs it with the message at the
     * same level.
     */
    fun exception(throwable: Throwable, message: String, vararg args: Any?) = Timber.e(throwable, message, *args)

    /**
     * The LOG* forms take no format arguments, so the message is logged as written.
     */
    fun LOGN(message: String) = Timber.d(message)

    fun LOGI(message: String) = Timber.i(message)

    fun LOGW(message: String) = Timber.w(message)
}
