/*
 * Reads and writes the daily_traffic table, which holds one row per date string with tx and rx
 * counters. Every method passes a block to performBlocking together with __db and two flags: true,false for the
 * queries and false,true for insert and deleteBefore. The block receives a connection to work on.
 * Query blocks prepare their SQL, bind the argument at index 1 and step through the rows.
 * They close the statement in a finally block, so a failing read or bind still releases it.
 */
package io.github.evrolix.meow.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import storage.DailyTraffic
import storage.DailyTrafficDao

@Suppress("ANNOTATION_TARGETS_NON_EXISTENT_ACCESSOR")
class DailyTrafficDaoImpl(
    private val __db: RoomDatabase,
) : DailyTrafficDao {
    /**
     * INSERT OR REPLACE on the date key means a second insert for the same date overwrites tx and
     * rx instead of adding to them; bind indexes 1 to 3 follow the column list.
     */
    private val insertionAdapter = object : EntityInsertAdapter<DailyTraffic>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `daily_traffic` (`date`,`tx`,`rx`) VALUES (?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: DailyTraffic) {
            statement.bindText(1, entity.date)
            statement.bindLong(2, entity.tx)
            statement.bindLong(3, entity.rx)
        }
    }

    /**
     * Dates are TEXT, so >= and ORDER BY compare them as strings; a row whose date equals since is
     * included, and no match gives an empty list.
     */
    override fun getEntriesSince(since: String): List<DailyTraffic> = performBlocking(__db,
        true, false, { _connection ->
        val _sql: String = "SELECT * FROM daily_traffic WHERE date >= ? ORDER BY date ASC"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, since)
            // Column positions are looked up by name once, before the loop, and reused for every
            // row.
            val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
            val _columnIndexOfTx: Int = getColumnIndexOrThrow(_stmt, "tx")
            val _columnIndexOfRx: Int = getColumnIndexOrThrow(_stmt, "rx")
            val _result: MutableList<DailyTraffic> = mutableListOf()
            while (_stmt.step()) {
                val _item: DailyTraffic
                val _tmpDate: String
                _tmpDate = _stmt.getText(_columnIndexOfDate)
                val _tmpTx: Long
                _tmpTx = _stmt.getLong(_columnIndexOfTx)
                val _tmpRx: Long
                _tmpRx = _stmt.getLong(_columnIndexOfRx)
                _item = DailyTraffic(_tmpDate,_tmpTx,_tmpRx)
                _result.add(_item)
            }
            _result
        } finally {
            _stmt.close()
        }
    })

    /**
     * Because date is the primary key, at most one row can match, so a single step is enough.
     */
    override fun getEntryForDate(date: String): DailyTraffic? = performBlocking(__db,
        true, false, { _connection ->
        val _sql: String = "SELECT * FROM daily_traffic WHERE date = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, date)
            val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
            val _columnIndexOfTx: Int = getColumnIndexOrThrow(_stmt, "tx")
            val _columnIndexOfRx: Int = getColumnIndexOrThrow(_stmt, "rx")
            val _result: DailyTraffic?
            if (_stmt.step()) {
                val _tmpDate: String
                _tmpDate = _stmt.getText(_columnIndexOfDate)
                val _tmpTx: Long
                _tmpTx = _stmt.getLong(_columnIndexOfTx)
                val _tmpRx: Long
                _tmpRx = _stmt.getLong(_columnIndexOfRx)
                _result = DailyTraffic(_tmpDate,_tmpTx,_tmpRx)
            } else {
                // If no row exists for that date the result is null rather than an entry with zero
                // counters.
                _result = null
            }
            _result
        } finally {
            _stmt.close()
        }
    })

    override fun insert(entry: DailyTraffic) {
        performBlocking(__db, false, true, { _connection ->
            insertionAdapter.insert(_connection, entry)
        })
    }

    /**
     * The strict < keeps a row equal to before, so deleteBefore(x) followed by getEntriesSince(x)
     * still returns that day.
     */
    override fun deleteBefore(before: String) {
        performBlocking(__db, false, true, { _connection ->
            val _sql: String = "DELETE FROM daily_traffic WHERE date < ?"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, before)
                // One step runs the delete; its return value is not used.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        })
    }

    companion object {
        /**
         * Always empty; PrivateDatabase_Impl.getRequiredTypeConverterClasses stores this list under DailyTrafficDao.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
