/*
 * Creates the work tables when built and exposes one DAO that holds a shared statement. workspec
 * keeps each id's state and the time it was handed to schedulers, with -1 meaning not yet;
 * dependency links work to its prerequisites.
 */
package workmanager

import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

/**
 * Work states: 0 enqueued, 1 running, 2 succeeded, 3 failed, 4 blocked, 5 cancelled.
 */
class WorkDatabase(db: SQLiteDatabase) : RoomDatabase(db) {
    init {
        db.execSQL("CREATE TABLE IF NOT EXISTS workspec(id TEXT PRIMARY KEY, state INTEGER, schedule_requested_at INTEGER DEFAULT -1)")
        db.execSQL("CREATE TABLE IF NOT EXISTS dependency(work_spec_id TEXT, prerequisite_id TEXT)")
    }

    private val workSpecDao = WorkSpecDao(this)

    fun workSpecDao() = workSpecDao

    companion object {
        // Unfinished work is any not succeeded, failed or cancelled.
        const val UNFINISHED = "state NOT IN (2, 3, 5)"
    }
}

class WorkSpecDao(val database: RoomDatabase) {
    val resetStatement = object : SharedSQLiteStatement(database) {
        // Putting every unfinished stamp back to -1 lets SchedulerRunner hand that work out again.
        override fun createQuery() = "UPDATE workspec SET schedule_requested_at = -1 WHERE ${WorkDatabase.UNFINISHED}"
    }
}
