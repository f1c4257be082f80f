package wakeful

import android.os.PowerManager
import android.util.SparseArray

object WakeLockRegistry {
    /**
     * Whoever starts wakeful work puts its lock here under the id it passes in the intent.
     */
    val activeWakeLocks = SparseArray<PowerManager.WakeLock>()
}
