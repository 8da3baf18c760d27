/*
 * Forwards attach, restore and save calls to a SavedStateRegistryOwner built from a
 * SavedStateOwner. It also exposes handles created over that same registry.
 */
package app.savedstate

import android.os.Bundle

import app.savedstate.impl.SavedStateRegistryOwner

class SavedStateController private constructor(
    private val registry: SavedStateRegistryOwner,
) {
    val handles: SavedStateHandles = SavedStateHandles(registry)

    fun performAttach() {
        registry.performAttach()
    }

    fun performRestore(savedInstanceState: Bundle?) {
        registry.performRestore(savedInstanceState)
    }

    fun performSave(outBundle: Bundle) {
        registry.performSave(outBundle)
    }

    companion object {
        @JvmStatic
        fun create(owner: SavedStateOwner): SavedStateController {
            // The lambda registers a SavedStateObserver on the owner's lifecycle. When the lambda
            // runs is left to SavedStateRegistryOwner.
            val registryOwner = SavedStateRegistryOwner(owner) { addObserver(owner) }
            return SavedStateController(registryOwner)
        }

        private fun addObserver(owner: SavedStateOwner) {
            owner.lifecycle.addObserver(SavedStateObserver(owner))
        }
    }
}
