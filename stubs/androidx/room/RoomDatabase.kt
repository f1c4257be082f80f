// Stand-in for Room's RoomDatabase, whose runtime is served only as an Android archive: a plain
// wrapper that runs statements and transactions on the framework SQLiteDatabase it is given.
package androidx.room

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

abstract class RoomDatabase(val database: SQLiteDatabase) {
    fun compileStatement(sql: String): SQLiteStatement = database.compileStatement(sql)

    fun beginTransaction() = database.beginTransaction()

    fun setTransactionSuccessful() = database.setTransactionSuccessful()

    fun endTransaction() = database.endTransaction()

    // Without coroutines no transaction can be suspended, so there is nothing to check.
    fun assertNotSuspendingTransaction() {}
}
