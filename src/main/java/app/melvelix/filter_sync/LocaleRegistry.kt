package app.melvelix.filter_sync

import android.content.res.Resources

object LocaleRegistry {
    /** The languages of the device's locales, e.g. "en". */
    fun getAvailableLocales(): List<String> {
        val locales = Resources.getSystem().configuration.locales
        return (0 until locales.size()).map { locales[it].language }
    }
}
