/*
 * A serializable value that carries only a filter's id.
 */
package update

import kotlinx.serialization.Serializable

@Serializable
data class FilterUpdate(val id: String)
