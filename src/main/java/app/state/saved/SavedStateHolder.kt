/*
 * Keeps a mutable key-to-value map, seeded from initialState, and turns it into a Bundle on
 * request. putValue writes the map and pushes the value into any state flow held under that key.
 * savedStateProvider first folds keyedFlows values and provider outputs into the map, then bundles
 * it.
 */
package app.state.saved

import android.os.Bundle
import androidx.core.os.bundleOf
import app.savedstate.SavedStateHandles
import kotlinx.coroutines.flow.MutableStateFlow

class SavedStateHolder(initialState: Map<String, Any?> = emptyMap()) {
    private val values = initialState.toMutableMap()
    private val savedStateProviders = mutableMapOf<String, SavedStateHandles.SavedStateProvider>()
    private val flows = mutableMapOf<String, MutableStateFlow<Any?>>()
    private val keyedFlows = mutableMapOf<String, MutableStateFlow<Any?>>()

    /**
     * Inside the SAM lambda, this is the enclosing holder, so saveState reads this instance.
     */
    val savedStateProvider: SavedStateHandles.SavedStateProvider = SavedStateHandles.SavedStateProvider { saveState(this) }
    fun putValue(key: String, value: Any?) {
        values[key] = value
        flows[key]?.value = value
        keyedFlows[key]?.value = value
    }

    private fun saveState(holder: SavedStateHolder): Bundle {
        for (entry in holder.keyedFlows.toMap())
            holder.putValue(entry.key, entry.value.value)

        // Providers run after keyedFlows, so if both hold key "a", the provider's saved value ends
        // up in the map.
        for (entry in holder.savedStateProviders.toMap()) {
            holder.putValue(entry.key, entry.value.saveState())
        }

        // bundleOf throws IllegalArgumentException for a value type that a Bundle cannot hold.
        return bundleOf(*holder.values.map { it.key to it.value }.toTypedArray())
    }
}
