/*
 * Holds three nullable source-control strings, serialized under the fixed name given in
 * @SerialName.
 */
package scm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mikepenz.aboutlibraries.entity.Scm")
data class Scm(
    val connection:String?,
    val developerConnection:String?,
    val url:String?
)
