/*
 * Bundles what enqueuing needs: context, limits, database, and the schedulers that receive batches
 * of work ids.
 */
package workmanager

import android.content.Context

class WorkRuntime(
    val context: Context,
    val configuration: Configuration,
    val workDatabase: WorkDatabase,
    val schedulers: List<Scheduler>,
)

class Configuration(val maxSchedulerLimit: Int, val maxEnqueuedWork: Int)

fun interface Scheduler {
    fun schedule(workSpecIds: List<String>)
}
