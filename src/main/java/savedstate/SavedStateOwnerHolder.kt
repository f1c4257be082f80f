package savedstate

import android.os.Bundle
import app.work.SavedStateOwner
import app.work.SavedStateRegistry
import app.work.TaskRunner

/**
 * The registry's state for one owner. Providers keep their insertion order and are guarded by
 * lock.
 */
class SavedStateOwnerHolder(val owner: SavedStateOwner) {
    var attached = false
    var restored = false
    var restoredState: Bundle? = null
    val lock = Any()
    val providers = LinkedHashMap<String, SavedStateRegistry.SavedStateProvider>()

    fun attach() {
        TaskRunner(0, owner)()
        attached = true
    }
}
