/*
 * Marks an HttpMethod custom when standardMethods does not contain it.
 */
package net.jalvovia

private val standardMethods = setOf(
    HttpMethod.Get,
    HttpMethod.Post,
    HttpMethod.Put,
    HttpMethod("TRACE")
)

fun HttpMethod.isCustomMethod(): Boolean {
    return this !in standardMethods
}
