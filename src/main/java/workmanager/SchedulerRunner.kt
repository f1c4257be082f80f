/*
 * Hands enqueued work to schedulers in batches. Each id is stamped with the current time in the
 * same transaction that reads it, so a later pass skips it until its stamp is reset to -1.
 */
package workmanager

object SchedulerRunner {
    /**
     * Stamps at most maxSchedulerLimit enqueued, not yet scheduled ids in one transaction, then
     * hands them to every scheduler after the commit.
     */
    fun schedule(configuration: Configuration, database: WorkDatabase, schedulers: List<Scheduler>) {
        val db = database.database
        val ids = ArrayList<String>()
        database.beginTransaction()
        try {
            // With maxSchedulerLimit 2 and ids a, b and c enqueued, only a and b are stamped and
            // scheduled, and c waits for a later pass.
            db.rawQuery(
                "SELECT id FROM workspec WHERE state = 0 AND schedule_requested_at = -1 LIMIT ?",
                arrayOf(configuration.maxSchedulerLimit.toString())
            ).use { cursor ->
                while (cursor.moveToNext()) ids.add(cursor.getString(0))
            }
            val now = System.currentTimeMillis()
            for (id in ids) {
                db.execSQL("UPDATE workspec SET schedule_requested_at = ? WHERE id = ?", arrayOf<Any>(now, id))
            }
            database.setTransactionSuccessful()
        } finally {
            // Without setTransactionSuccessful the transaction rolls back, so no stamp is kept and
            // nothing is scheduled.
            database.endTransaction()
        }
        if (ids.isNotEmpty()) {
            schedulers.forEach { it.schedule(ids) }
        }
    }
}
