/*
 * Settings for building an SQLite open helper: file name, schema callback, backup location,
 * recovery and write-ahead logging.
 */
package sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase

class SqlHelperConfig(
    val context: Context,
    val name: String?,
    val callback: (SQLiteDatabase) -> Unit,
    val useNoBackupDirectory: Boolean,
    val allowDataLossOnRecovery: Boolean,
    val writeAheadLoggingEnabled: Boolean,
)
