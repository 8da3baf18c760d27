package filter

import android.content.Context
import java.io.File

/**
 * The content blocker's files: downloaded filter lists and their combined source (filters.esy) in
 * files/filters, the rules file the browser reads (exp_filter.txt) in files.
 */
object FilterFiles {
    fun initialize(context: Context) {
        File(context.filesDir, "filters").mkdirs()
    }

    fun getSourcePath(context: Context, name: String): String = File(File(context.filesDir, "filters"), name).path

    fun getFilePath(context: Context, name: String): String = File(context.filesDir, name).path

    fun writeFilters(rules: List<String>, path: String) {
        File(path).writeText(rules.joinToString("\n"))
    }
}
