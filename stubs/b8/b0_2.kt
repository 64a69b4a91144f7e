/*
 * Stands in for androidx.room.RoomOpenDelegate under its minified name: a = createAllTables,
 * b = dropAllTables, f = onCreate, g = onOpen, h = onPostMigrate, i = onPreMigrate and
 * j = onValidateSchema, whose answer a_2 stands in for RoomOpenDelegate.ValidationResult.
 */
package b8

import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection

abstract class b0_2(version: Int, identityHash: String, legacyIdentityHash: String) :
    RoomOpenDelegate(version, identityHash, legacyIdentityHash) {

    class a_2(val isValid: Boolean, val expectedFoundMsg: String?)

    abstract fun a(connection: SQLiteConnection)

    abstract fun b(connection: SQLiteConnection)

    abstract fun f(connection: SQLiteConnection)

    abstract fun g(connection: SQLiteConnection)

    abstract fun h(connection: SQLiteConnection)

    abstract fun i(connection: SQLiteConnection)

    abstract fun j(connection: SQLiteConnection): a_2

    override fun createAllTables(connection: SQLiteConnection) = a(connection)

    override fun dropAllTables(connection: SQLiteConnection) = b(connection)

    override fun onCreate(connection: SQLiteConnection) = f(connection)

    override fun onOpen(connection: SQLiteConnection) = g(connection)

    override fun onPostMigrate(connection: SQLiteConnection) = h(connection)

    override fun onPreMigrate(connection: SQLiteConnection) = i(connection)

    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult =
        j(connection).let { ValidationResult(it.isValid, it.expectedFoundMsg) }
}
