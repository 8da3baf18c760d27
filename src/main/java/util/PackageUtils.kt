package util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/** Installed apps, their store pages and the browsers' content-blocker settings. */
object PackageUtils {
    private const val ACTION_CONTENT_BLOCKER_SETTING = "com.samsung.android.sbrowser.contentBlocker.ACTION_SETTING"

    fun isPackageInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Whether a browser that takes content blockers is installed. */
    fun isContentBlockerEnabled(context: Context): Boolean =
        context.packageManager.queryIntentActivities(Intent(ACTION_CONTENT_BLOCKER_SETTING), 0).isNotEmpty()

    fun openStore(context: Context, packageName: String) = context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )

    /** Lets the user pick the browser (all, or [packageName]'s) whose content-blocker settings open; [receiver] gets the choice. */
    fun startChooser(context: Context, packageName: String?, receiver: Intent) {
        val sender = PendingIntent.getBroadcast(context, 0, receiver, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        val settings = Intent(ACTION_CONTENT_BLOCKER_SETTING).setPackage(packageName)
        context.startActivity(Intent.createChooser(settings, null, sender.intentSender).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
