/*
 * Migrates the Room schema from version 23 to 24 by adding a nullable integer column to WorkSpec,
 * so existing rows read NULL.
 */
package app.work

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class WorkSpecBackoffMigration :
    Migration(23, 24) {
    override fun migrate(connection: SQLiteConnection) {
        connection.execSQL(
            "ALTER TABLE `WorkSpec` ADD COLUMN `backoff_on_system_interruptions` INTEGER DEFAULT NULL",
        )
    }
}
