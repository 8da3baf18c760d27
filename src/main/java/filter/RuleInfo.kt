/*
 * Serializable counts of a filter list's rules by kind, held in the stats field of FilterMetadata.
 */
package filter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name keeps this type's serialized identity independent of its Kotlin package
 * and class name.
 */
@Serializable
@SerialName("com.pelvitec.ixlavex.internal.network.json.filter.RuleInfo")
data class RuleInfo(
    val totalRules: Int,
    val networkRules: Int,
    val cosmeticRules: Int,
    val allowRules: Int,
    val blockRules: Int,
    val otherRules: Int
)
