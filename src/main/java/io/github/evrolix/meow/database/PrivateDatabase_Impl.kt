/*
 * Defines the concrete database with two tables, clash_profile and daily_traffic, and hands out
 * one DAO object per table. Each DAO is built lazily on first access and receives this database
 * instance, so all callers share it. The object returned by n carries schema version 6 and
 * supplies callbacks that create, drop and validate the tables on a connection. Its creation SQL
 * and the expected column lists in j describe the same schema, so the two must change together.
 * The remaining overrides report no auto-migrations, pass both table names to c_2, and give an
 * empty list per DAO class.
 */
package io.github.evrolix.meow.database

import androidx.room.c_2
import app.database.ClashProfileDao
import b8.b0_2
import g8.q
import k8.a
import k8.b_2
import kotlin.reflect.KClass
import storage.DailyTrafficDao

@Suppress("ANNOTATION_TARGETS_NON_EXISTENT_ACCESSOR")
class PrivateDatabase_Impl : PrivateDatabase() {
    /**
     * Kotlin lazy is synchronized by default, so even concurrent first access yields a single
     * ClashProfileDaoImpl.
     */
    private val clashProfileDaoLazy = lazy { ClashProfileDaoImpl(this) }

    private val dailyTrafficDaoLazy = lazy { DailyTrafficDaoImpl(this) }

    override val clashProfileDao: ClashProfileDao
        get() = clashProfileDaoLazy.value

    override val dailyTrafficDao: DailyTrafficDao
        get() = dailyTrafficDaoLazy.value

