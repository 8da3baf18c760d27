/*
 * Serializable id and version pair, listed by UpdateRequest once for each installed filter.
 */
package app.ixlavex.update

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName sets the serial descriptor name apart from this Kotlin package.
 */
@Serializable
@SerialName("com.pelvitec.ixlavex.internal.network.json.update.request.RequestUpdateFilterMetadata")
internal data class RequestUpdateFilterMetadata(
    val id: String,
    val version: String
)
