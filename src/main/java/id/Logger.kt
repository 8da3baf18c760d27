package id

import timber.log.Timber

/** The app's log calls, handed to Timber at the level each names. */
object Logger {
    fun verbose(message: String) = Timber.v(message)

    fun debug(message: String) = Timber.d(message)

    fun info(message: String) = Timber.i(message)

    fun warn(message: String) = Timber.w(message)

    fun warn(throwable: Throwable, message: String) = Timber.w(throwable, message)

    fun error(message: String) = Timber.e(message)

    fun error(throwable: Throwable, message: String) = Timber.e(throwable, message)

    fun exception(throwable: Throwable, message: String) = Timber.e(throwable, message)
}
