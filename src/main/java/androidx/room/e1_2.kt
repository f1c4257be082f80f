package androidx.room

import android.database.sqlite.SQLiteStatement
import app.work.TaskRunner
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A statement compiled once and shared; while the shared one is out, a fresh one is compiled.
 */
abstract class e1_2(val a_3: RoomDatabase) {
    private val inUse = AtomicBoolean(false)
    private val shared by lazy { compile() }

    abstract fun b(): String

    fun a(): SQLiteStatement = if (inUse.compareAndSet(false, true)) shared else compile()

    fun c(statement: SQLiteStatement) {
        if (statement === shared) {
            inUse.set(false)
        }
    }

    private fun compile() = TaskRunner(4, this)() as SQLiteStatement
}
