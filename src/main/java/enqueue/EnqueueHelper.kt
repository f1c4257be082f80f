package enqueue

import workmanager.WorkContinuation

object EnqueueHelper {
    /**
     * Writes one workspec row per id, blocked (4) when it has prerequisites and else enqueued (0),
     * and one dependency row per prerequisite. Returns true when enqueued work was added.
     */
    fun addToDatabase(continuation: WorkContinuation): Boolean {
        val db = continuation.workManager.workDatabase.database
        val prerequisites = WorkContinuation.prerequisitesFor(continuation)
        val state = if (prerequisites.isEmpty()) 0 else 4
        for (id in continuation.ids) {
            db.execSQL("INSERT INTO workspec(id, state) VALUES (?, ?)", arrayOf<Any>(id, state))
            for (prerequisite in prerequisites) {
                db.execSQL("INSERT INTO dependency(work_spec_id, prerequisite_id) VALUES (?, ?)", arrayOf<Any>(id, prerequisite))
            }
        }
        return state == 0 && continuation.ids.isNotEmpty()
    }
}
