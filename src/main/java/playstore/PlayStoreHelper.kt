package playstore

import android.content.Context

object PlayStoreHelper {

    /** The package of the store that installed this app, or an empty string when none did. */
    @Suppress("DEPRECATION")
    fun getInstallerPackage(context: Context): String =
        context.packageManager.getInstallerPackageName(context.packageName) ?: ""
}
