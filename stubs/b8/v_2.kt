/*
 * Stands in for androidx.room.RoomDatabase under its minified name: the generated database
 * overrides n, j, m, w and y, which hand on to createOpenDelegate, createAutoMigrations,
 * createInvalidationTracker, getRequiredAutoMigrationSpecClasses and
 * getRequiredTypeConverterClasses; K is internalInitInvalidationTracker.
 */
package b8

import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegateMarker
import androidx.room.c_2
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

abstract class v_2 : RoomDatabase() {
    abstract fun n(): b0_2

    abstract fun j(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration>

    abstract fun m(): c_2

    abstract fun w(): Set<KClass<out AutoMigrationSpec>>

    abstract fun y(): Map<KClass<*>, List<KClass<*>>>

    protected fun K(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)

    override fun createOpenDelegate(): RoomOpenDelegateMarker = n()

    override fun createAutoMigrations(
        autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>,
    ): List<Migration> = j(autoMigrationSpecs)

    override fun createInvalidationTracker(): c_2 = m()

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = w()

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = y()
}
