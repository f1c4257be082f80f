package android.support.v4.media.session

import android.database.DatabaseUtils
import okio.BufferedSource
import okio.Source
import okio.buffer
import workmanager.Configuration
import workmanager.WorkContinuation
import workmanager.WorkDatabase
import kotlin.math.roundToInt

object a_2 {
    fun b(source: Source): BufferedSource = source.buffer()

    fun L(x: Double): Int = x.roundToInt()

    /**
     * Throws when the unfinished work already in the database plus the continuation's ids pass
     * maxEnqueuedWork.
     */
    fun e(database: WorkDatabase, configuration: Configuration, continuation: WorkContinuation) {
        val unfinished = DatabaseUtils.longForQuery(
            database.database, "SELECT COUNT(*) FROM workspec WHERE ${WorkDatabase.UNFINISHED}", null
        )
        val total = unfinished + continuation.ids.size
        require(total <= configuration.maxEnqueuedWork) {
            "Too many unfinished work items: $total, at most ${configuration.maxEnqueuedWork} allowed"
        }
    }
}
