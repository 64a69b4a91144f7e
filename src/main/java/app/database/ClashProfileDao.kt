/*
 * Reads and writes the clash_profile table (implemented by ClashProfileDaoImpl). At most one row
 * is selected. sync writes a profile that SubscriptionManager.fetchProfile has just fetched.
 */
package app.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import app.subscription.ProfileUpdatePolicy
import kotlinx.coroutines.flow.Flow

@Dao
interface ClashProfileDao {
    @Query("SELECT * FROM clash_profile ORDER BY id ASC")
    fun observeAll(): Flow<List<Profile>>

    @Query("SELECT * FROM clash_profile WHERE selected = 1 LIMIT 1")
    fun observeSelected(): Flow<Profile?>

    @Query("SELECT * FROM clash_profile WHERE selected = 1 LIMIT 1")
    fun getSelected(): Profile?

    @Query("SELECT * FROM clash_profile WHERE id = :id")
    fun getById(id: Long): Profile?

    @Query("SELECT * FROM clash_profile ORDER BY id ASC")
    fun getAll(): List<Profile>

    /** Returns the new row's id. */
    @Insert
    fun insert(profile: Profile): Long

    @Update
    fun update(profile: Profile)

    @Delete
    fun delete(profile: Profile)

    /** Selects [id] and deselects every other profile. */
    @Query("UPDATE clash_profile SET selected = (id = :id)")
    fun select(id: Long)

    @Query("UPDATE clash_profile SET yaml_content = :yaml WHERE id = :id")
    fun updateYaml(id: Long, yaml: String)

    /** Puts the backup YAML back in use. */
    @Query("UPDATE clash_profile SET yaml_content = yaml_backup WHERE id = :id")
    fun revertYaml(id: Long)

    @Query("UPDATE clash_profile SET selected_proxy = :groupName WHERE id = :id")
    fun updateSelectedProxy(id: Long, groupName: String)

    @Query("UPDATE clash_profile SET auto_update = :enabled, update_interval_hours = :intervalHours WHERE id = :id")
    fun setAutoUpdate(id: Long, enabled: Boolean, intervalHours: Int)
}

/**
 * Stores [fetched]: its YAML becomes the backup, and also the YAML in use unless the stored profile
 * holds local edits and [force] is false; the usage figures and the update time are taken over.
 * A profile deleted meanwhile stays deleted.
 */
fun ClashProfileDao.sync(fetched: Profile, force: Boolean = false) {
    val current = getById(fetched.id) ?: return
    val keepEdits = !force && ProfileUpdatePolicy.isChanged(current)
    update(
        current.copy(
            yaml = if (keepEdits) current.yaml else fetched.yaml,
            backup = fetched.yaml,
            lastUpdated = fetched.lastUpdated,
            userInfo = fetched.userInfo,
        ),
    )
}
