package util

import android.content.Context
import android.content.Intent
import android.net.Uri
import filter.FilterFiles
import filter.FilterRules
import model.Filter
import java.io.File

object FilterUtils {
    /** Combines the blocked filters' downloaded files into filters.esy and writes the rules file from it. */
    fun update(context: Context, filters: List<Filter>) {
        FilterFiles.initialize(context)
        val source = File(FilterFiles.getSourcePath(context, "filters.esy"))
        source.writeText(filters.filter { it.isBlocked }
            .map { File(FilterFiles.getSourcePath(context, it.fileName)) }
            .filter { it.exists() }
            .joinToString("\n") { it.readText() })
        FilterFiles.writeFilters(FilterRules.parse(source.path), FilterFiles.getFilePath(context, "exp_filter.txt"))
    }

    /** Tells the browser that the content blocker's rules changed. */
    fun notifyChanged(context: Context) {
        context.sendBroadcast(Intent("com.samsung.android.sbrowser.contentBlocker.ACTION_UPDATE").apply {
            data = Uri.parse("package:${context.packageName}")
        })
    }
}
