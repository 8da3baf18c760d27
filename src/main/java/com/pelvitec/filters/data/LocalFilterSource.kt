package com.pelvitec.filters.data

import android.content.Context
import java.io.File
import java.io.FileNotFoundException

/** The filter list files that ship with the app (assets/filter_lists) and the filter file built from them. */
class LocalFilterSource(
    private val context: Context,
) {
    fun getAvailableFileNames(): List<String> = context.assets.list(LISTS_DIR).orEmpty().sorted()

    /** Writes the given lists, in the set's order, one after the other into [getFilterFile]. */
    @Throws(FileNotFoundException::class)
    fun buildFilterFile(fileNames: Set<String>) {
        getFilterFile().outputStream().use { out ->
            fileNames.forEach { name -> context.assets.open("$LISTS_DIR/$name").use { it.copyTo(out) } }
        }
    }

    fun getFilterFile(): File = File(context.filesDir, "filter_lists.txt")
}

private const val LISTS_DIR = "filter_lists"
