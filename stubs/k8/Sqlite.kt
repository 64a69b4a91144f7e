/*
 * Stands in for androidx.sqlite under its minified names: b_2 = SQLiteConnection (t2 = prepare),
 * d_2 = SQLiteStatement (w0 = bindText, p = bindLong, h2 = step, f1 = getText), a = execSQL.
 */
package k8

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.execSQL

typealias b_2 = SQLiteConnection

typealias d_2 = SQLiteStatement

fun SQLiteConnection.a(sql: String) = execSQL(sql)

fun SQLiteConnection.t2(sql: String): SQLiteStatement = prepare(sql)

fun SQLiteStatement.w0(index: Int, value: String) = bindText(index, value)

fun SQLiteStatement.p(index: Int, value: Long) = bindLong(index, value)

fun SQLiteStatement.h2(): Boolean = step()

fun SQLiteStatement.f1(index: Int): String = getText(index)
