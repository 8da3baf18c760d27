/*
 * Builds Play Store listing URLs, optionally tagged with UTM parameters, and launches them through
 * an ActivityResultLauncher, first in the Play Store app and then as a generic view intent. A
 * separate entry opens a content blocker settings screen in a given package. The Boolean results
 * report whether either launch went through.
 */
package browser.playstore

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import logging.Logger
import androidx.activity.result.ActivityResultLauncher

private fun createContentBlockerSettingsIntent(packageName: String): Intent {
    return Intent().apply {
        action = "com.samsung.android.sbrowser.contentBlocker.ACTION_SETTING"
        `package` = packageName
    }
}

private fun playStoreUrl(packageName: String): String {
    return "https://play.google.com/store/apps/details?id=$packageName"
}

/**
 * With the defaults and package org.example this yields
 * ...details?id=org.example&utm_source=acb-app&utm_medium=in-app-referral, with both values
 * inserted as given.
 */
private fun playStoreUrlWithUtm(
    packageName: String,
    utmSource: String,
    utmMedium: String
): String {
    return "https://play.google.com/store/apps/details?id=$packageName&utm_source=$utmSource&utm_medium=$utmMedium"
}

public fun ActivityResultLauncher<Intent>.openPlayStore(packageName: String): Boolean {
    val webUrl = playStoreUrl(packageName)
    return tryLaunchPlayStore(webUrl, packageName)
}

/**
 * Unlike the Play Store helpers, any failure thrown by launch here is not caught and reaches the
 * caller.
 */
public fun ActivityResultLauncher<Intent>.openContentBlockerSettings(packageName: String) {
    val settingsIntent = createContentBlockerSettingsIntent(packageName)
    launch(settingsIntent)
}

public fun ActivityResultLauncher<Intent>.openPlayStoreWithUtm(
    packageName: String,
    utmSource: String = "acb-app",
    utmMedium: String = "in-app-referral"
): Boolean {
    val webUrl = playStoreUrlWithUtm(packageName, utmSource, utmMedium)
    return tryLaunchPlayStore(webUrl, packageName)
}

private fun ActivityResultLauncher<Intent>.tryLaunchPlayStore(url: String, packageName: String): Boolean {
    return try {
        // First try opening with Play Store package
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
            // Pinning the Play Store package means a missing app throws ActivityNotFoundException
            // instead of opening some other handler.
            `package` = "com.android.vending"
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        launch(intent)
        true
    } catch (e: ActivityNotFoundException) {
        Logger.warn(
            e,
            "Play Store app not found for package: $packageName, falling back to web"
        )
        // Fallback to opening in browser
        try {
            // No package is set, so any app that handles the https URL, such as a browser, can
            // take it.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            launch(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Logger.error(
                e,
                "Failed to open Play Store web page for package: $packageName"
            )
            // False only when neither the app nor any web handler accepted the intent; other
            // exception types are not caught.
            false
        }
    }
}
