/*
 * Restores and saves the holder's provider states under one nested Bundle key. restoreState must
 * run once, before the owner's lifecycle reaches STARTED. saveState then merges that restored
 * state with fresh output from each registered provider.
 */
package app.work

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import bundles.SavedStateBundles
import data.BundleFactory
import savedstate.SavedStateOwnerHolder

class SavedStateController(val owner: SavedStateOwnerHolder) {
    val registry = SavedStateRegistry(owner)

    /**
     * Attaches the holder if needed, then throws if the lifecycle is STARTED or later or if a
     * restore already ran, so each holder restores at most once.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        if (!owner.attached) {
            owner.attach()
        }

        val lifecycle = owner.owner.lifecycle
        if (lifecycle.currentState >= Lifecycle.State.STARTED) {
            throw IllegalStateException("performRestore cannot be called when owner is ${lifecycle.currentState}")
        }

        if (owner.restored) {
            throw IllegalStateException("SavedStateRegistry was already restored.")
        }

        owner.restoredState =
            if (savedInstanceState != null && savedInstanceState.containsKey("androidx.lifecycle.BundlableSavedStateRegistry.key"))
                SavedStateBundles.getBundle(savedInstanceState, "androidx.lifecycle.BundlableSavedStateRegistry.key")
            else null
        owner.restored = true
    }

    fun saveState(outBundle: Bundle) {
        val components = BundleFactory.bundleOf()
        // Restored entries go in first, so a provider registered under the same key overwrites its
        // restored value.
        owner.restoredState?.let { components.putAll(it) }
        synchronized(owner.lock) {
            owner.providers.forEach { entry ->
                val key = entry.key
                val provider = entry.value
                val state = provider.saveState()
                components.putBundle(key, state)
            }
        }
        // An empty result leaves outBundle without the key, which restoreState later reads as
        // null.
        if (!components.isEmpty) {
            outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components)
        }
    }
}
