/*
 * Holds a Context and forwards package checks to its isBrowserInstalled extension.
 */
package browser.playstore

import android.content.Context

public class PackageInstallChecker(private val context: Context) {

    public fun isPackageInstalled(packageName: String): Boolean {
        return context.isBrowserInstalled(packageName)
    }
}
