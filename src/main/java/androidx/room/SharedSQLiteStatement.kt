package androidx.room

import android.database.sqlite.SQLiteStatement
import app.work.TaskRunner
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A statement compiled once and shared; while the shared one is out, a fresh one is compiled.
 */
abstract class SharedSQLiteStatement(val database: RoomDatabase) {
    private val inUse = AtomicBoolean(false)
    private val shared by lazy { compile() }

    abstract fun createQuery(): String

    fun acquire(): SQLiteStatement = if (inUse.compareAndSet(false, true)) shared else compile()

    fun release(statement: SQLiteStatement) {
        if (statement === shared) {
            inUse.set(false)
        }
    }

    private fun compile() = TaskRunner(4, this)() as SQLiteStatement
}
