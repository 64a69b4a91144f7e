/*
 * Reads and writes the clash_profile table in the manner of DailyTrafficDaoImpl: every method
 * passes a block to performBlocking with __db, read-only queries as true,false and writes as false,true. The
 * two observe methods re-run their query whenever clash_profile changes. Columns are bound and
 * read in the order of the CREATE statement in PrivateDatabase_Impl; booleans are stored as 0/1
 * and the sub_* columns hold the subscription usage.
 */
package io.github.evrolix.meow.database

import androidx.room.coroutines.createFlow
import app.database.ClashProfileDao
import app.database.Profile
import app.subscription.SubscriptionUserInfo
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Every SQLiteStatement is prepared and closed inside the block it runs in, so no statement
 * outlives the connection that performBlocking or createFlow lends.
 */
class ClashProfileDaoImpl(
    private val __db: RoomDatabase,
) : ClashProfileDao {
    /**
     * An id of 0 is bound through nullif as NULL, so SQLite assigns the next id.
     */
    private val insertionAdapter = object : EntityInsertAdapter<Profile>() {
        // With INSERT OR ABORT, a row that breaks a constraint, such as a non-zero id that already
        // exists, makes the insert fail instead of replacing the row. The column order here must
        // match bindProfile's indices 1 to 16.
        protected override fun createQuery(): String =
            "INSERT OR ABORT INTO `clash_profile` (`id`,`name`,`url`,`yaml_content`,`selected`,`last_updated`,`tx`,`rx`,`selected_proxy`,`yaml_backup`,`auto_update`,`update_interval_hours`,`sub_upload`,`sub_download`,`sub_total`,`sub_expire`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Insert and update both go through bindProfile. Adding a column therefore means changing
        // both SQL strings and bindProfile together.
        protected override fun bind(statement: SQLiteStatement, entity: Profile) = bindProfile(statement, entity)
    }

    /**
     * Each emission is the whole table sorted by id, and an empty table gives an empty list.
     */
    override fun observeAll(): Flow<List<Profile>> = createFlow(__db, false, arrayOf("clash_profile")) { _connection ->
        query(_connection, "SELECT * FROM clash_profile ORDER BY id ASC", null)
    }

    /**
     * Emits null while no row has selected = 1. LIMIT 1 picks a single row, and select() leaves at
     * most one row at 1.
     */
    override fun observeSelected(): Flow<Profile?> = createFlow(__db, false, arrayOf("clash_profile")) { _connection ->
        query(_connection, "SELECT * FROM clash_profile WHERE selected = 1 LIMIT 1", null).firstOrNull()
    }

    /**
     * The blocking counterpart of observeSelected. It holds the calling thread until the read
     * ends.
     */
    override fun getSelected(): Profile? = performBlocking(__db, true, false, { _connection ->
        query(_connection, "SELECT * FROM clash_profile WHERE selected = 1 LIMIT 1", null).firstOrNull()
    })

    /**
     * An id with no row gives null.
     */
    override fun getById(id: Long): Profile? = performBlocking(__db, true, false, { _connection ->
        query(_connection, "SELECT * FROM clash_profile WHERE id = ?", id).firstOrNull()
    })

    override fun getAll(): List<Profile> = performBlocking(__db, true, false, { _connection ->
        query(_connection, "SELECT * FROM clash_profile ORDER BY id ASC", null)
    })

    /**
     * Returns the id SQLite chose for the new row, not the 0 the entity carried. A conflicting row
     * throws instead of returning.
     */
    override fun insert(profile: Profile): Long = performBlocking(__db, false, true, { _connection ->
        insertionAdapter.insertAndReturnId(_connection, profile)
    })

    override fun update(profile: Profile) {
        // Every column is written, id included. The id is set to the same value it is matched on,
        // so the row keeps its id. If no row has that id, nothing changes and nothing is thrown.
        performBlocking(__db, false, true, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("UPDATE OR ABORT `clash_profile` SET `id` = ?,`name` = ?,`url` = ?,`yaml_content` = ?,`selected` = ?,`last_updated` = ?,`tx` = ?,`rx` = ?,`selected_proxy` = ?,`yaml_backup` = ?,`auto_update` = ?,`update_interval_hours` = ?,`sub_upload` = ?,`sub_download` = ?,`sub_total` = ?,`sub_expire` = ? WHERE `id` = ?")
            try {
                bindProfile(_stmt, profile)
                // Index 17 is the WHERE placeholder, the one after the 16 that bindProfile fills.
                _stmt.bindLong(17, profile.id)
                _stmt.step()
            } finally {
                // Closing in finally frees the statement even when a constraint error is thrown
                // from step.
                _stmt.close()
            }
        })
    }

    /**
     * Only the id is used; the profile's other fields are ignored.
     */
    override fun delete(profile: Profile) = execute("DELETE FROM `clash_profile` WHERE `id` = ?", profile.id)

    /**
     * SQLite gives (id = ?) the value 1 on the matching row and 0 on every other row, so one
     * statement both clears the old selection and sets the new one. With rows 1, 2 and 3,
     * select(2) leaves them at 0, 1, 0. An unknown id clears them all.
     */
    override fun select(id: Long) = execute("UPDATE clash_profile SET selected = (id = ?)", id)

    /**
     * yaml_backup is left untouched, so revertYaml can still copy it back later.
     */
    override fun updateYaml(id: Long, yaml: String) =
        execute("UPDATE clash_profile SET yaml_content = ? WHERE id = ?", yaml, id)

    /**
     * The copy happens inside SQLite, so nothing is read first. The backup stays as it was.
     */
    override fun revertYaml(id: Long) = execute("UPDATE clash_profile SET yaml_content = yaml_backup WHERE id = ?", id)

    override fun updateSelectedProxy(id: Long, groupName: String) =
        execute("UPDATE clash_profile SET selected_proxy = ? WHERE id = ?", groupName, id)

    /**
     * The flag becomes 1 or 0 and the interval is widened to Long, because execute binds only
     * String or Long. setAutoUpdate(7, true, 12) binds 1, 12, 7.
     */
    override fun setAutoUpdate(id: Long, enabled: Boolean, intervalHours: Int) = execute(
        "UPDATE clash_profile SET auto_update = ?, update_interval_hours = ? WHERE id = ?",
        if (enabled) 1L else 0L, intervalHours.toLong(), id,
    )

    /**
     * Runs one write statement with [args] (String or Long) bound from index 1 on.
     */
    private fun execute(sql: String, vararg args: Any) {
        performBlocking(__db, false, true, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                // Anything that is not a String is cast to Long. Callers must convert Int and
                // Boolean values to Long first, as setAutoUpdate does, or the cast throws.
                args.forEachIndexed { i, arg -> if (arg is String) _stmt.bindText(i + 1, arg) else _stmt.bindLong(i + 1, arg as Long) }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Booleans are stored as 1 or 0 and updateIntervalHours is widened to Long. The four userInfo
     * fields go to the sub_* columns in the order upload, download, total, expire.
     */
    private fun bindProfile(statement: SQLiteStatement, entity: Profile) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.url)
        statement.bindText(4, entity.yaml)
        statement.bindLong(5, if (entity.selected) 1L else 0L)
        statement.bindLong(6, entity.lastUpdated)
        statement.bindLong(7, entity.tx)
        statement.bindLong(8, entity.rx)
        statement.bindText(9, entity.selectedProxy)
        statement.bindText(10, entity.backup)
        statement.bindLong(11, if (entity.autoUpdate) 1L else 0L)
        statement.bindLong(12, entity.updateIntervalHours.toLong())
        statement.bindLong(13, entity.userInfo.upload)
        statement.bindLong(14, entity.userInfo.download)
        statement.bindLong(15, entity.userInfo.total)
        statement.bindLong(16, entity.userInfo.expire)
    }

    /**
     * Runs [sql], binding [id] at index 1 when given, and reads every row.
     */
    private fun query(_connection: SQLiteConnection, sql: String, id: Long?): List<Profile> {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            // The list queries have no placeholder and pass null, so nothing is bound.
            if (id != null) _stmt.bindLong(1, id)
            val _result: MutableList<Profile> = mutableListOf()
            // step returns true once for each row and false when the rows run out. A query with no
            // matching rows returns an empty list.
            while (_stmt.step()) {
                // Each column is found by name, so the column order of SELECT * does not matter. A
                // missing column throws. Any non-zero value in a flag column reads as true.
                _result.add(
                    Profile(
                        id = _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")),
                        name = _stmt.getText(getColumnIndexOrThrow(_stmt, "name")),
                        url = _stmt.getText(getColumnIndexOrThrow(_stmt, "url")),
                        yaml = _stmt.getText(getColumnIndexOrThrow(_stmt, "yaml_content")),
                        selected = _stmt.getLong(getColumnIndexOrThrow(_stmt, "selected")) != 0L,
                        lastUpdated = _stmt.getLong(getColumnIndexOrThrow(_stmt, "last_updated")),
                        tx = _stmt.getLong(getColumnIndexOrThrow(_stmt, "tx")),
                        rx = _stmt.getLong(getColumnIndexOrThrow(_stmt, "rx")),
                        selectedProxy = _stmt.getText(getColumnIndexOrThrow(_stmt, "selected_proxy")),
                        backup = _stmt.getText(getColumnIndexOrThrow(_stmt, "yaml_backup")),
                        autoUpdate = _stmt.getLong(getColumnIndexOrThrow(_stmt, "auto_update")) != 0L,
                        updateIntervalHours = _stmt.getLong(getColumnIndexOrThrow(_stmt, "update_interval_hours")).toInt(),
                        userInfo = SubscriptionUserInfo(
                            _stmt.getLong(getColumnIndexOrThrow(_stmt, "sub_upload")),
                            _stmt.getLong(getColumnIndexOrThrow(_stmt, "sub_download")),
                            _stmt.getLong(getColumnIndexOrThrow(_stmt, "sub_total")),
                            _stmt.getLong(getColumnIndexOrThrow(_stmt, "sub_expire")),
                        ),
                    ),
                )
            }
            return _result
        } finally {
            // Closing in finally frees the statement even when a column lookup throws mid-read.
            _stmt.close()
        }
    }

    companion object {
        /**
         * Always empty; PrivateDatabase_Impl.getRequiredTypeConverterClasses stores this list under ClashProfileDao.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
