package filter

import java.io.File

object FilterRules {
    /** The rules of a filter list file: comments (!), headers ([...]) and blank lines are left out. */
    fun parse(path: String): List<String> {
        val file = File(path)
        if (!file.exists()) return emptyList()
        return file.readLines().map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("!") && !it.startsWith("[") }
            .distinct()
    }
}
