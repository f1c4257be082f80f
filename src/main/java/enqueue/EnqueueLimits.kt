package enqueue

import android.database.DatabaseUtils
import workmanager.Configuration
import workmanager.WorkContinuation
import workmanager.WorkDatabase

object EnqueueLimits {
    /**
     * Throws when the unfinished work already in the database plus the continuation's ids pass
     * maxEnqueuedWork.
     */
    fun check(database: WorkDatabase, configuration: Configuration, continuation: WorkContinuation) {
        val unfinished = DatabaseUtils.longForQuery(
            database.database, "SELECT COUNT(*) FROM workspec WHERE ${WorkDatabase.UNFINISHED}", null
        )
        val total = unfinished + continuation.ids.size
        require(total <= configuration.maxEnqueuedWork) {
            "Too many unfinished work items: $total, at most ${configuration.maxEnqueuedWork} allowed"
        }
    }
}
