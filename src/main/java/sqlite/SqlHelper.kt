package sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens the database at version 1; the callback makes the schema. When opening fails and
 * allowDataLossOnRecovery is set, the database is deleted and opened once more.
 */
class SqlHelper(
    private val context: Context,
    name: String?,
    dbRef: DatabaseRefHolder,
    private val callback: (SQLiteDatabase) -> Unit,
    private val allowDataLossOnRecovery: Boolean,
) : SQLiteOpenHelper(context, name, null, 1) {

    override fun onCreate(db: SQLiteDatabase) = callback(db)

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    override fun getWritableDatabase(): SQLiteDatabase = recover { super.getWritableDatabase() }

    override fun getReadableDatabase(): SQLiteDatabase = recover { super.getReadableDatabase() }

    private fun recover(open: () -> SQLiteDatabase): SQLiteDatabase = try {
        open()
    } catch (e: Exception) {
        if (!allowDataLossOnRecovery) throw e
        databaseName?.let { context.deleteDatabase(it) }
        open()
    }
}
