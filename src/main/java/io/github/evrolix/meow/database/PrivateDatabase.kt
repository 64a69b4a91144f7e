/*
 * The app's private Room database (schema 6: clash_profile and daily_traffic). One instance per
 * process, opened on first use with the application context; PrivateDatabase_Impl is the
 * implementation Room finds by name. profileDao and dailyTrafficDao hand out its DAOs.
 */
package io.github.evrolix.meow.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.core.AppContext
import app.database.ClashProfileDao
import app.database.Profile
import storage.DailyTraffic
import storage.DailyTrafficDao

@Database(entities = [Profile::class, DailyTraffic::class], version = 6, exportSchema = false)
abstract class PrivateDatabase : RoomDatabase() {
    abstract val clashProfileDao: ClashProfileDao

    abstract val dailyTrafficDao: DailyTrafficDao

    fun profileDao(): ClashProfileDao = clashProfileDao

    override fun clearAllTables() = performClear(false, "clash_profile", "daily_traffic")

    companion object {
        private const val NAME = "private.db"

        @Volatile
        private var instance: PrivateDatabase? = null

        fun getInstance(): PrivateDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(AppContext.context, PrivateDatabase::class.java, NAME).build()
                .also { instance = it }
        }

        fun profileDao(): ClashProfileDao = getInstance().clashProfileDao

        fun dailyTrafficDao(): DailyTrafficDao = getInstance().dailyTrafficDao
    }
}
