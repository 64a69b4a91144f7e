/*
 * Stands in for androidx.room.util.TableInfo under its minified name q, with its nested Column
 * (a_2), ForeignKey (c_2) and Index (d_2), and a = TableInfo.read. Each wraps the real one, and
 * equality and text are the real TableInfo's.
 */
package g8

import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection

class q private constructor(private val info: TableInfo) {
    constructor(name: String, columns: Map<String, a_2>, foreignKeys: Set<c_2>, indices: Set<d_2>) : this(
        TableInfo(
            name,
            columns.mapValues { it.value.column },
            foreignKeys.mapTo(LinkedHashSet()) { it.foreignKey },
            indices.mapTo(LinkedHashSet()) { it.index },
        ),
    )

    class a_2(name: String, type: String, notNull: Boolean, primaryKeyPosition: Int, defaultValue: String?, createdFrom: Int) {
        val column = TableInfo.Column(name, type, notNull, primaryKeyPosition, defaultValue, createdFrom)
    }

    class c_2(val foreignKey: TableInfo.ForeignKey)

    class d_2(val index: TableInfo.Index)

    override fun equals(other: Any?): Boolean = other is q && info == other.info

    override fun hashCode(): Int = info.hashCode()

    override fun toString(): String = info.toString()

    companion object {
        fun a(connection: SQLiteConnection, tableName: String): q = q(TableInfo.read(connection, tableName))
    }
}
