/*
 * Exercises the TaskRunner kinds that run plain tasks, open SQLite databases and build open
 * helpers, together with WorkSpecDao's shared reset statement. Kind 26 gives a separate in-memory
 * database on each call. Kind 22 turns an SqlHelperConfig into an SQLiteOpenHelper whose path,
 * logging and recovery follow the config.
 */
package app.work

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import data.DatabaseFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sqlite.SqlHelperConfig
import workmanager.WorkDatabase
import java.io.File
import java.util.concurrent.Callable

@RunWith(RobolectricTestRunner::class)
class StatementsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val makeNotes: (SQLiteDatabase) -> Unit = { it.execSQL("CREATE TABLE notes(text TEXT)") }

    private fun helper(name: String?, noBackup: Boolean, recover: Boolean, wal: Boolean, callback: (SQLiteDatabase) -> Unit = makeNotes) =
        TaskRunner(22, SqlHelperConfig(context, name, callback, noBackup, recover, wal))() as SQLiteOpenHelper

    @Test
    fun runnablesAndCallablesRunAndAWrongPayloadFails() {
        var ran = false
        // A Runnable payload runs and gives Unit, while a Callable gives back its value.
        assertEquals(Unit, TaskRunner(2, Runnable { ran = true })())
        assertTrue(ran)
        assertEquals(42, TaskRunner(3, Callable { 42 })())
        // Kind 3 expects a Callable, so a Runnable fails the cast.
        assertThrows(ClassCastException::class.java) { TaskRunner(3, Runnable {})() }
    }

    @Test
    fun sharedStatementIsHandedOutOnceAtATime() {
        val db = TaskRunner(26, DatabaseFactory())() as SQLiteDatabase
        val reset = WorkDatabase(db).workSpecDao().resetStatement
        // 'a' is enqueued and 'b' has succeeded, both stamped 5, so only 'a' counts as unfinished.
        db.execSQL("INSERT INTO workspec(id, state, schedule_requested_at) VALUES ('a', 0, 5), ('b', 2, 5)")
        val shared = reset.acquire()
        // The shared statement is already out, so the second acquire compiles a fresh one.
        val fresh = reset.acquire()
        assertNotSame(shared, fresh)
        assertEquals(1, shared.executeUpdateDelete())
        // Releasing the shared statement frees it for the next acquire; releasing the fresh one
        // changes nothing.
        reset.release(shared)
        reset.release(fresh)
        assertSame(shared, reset.acquire())
        // Only 'a' went back to -1, and 'b' keeps 5.
        assertEquals(listOf(-1L, 5L), listOf("a", "b").map { scheduledAt(db, it) })
    }

    @Test
    fun helperOpensWithSchemaAndLogging() {
        val db = helper("notes.db", noBackup = false, recover = false, wal = false).writableDatabase
        // Without noBackup the file lives in the app's databases directory, with write-ahead
        // logging off.
        assertEquals(context.getDatabasePath("notes.db").path, db.path)
        assertFalse(db.isWriteAheadLoggingEnabled)
        db.execSQL("INSERT INTO notes VALUES ('hi')")

        val kept = helper("kept.db", noBackup = true, recover = false, wal = true).writableDatabase
        // noBackup places the file in noBackupFilesDir, and wal turns logging on.
        assertEquals(File(context.noBackupFilesDir, "kept.db").path, kept.path)
        assertTrue(kept.isWriteAheadLoggingEnabled)
    }

    @Test
    fun failedOpenIsRecoveredOnlyWhenDataLossIsAllowed() {
        fun failingOnce(): (SQLiteDatabase) -> Unit {
            var calls = 0
            // The callback throws only on its first call, so the first open fails and any later
            // open succeeds.
            return { if (calls++ == 0) throw IllegalStateException("broken") else makeNotes(it) }
        }
        // With recovery allowed, the file is deleted and opened again, and the second callback
        // creates notes.
        val recovered = helper("a.db", noBackup = false, recover = true, wal = false, failingOnce()).writableDatabase
        recovered.execSQL("INSERT INTO notes VALUES ('hi')")

        val strict = helper("b.db", noBackup = false, recover = false, wal = false, failingOnce())
        // Without recovery, the callback's exception reaches the caller unchanged.
        assertEquals("broken", assertThrows(IllegalStateException::class.java) { strict.writableDatabase }.message)
    }

    @Test
    fun eachInMemoryDatabaseIsItsOwn() {
        val first = TaskRunner(26, DatabaseFactory())() as SQLiteDatabase
        val second = TaskRunner(26, DatabaseFactory())() as SQLiteDatabase
        first.execSQL("CREATE TABLE t(x)")
        assertEquals(":memory:", first.path)
        // A table made in the first database does not exist in the second.
        assertThrows(Exception::class.java) { second.execSQL("INSERT INTO t VALUES (1)") }
    }

    /**
     * Reads one row's stamp; for an id with no row, getLong fails.
     */
    private fun scheduledAt(db: SQLiteDatabase, id: String) =
        db.rawQuery("SELECT schedule_requested_at FROM workspec WHERE id = ?", arrayOf(id)).use { it.moveToFirst(); it.getLong(0) }
}
