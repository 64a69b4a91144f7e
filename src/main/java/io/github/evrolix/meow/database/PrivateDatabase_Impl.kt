/*
 * Defines the concrete database with two tables, clash_profile and daily_traffic, and hands out
 * one DAO object per table. Each DAO is built lazily on first access and receives this database
 * instance, so all callers share it. The object returned by createOpenDelegate carries schema version 6 and
 * supplies callbacks that create, drop and validate the tables on a connection. Its creation SQL
 * and the expected column lists in onValidateSchema describe the same schema, so the two must change together.
 * The remaining overrides report no auto-migrations, pass both table names to InvalidationTracker, and give an
 * empty list per DAO class.
 */
package io.github.evrolix.meow.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import app.database.ClashProfileDao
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
    override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(6, "a184a2927b3d2f096bdd6ea2e5b2aae0", "897729c206aa9cc84fb4e3a656c88930") {
        // Creates the tables and records the identity hash
        override fun createAllTables(connection: SQLiteConnection) {
            // The DEFAULT 1 and DEFAULT 24 here reappear as the strings "1" and "24" in onValidateSchema; keep
            // both sides in step, since onValidateSchema compares its expected columns, defaults included,
            // against the table it finds.
            connection.execSQL("CREATE TABLE IF NOT EXISTS `clash_profile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `yaml_content` TEXT NOT NULL, `selected` INTEGER NOT NULL, `last_updated` INTEGER NOT NULL, `tx` INTEGER NOT NULL, `rx` INTEGER NOT NULL, `selected_proxy` TEXT NOT NULL, `yaml_backup` TEXT NOT NULL, `auto_update` INTEGER NOT NULL DEFAULT 1, `update_interval_hours` INTEGER NOT NULL DEFAULT 24, `sub_upload` INTEGER NOT NULL, `sub_download` INTEGER NOT NULL, `sub_total` INTEGER NOT NULL, `sub_expire` INTEGER NOT NULL)")
            connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_traffic` (`date` TEXT NOT NULL, `tx` INTEGER NOT NULL, `rx` INTEGER NOT NULL, PRIMARY KEY(`date`))")
            connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // INSERT OR REPLACE keeps a single row at id 42 however often this runs, and the
            // stored string is the same as the first hash passed to RoomOpenDelegate above.
            connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a184a2927b3d2f096bdd6ea2e5b2aae0')")
        }

        // Drops all tables
        override fun dropAllTables(connection: SQLiteConnection) {
            connection.execSQL("DROP TABLE IF EXISTS `clash_profile`")
            connection.execSQL("DROP TABLE IF EXISTS `daily_traffic`")
        }

        override fun onCreate(connection: SQLiteConnection) {}

        override fun onOpen(connection: SQLiteConnection) {
            // Passes the connection on to the outer database's internalInitInvalidationTracker method, so this step is handled
            // by the outer class rather than by this object.
            this@PrivateDatabase_Impl.internalInitInvalidationTracker(connection)
        }

        override fun onPostMigrate(connection: SQLiteConnection) {}

        override fun onPreMigrate(connection: SQLiteConnection) {
            dropFtsSyncTriggers(connection)
        }

        // Compares the existing tables with the expected schema
        override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
            // Map order plays no role, and each entry repeats its column name; the fourth argument
            // is 1 only for id, the column declared PRIMARY KEY in the CREATE statement.
            val _columnsClashProfile: MutableMap<String, TableInfo.Column> = mutableMapOf()
            _columnsClashProfile.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
            _columnsClashProfile.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
            _columnsClashProfile.put("url", TableInfo.Column("url", "TEXT", true, 0, null, 1))
            _columnsClashProfile.put("yaml_content", TableInfo.Column("yaml_content", "TEXT", true, 0, null, 1))
            _columnsClashProfile.put("selected", TableInfo.Column("selected", "INTEGER", true, 0, null, 1))
            _columnsClashProfile.put("last_updated", TableInfo.Column("last_updated", "INTEGER", true, 0, null, 1))
            _columnsClashProfile.put("tx", TableInfo.Column("tx", "INTEGER", true, 0, null, 1))
            _columnsClashProfile.put("rx", TableInfo.Column("rx", "INTEGER", true, 0, null, 1))
            _columnsClashProfile.put("selected_proxy", TableInfo.Column("selected_proxy", "TEXT", true, 0, null, 1))
            _columnsClashProfile.put("yaml_backup", TableInfo.Column("yaml_backup", "TEXT", true, 0, null, 1))
            // Defaults are given as SQL text, so the numeric DEFAULT 1 in the CREATE statement is
            // written "1" here; columns without a default pass null.
            _columnsClashProfile.put("auto_update", TableInfo.Column("auto_update", "INTEGER", true, 0, "1", 1))
            _columnsClashProfile.put("update_interval_hours", TableInfo.Column("update_interval_hours", "INTEGER", true, 0, "24", 1))
            _columnsClashProfile.put("sub_upload", TableInfo.Column("sub_upload", "INTEGER", true, 0, null, 1))
            _columnsClashProfile.put("sub_download", TableInfo.Column("sub_download", "INTEGER", true, 0, null, 1))
            _columnsClashProfile.put("sub_total", TableInfo.Column("sub_total", "INTEGER", true, 0, null, 1))
            _columnsClashProfile.put("sub_expire", TableInfo.Column("sub_expire", "INTEGER", true, 0, null, 1))
            val _foreignKeysClashProfile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesClashProfile: MutableSet<TableInfo.Index> = mutableSetOf()
            val _infoClashProfile: TableInfo = TableInfo("clash_profile", _columnsClashProfile, _foreignKeysClashProfile, _indicesClashProfile)
            val _existingClashProfile: TableInfo = TableInfo.read(connection, "clash_profile")
            // The check stops at the first table that differs, so a mismatched clash_profile means
            // daily_traffic is never compared; the message prints the expected and found forms
            // side by side.
            if (!_infoClashProfile.equals(_existingClashProfile)) {
                return RoomOpenDelegate.ValidationResult(false, "clash_profile(io.github.evrolix.meow.database.ClashProfile).\n Expected:\n" + _infoClashProfile + "\n Found:\n" + _existingClashProfile)
            }
            val _columnsDailyTraffic: MutableMap<String, TableInfo.Column> = mutableMapOf()
            // As in the CREATE statement, date is the only key column, so its fourth argument is 1
            // while tx and rx have 0.
            _columnsDailyTraffic.put("date", TableInfo.Column("date", "TEXT", true, 1, null, 1))
            _columnsDailyTraffic.put("tx", TableInfo.Column("tx", "INTEGER", true, 0, null, 1))
            _columnsDailyTraffic.put("rx", TableInfo.Column("rx", "INTEGER", true, 0, null, 1))
            val _foreignKeysDailyTraffic: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
            val _indicesDailyTraffic: MutableSet<TableInfo.Index> = mutableSetOf()
            val _infoDailyTraffic: TableInfo = TableInfo("daily_traffic", _columnsDailyTraffic, _foreignKeysDailyTraffic, _indicesDailyTraffic)
            val _existingDailyTraffic: TableInfo = TableInfo.read(connection, "daily_traffic")
            if (!_infoDailyTraffic.equals(_existingDailyTraffic)) {
                return RoomOpenDelegate.ValidationResult(false, "daily_traffic(io.github.evrolix.meow.database.DailyTraffic).\n Expected:\n" + _infoDailyTraffic + "\n Found:\n" + _existingDailyTraffic)
            }
            return RoomOpenDelegate.ValidationResult(true, null)
        }
    }

    /**
     * Always an empty list: no auto-migration objects are built, whatever specs are passed in.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = mutableListOf()

    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
        // There are no shadow tables or views, so only the two table names are passed along with
        // this database.
        return InvalidationTracker(this, shadowTablesMap, viewTables, "clash_profile", "daily_traffic")
    }

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        // Each DAO class maps to the list its companion returns; for DailyTrafficDaoImpl that list
        // is always empty.
        _typeConvertersMap.put(ClashProfileDao::class, ClashProfileDaoImpl.getRequiredConverters())
        _typeConvertersMap.put(DailyTrafficDao::class, DailyTrafficDaoImpl.getRequiredConverters())
        return _typeConvertersMap
    }
}
