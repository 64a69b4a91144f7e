/*
 * One row of the daily_traffic table (bytes sent and received on one yyyy-MM-dd date) and the
 * DAO over it (implemented by DailyTrafficDaoImpl).
 */
package storage

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query

@Entity(tableName = "daily_traffic")
data class DailyTraffic(
    @PrimaryKey val date: String,
    val tx: Long,
    val rx: Long,
)

@Dao
interface DailyTrafficDao {
    @Query("SELECT * FROM daily_traffic WHERE date >= :since ORDER BY date ASC")
    fun getEntriesSince(since: String): List<DailyTraffic>

    @Query("SELECT * FROM daily_traffic WHERE date = :date")
    fun getEntryForDate(date: String): DailyTraffic?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entry: DailyTraffic)

    @Query("DELETE FROM daily_traffic WHERE date < :before")
    fun deleteBefore(before: String)
}
