/*
 * Serializable record naming a client bundle and listing the filter strings it groups.
 */
package app.ixlavex.client

import kotlinx.serialization.Serializable

@Serializable
data class ClientBundle(
    val id: String,
    val name: String,
    val description: String,
    val filters: List<String>
)
