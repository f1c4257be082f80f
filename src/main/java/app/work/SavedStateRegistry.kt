package app.work

import android.os.Bundle
import bundles.SavedStateBundles
import savedstate.SavedStateOwnerHolder

/**
 * Providers registered here are saved by SavedStateController.saveState; restored entries are
 * taken out one key at a time.
 */
class SavedStateRegistry(private val holder: SavedStateOwnerHolder) {

    fun interface SavedStateProvider {
        fun saveState(): Bundle
    }

    fun registerSavedStateProvider(key: String, provider: SavedStateProvider) {
        synchronized(holder.lock) {
            holder.providers[key] = provider
        }
    }

    // A consumed entry is removed, so a second call and a later save no longer carry it.
    fun consumeRestoredStateForKey(key: String): Bundle? {
        val state = holder.restoredState ?: return null
        val result = SavedStateBundles.getBundle(state, key)
        state.remove(key)
        return result
    }
}