    // Schema version 6 with its identity hashes
    override fun n(): b0_2 = object : b0_2(6, "a184a2927b3d2f096bdd6ea2e5b2aae0", "897729c206aa9cc84fb4e3a656c88930") {
        // Creates the tables and records the identity hash
        override fun a(connection: b_2) {
            // The DEFAULT 1 and DEFAULT 24 here reappear as the strings "1" and "24" in j; keep
            // both sides in step, since j compares its expected columns, defaults included,
            // against the table it finds.
            connection.a("CREATE TABLE IF NOT EXISTS `clash_profile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `yaml_content` TEXT NOT NULL, `selected` INTEGER NOT NULL, `last_updated` INTEGER NOT NULL, `tx` INTEGER NOT NULL, `rx` INTEGER NOT NULL, `selected_proxy` TEXT NOT NULL, `yaml_backup` TEXT NOT NULL, `auto_update` INTEGER NOT NULL DEFAULT 1, `update_interval_hours` INTEGER NOT NULL DEFAULT 24, `sub_upload` INTEGER NOT NULL, `sub_download` INTEGER NOT NULL, `sub_total` INTEGER NOT NULL, `sub_expire` INTEGER NOT NULL)")
            connection.a("CREATE TABLE IF NOT EXISTS `daily_traffic` (`date` TEXT NOT NULL, `tx` INTEGER NOT NULL, `rx` INTEGER NOT NULL, PRIMARY KEY(`date`))")
            connection.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // INSERT OR REPLACE keeps a single row at id 42 however often this runs, and the
            // stored string is the same as the first hash passed to b0_2 above.
            connection.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a184a2927b3d2f096bdd6ea2e5b2aae0')")
        }

        // Drops all tables
        override fun b(connection: b_2) {
            connection.a("DROP TABLE IF EXISTS `clash_profile`")
            connection.a("DROP TABLE IF EXISTS `daily_traffic`")
        }

        override fun f(connection: b_2) {}

        override fun g(connection: b_2) {
            // Passes the connection on to the outer database's K method, so this step is handled
            // by the outer class rather than by this object.
            this@PrivateDatabase_Impl.K(connection)
        }

        override fun h(connection: b_2) {}

        override fun i(connection: b_2) {
            g8.a(connection)
        }

        // Compares the existing tables with the expected schema
        override fun j(connection: b_2): b0_2.a_2 {
            // Map order plays no role, and each entry repeats its column name; the fourth argument
            // is 1 only for id, the column declared PRIMARY KEY in the CREATE statement.
            val _columnsClashProfile: MutableMap<String, q.a_2> = mutableMapOf()
            _columnsClashProfile.put("id", q.a_2("id", "INTEGER", true, 1, null, 1))
            _columnsClashProfile.put("name", q.a_2("name", "TEXT", true, 0, null, 1))
            _columnsClashProfile.put("url", q.a_2("url", "TEXT", true, 0, null, 1))
            _columnsClashProfile.put("yaml_content", q.a_2("yaml_content", "TEXT", true, 0, null, 1))
            _columnsClashProfile.put("selected", q.a_2("selected", "INTEGER", true, 0, null, 1))
            _columnsClashProfile.put("last_updated", q.a_2("last_updated", "INTEGER", true, 0, null, 1))
            _columnsClashProfile.put("tx", q.a_2("tx", "INTEGER", true, 0, null, 1))
            _columnsClashProfile.put("rx", q.a_2("rx", "INTEGER", true, 0, null, 1))
            _columnsClashProfile.put("selected_proxy", q.a_2("selected_proxy", "TEXT", true, 0, null, 1))
            _columnsClashProfile.put("yaml_backup", q.a_2("yaml_backup", "TEXT", true, 0, null, 1))
            // Defaults are given as SQL text, so the numeric DEFAULT 1 in the CREATE statement is
            // written "1" here; columns without a default pass null.
            _columnsClashProfile.put("auto_update", q.a_2("auto_update", "INTEGER", true, 0, "1", 1))
            _columnsClashProfile.put("update_interval_hours", q.a_2("update_interval_hours", "INTEGER", true, 0, "24", 1))
            _columnsClashProfile.put("sub_upload", q.a_2("sub_upload", "INTEGER", true, 0, null, 1))
            _columnsClashProfile.put("sub_download", q.a_2("sub_download", "INTEGER", true, 0, null, 1))
            _columnsClashProfile.put("sub_total", q.a_2("sub_total", "INTEGER", true, 0, null, 1))
            _columnsClashProfile.put("sub_expire", q.a_2("sub_expire", "INTEGER", true, 0, null, 1))
            val _foreignKeysClashProfile: MutableSet<q.c_2> = mutableSetOf()
            val _indicesClashProfile: MutableSet<q.d_2> = mutableSetOf()
            val _infoClashProfile: q = q("clash_profile", _columnsClashProfile, _foreignKeysClashProfile, _indicesClashProfile)
            val _existingClashProfile: q = q.a(connection, "clash_profile")
            // The check stops at the first table that differs, so a mismatched clash_profile means
            // daily_traffic is never compared; the message prints the expected and found forms
            // side by side.
            if (!_infoClashProfile.equals(_existingClashProfile)) {
                return b0_2.a_2(false, "clash_profile(io.github.evrolix.meow.database.ClashProfile).\n Expected:\n" + _infoClashProfile + "\n Found:\n" + _existingClashProfile)
            }
            val _columnsDailyTraffic: MutableMap<String, q.a_2> = mutableMapOf()
            // As in the CREATE statement, date is the only key column, so its fourth argument is 1
            // while tx and rx have 0.
            _columnsDailyTraffic.put("date", q.a_2("date", "TEXT", true, 1, null, 1))
            _columnsDailyTraffic.put("tx", q.a_2("tx", "INTEGER", true, 0, null, 1))
            _columnsDailyTraffic.put("rx", q.a_2("rx", "INTEGER", true, 0, null, 1))
            val _foreignKeysDailyTraffic: MutableSet<q.c_2> = mutableSetOf()
            val _indicesDailyTraffic: MutableSet<q.d_2> = mutableSetOf()
            val _infoDailyTraffic: q = q("daily_traffic", _columnsDailyTraffic, _foreignKeysDailyTraffic, _indicesDailyTraffic)
            val _existingDailyTraffic: q = q.a(connection, "daily_traffic")
            if (!_infoDailyTraffic.equals(_existingDailyTraffic)) {
                return b0_2.a_2(false, "daily_traffic(io.github.evrolix.meow.database.DailyTraffic).\n Expected:\n" + _infoDailyTraffic + "\n Found:\n" + _existingDailyTraffic)
            }
            return b0_2.a_2(true, null)
        }
    }

    /**
     * Always an empty list: no auto-migration objects are built, whatever specs are passed in.
     */
    override fun j(autoMigrationSpecs: Map<KClass<out e8.a_2>, e8.a_2>): List<e8.b_2> = mutableListOf()

    override fun m(): c_2 {
        val shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
        // There are no shadow tables or views, so only the two table names are passed along with
        // this database.
        return c_2(this, shadowTablesMap, viewTables, "clash_profile", "daily_traffic")
    }

    override fun w(): Set<KClass<out e8.a_2>> = mutableSetOf()

    override fun y(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        // Each DAO class maps to the list its companion returns; for DailyTrafficDaoImpl that list
        // is always empty.
        _typeConvertersMap.put(ClashProfileDao::class, ClashProfileDaoImpl.getRequiredConverters())
        _typeConvertersMap.put(DailyTrafficDao::class, DailyTrafficDaoImpl.getRequiredConverters())
        return _typeConvertersMap
    }
}
