package app.work

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Runs once: at the owner's ON_CREATE it removes itself from the owner's lifecycle.
 */
class OwnerLifecycleObserver(kind: Int, private val owner: SavedStateOwner) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            owner.lifecycle.removeObserver(this)
        }
    }
}
