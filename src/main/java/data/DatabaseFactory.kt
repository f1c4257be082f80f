/*
 * Opens the SQLite database at the given path, creating it when missing, with no cursor factory.
 */
package data

import android.database.sqlite.SQLiteDatabase

class DatabaseFactory {
    fun create(name: String): SQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(name, null)
}
