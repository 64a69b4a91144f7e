/*
 * Stands in for androidx.room.util under its minified names: c = performBlocking,
 * d = getColumnIndexOrThrow, a = dropFtsSyncTriggers.
 */
package g8

import androidx.room.RoomDatabase
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

fun <R> c(db: RoomDatabase, isReadOnly: Boolean, inTransaction: Boolean, block: (SQLiteConnection) -> R): R =
    performBlocking(db, isReadOnly, inTransaction, block)

fun d(stmt: SQLiteStatement, name: String): Int = getColumnIndexOrThrow(stmt, name)

fun a(connection: SQLiteConnection) = dropFtsSyncTriggers(connection)
