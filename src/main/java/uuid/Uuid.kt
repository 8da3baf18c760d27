/*
 * Returns a random UUID string using Kotlin's experimental Uuid API.
 */
package uuid

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
fun IdGenerator.generateUuidString(): String {
    return Uuid.random().toString()
}
