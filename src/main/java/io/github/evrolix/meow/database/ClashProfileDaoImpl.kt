/*
 * Reads and writes the clash_profile table in the manner of DailyTrafficDaoImpl: every method
 * passes a block to c with __db, read-only queries as true,false and writes as false,true. The
 * two observe methods re-run their query whenever clash_profile changes. Columns are bound and
 * read in the order of the CREATE statement in PrivateDatabase_Impl; booleans are stored as 0/1
 * and the sub_* columns hold the subscription usage.
 */
package io.github.evrolix.meow.database

import androidx.room.coroutines.createFlow
import app.database.ClashProfileDao
import app.database.Profile
import app.subscription.SubscriptionUserInfo
import b8.g_2
import b8.v_2
import g8.c
import g8.d
import k8.b_2
import k8.d_2
import k8.f1
import k8.h2
import k8.p
import k8.t2
import k8.w0
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

class ClashProfileDaoImpl(
    private val __db: v_2,
) : ClashProfileDao {
    /**
     * An id of 0 is bound through nullif as NULL, so SQLite assigns the next id.
     */
    private val insertionAdapter = object : g_2<Profile>() {
        protected override fun b(): String =
            "INSERT OR ABORT INTO `clash_profile` (`id`,`name`,`url`,`yaml_content`,`selected`,`last_updated`,`tx`,`rx`,`selected_proxy`,`yaml_backup`,`auto_update`,`update_interval_hours`,`sub_upload`,`sub_download`,`sub_total`,`sub_expire`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        protected override fun a(statement: d_2, entity: Profile) = bindProfile(statement, entity)
    }

    override fun observeAll(): Flow<List<Profile>> = createFlow(__db, false, arrayOf("clash_profile")) { _connection ->
        query(_connection, "SELECT * FROM clash_profile ORDER BY id ASC", null)
    }

    override fun observeSelected(): Flow<Profile?> = createFlow(__db, false, arrayOf("clash_profile")) { _connection ->
        query(_connection, "SELECT * FROM clash_profile WHERE selected = 1 LIMIT 1", null).firstOrNull()
    }

    override fun getSelected(): Profile? = c(__db, true, false, { _connection ->
        query(_connection, "SELECT * FROM clash_profile WHERE selected = 1 LIMIT 1", null).firstOrNull()
    })

    override fun getById(id: Long): Profile? = c(__db, true, false, { _connection ->
        query(_connection, "SELECT * FROM clash_profile WHERE id = ?", id).firstOrNull()
    })

    override fun getAll(): List<Profile> = c(__db, true, false, { _connection ->
        query(_connection, "SELECT * FROM clash_profile ORDER BY id ASC", null)
    })

    override fun insert(profile: Profile): Long = c(__db, false, true, { _connection ->
        insertionAdapter.insertAndReturnId(_connection, profile)
    })

    override fun update(profile: Profile) {
        c(__db, false, true, { _connection ->
            val _stmt: d_2 = _connection.t2("UPDATE OR ABORT `clash_profile` SET `id` = ?,`name` = ?,`url` = ?,`yaml_content` = ?,`selected` = ?,`last_updated` = ?,`tx` = ?,`rx` = ?,`selected_proxy` = ?,`yaml_backup` = ?,`auto_update` = ?,`update_interval_hours` = ?,`sub_upload` = ?,`sub_download` = ?,`sub_total` = ?,`sub_expire` = ? WHERE `id` = ?")
            try {
                bindProfile(_stmt, profile)
                _stmt.p(17, profile.id)
                _stmt.h2()
            } finally {
                _stmt.close()
            }
        })
    }

    override fun delete(profile: Profile) = execute("DELETE FROM `clash_profile` WHERE `id` = ?", profile.id)

    override fun select(id: Long) = execute("UPDATE clash_profile SET selected = (id = ?)", id)

    override fun updateYaml(id: Long, yaml: String) =
        execute("UPDATE clash_profile SET yaml_content = ? WHERE id = ?", yaml, id)

    override fun revertYaml(id: Long) = execute("UPDATE clash_profile SET yaml_content = yaml_backup WHERE id = ?", id)

    override fun updateSelectedProxy(id: Long, groupName: String) =
        execute("UPDATE clash_profile SET selected_proxy = ? WHERE id = ?", groupName, id)

    override fun setAutoUpdate(id: Long, enabled: Boolean, intervalHours: Int) = execute(
        "UPDATE clash_profile SET auto_update = ?, update_interval_hours = ? WHERE id = ?",
        if (enabled) 1L else 0L, intervalHours.toLong(), id,
    )

    /**
     * Runs one write statement with [args] (String or Long) bound from index 1 on.
     */
    private fun execute(sql: String, vararg args: Any) {
        c(__db, false, true, { _connection ->
            val _stmt: d_2 = _connection.t2(sql)
            try {
                args.forEachIndexed { i, arg -> if (arg is String) _stmt.w0(i + 1, arg) else _stmt.p(i + 1, arg as Long) }
                _stmt.h2()
            } finally {
                _stmt.close()
            }
        })
    }

    private fun bindProfile(statement: d_2, entity: Profile) {
        statement.p(1, entity.id)
        statement.w0(2, entity.name)
        statement.w0(3, entity.url)
        statement.w0(4, entity.yaml)
        statement.p(5, if (entity.selected) 1L else 0L)
        statement.p(6, entity.lastUpdated)
        statement.p(7, entity.tx)
        statement.p(8, entity.rx)
        statement.w0(9, entity.selectedProxy)
        statement.w0(10, entity.backup)
        statement.p(11, if (entity.autoUpdate) 1L else 0L)
        statement.p(12, entity.updateIntervalHours.toLong())
        statement.p(13, entity.userInfo.upload)
        statement.p(14, entity.userInfo.download)
        statement.p(15, entity.userInfo.total)
        statement.p(16, entity.userInfo.expire)
    }

    /**
     * Runs [sql], binding [id] at index 1 when given, and reads every row.
     */
    private fun query(_connection: b_2, sql: String, id: Long?): List<Profile> {
        val _stmt: d_2 = _connection.t2(sql)
        try {
            if (id != null) _stmt.p(1, id)
            val _result: MutableList<Profile> = mutableListOf()
            while (_stmt.h2()) {
                _result.add(
                    Profile(
                        id = _stmt.getLong(d(_stmt, "id")),
                        name = _stmt.f1(d(_stmt, "name")),
                        url = _stmt.f1(d(_stmt, "url")),
                        yaml = _stmt.f1(d(_stmt, "yaml_content")),
                        selected = _stmt.getLong(d(_stmt, "selected")) != 0L,
                        lastUpdated = _stmt.getLong(d(_stmt, "last_updated")),
                        tx = _stmt.getLong(d(_stmt, "tx")),
                        rx = _stmt.getLong(d(_stmt, "rx")),
                        selectedProxy = _stmt.f1(d(_stmt, "selected_proxy")),
                        backup = _stmt.f1(d(_stmt, "yaml_backup")),
                        autoUpdate = _stmt.getLong(d(_stmt, "auto_update")) != 0L,
                        updateIntervalHours = _stmt.getLong(d(_stmt, "update_interval_hours")).toInt(),
                        userInfo = SubscriptionUserInfo(
                            _stmt.getLong(d(_stmt, "sub_upload")),
                            _stmt.getLong(d(_stmt, "sub_download")),
                            _stmt.getLong(d(_stmt, "sub_total")),
                            _stmt.getLong(d(_stmt, "sub_expire")),
                        ),
                    ),
                )
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    companion object {
        /**
         * Always empty; PrivateDatabase_Impl.y stores this list under ClashProfileDao.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
