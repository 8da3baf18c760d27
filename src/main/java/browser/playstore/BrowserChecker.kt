/*
 * Reports a package installed when the package manager returns its info; a not-found error yields
 * false.
 */
package browser.playstore

import android.content.Context
import android.content.pm.PackageManager

fun Context.isBrowserInstalled(packageName: String): Boolean {
    return try {
        packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
