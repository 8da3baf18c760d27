package response

import kotlinx.serialization.Serializable
import update.FilterUpdate

/** The answer to POST /updates: the installed filters that have a newer version. */
@Serializable
data class UpdateResponse(val updates: List<FilterUpdate>)
