/*
 * Stands in for androidx.room.EntityInsertAdapter under its minified name: b = createQuery,
 * a = bind, c = insert.
 */
package b8

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

abstract class g_2<T> : EntityInsertAdapter<T>() {
    protected abstract fun b(): String

    protected abstract fun a(statement: SQLiteStatement, entity: T)

    override fun createQuery(): String = b()

    override fun bind(statement: SQLiteStatement, entity: T) = a(statement, entity)

    fun c(connection: SQLiteConnection, entity: T) = insert(connection, entity)
}
