/*
 * Stands in for androidx.room.migration under its minified names: a_2 = AutoMigrationSpec,
 * b_2 = Migration.
 */
package e8

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration

typealias a_2 = AutoMigrationSpec

typealias b_2 = Migration
