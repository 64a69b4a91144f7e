/*
 * Gives the UI one place to read and change profiles, stored through the private database's
 * profile DAO. Reads come either as Flows that keep emitting, or as one-shot suspend calls run on
 * Dispatchers.IO. Changes that affect the active configuration (select, refresh, metadata edit,
 * YAML edit or revert) run their DAO work inside the block passed to reloader.reload. Delete,
 * proxy choice and auto-update settings write to the DAO directly, without that wrapper. Importing
 * and creating profiles are handed to SubscriptionManager.
 */
package app.repo

import app.database.ClashProfileDao
import app.database.Profile
import app.database.sync
import app.subscription.SubscriptionManager
import app.vpn.Reloader
import io.github.evrolix.meow.database.PrivateDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Repository for profiles, backed by the private database and [SubscriptionManager].
 */
class ProfileRepository(
    private val reloader: Reloader = Reloader.instance(),
) {

    /**
     * This getter asks PrivateDatabase for the DAO on every access, so the repository never caches
     * it.
     */
    private val dao: ClashProfileDao
        get() = PrivateDatabase.profileDao()

    /** Reactive stream of all profiles */
    fun observeProfiles(): Flow<List<Profile>> = dao.observeAll()

    /** Reactive stream of the currently selected profile */
    fun observeSelectedProfile(): Flow<Profile?> = dao.observeSelected()

    /** Get the currently selected profile (one-shot) */
    suspend fun getSelectedProfile(): Profile? = withContext(Dispatchers.IO) {
        // One-shot reads switch to Dispatchers.IO, so they can be called from the main thread.
        dao.getSelected()
    }

    /** Get a profile by ID (one-shot) */
    suspend fun getProfileById(id: Long): Profile? = withContext(Dispatchers.IO) {
        dao.getById(id)
    }

    /** Get all profiles (one-shot) */
    suspend fun getAllProfiles(): List<Profile> = withContext(Dispatchers.IO) {
        dao.getAll()
    }

    /** Import a new profile from a subscription URL */
    suspend fun importProfile(name: String, url: String): Profile =
        SubscriptionManager.importProfile(name, url)

    /** Create a profile from the given YAML content */
    suspend fun createProfile(name: String, yamlContent: String): Profile =
        SubscriptionManager.createProfile(name, yamlContent)

    /** Select a profile as the active configuration and trigger a reload */
    suspend fun selectProfile(id: Long) {
        // The selection change runs inside the reload block rather than before it.
        withContext(Dispatchers.IO) { reloader.reload { dao.select(id) } }
    }

    /** Update profile content from its subscription URL */
    suspend fun refreshProfile(id: Long, force: Boolean = false) {
        withContext(Dispatchers.IO) {
            reloader.reload {
                // A missing id leaves only the reload block early, so reloader.reload is still
                // called.
                val profile = dao.getById(id) ?: return@reload
                // A profile with an empty URL is never fetched, so refreshing it changes nothing.
                if (profile.url.isNotEmpty()) {
                    // The force flag goes straight to sync, unlike updateProfile, which leaves
                    // sync's default.
                    dao.sync(SubscriptionManager.fetchProfile(profile), force)
                }
            }
        }
    }

    /** Update profile metadata */
    suspend fun updateProfile(id: Long, name: String, url: String) {
        withContext(Dispatchers.IO) {
            reloader.reload {
                val profile = dao.getById(id) ?: return@reload
                profile.name = name
                profile.url = url
                // The new URL is saved before fetchProfile reads this same object. Clearing the
                // URL keeps the stored YAML and only skips the fetch.
                dao.update(profile)
                if (url.isNotEmpty()) {
                    dao.sync(SubscriptionManager.fetchProfile(profile))
                }
            }
        }
    }

    /** Delete a profile by ID; returns null when no such profile exists */
    suspend fun deleteProfile(id: Long): Unit? = withContext(Dispatchers.IO) {
        // Returns Unit or null so callers can tell that a deletion happened without a separate
        // lookup. This path does not go through reloader.
        val profile = dao.getById(id)
        if (profile != null) {
            dao.delete(profile)
            Unit
        } else {
            null
        }
    }

    /** Duplicate a profile */
    suspend fun duplicateProfile(id: Long, name: String): Profile? {
        // Only the YAML is carried over; the copy is built by createProfile, so its URL comes from
        // there. A profile with empty YAML gives null, just like a missing id.
        val original = getProfileById(id)?.takeIf { it.yaml.isNotEmpty() } ?: return null
        return SubscriptionManager.createProfile(name, original.yaml)
    }

    /** Update YAML and trigger reload */
    suspend fun updateYaml(id: Long, yaml: String) {
        withContext(Dispatchers.IO) {
            reloader.reload {
                dao.updateYaml(id, yaml)
            }
        }
    }

    /** Revert YAML, trigger reload, and return the resulting YAML (empty if the profile is gone) */
    suspend fun revertYaml(id: Long): String {
        return withContext(Dispatchers.IO) {
            reloader.reload { dao.revertYaml(id) }
            // The lookup runs after reload returns, so it sees the reverted YAML.
            dao.getById(id)?.yaml ?: ""
        }
    }

    /** Save the user-selected proxy within a specific group */
    suspend fun saveSelectedProxy(id: Long, groupName: String) {
        // Only the stored choice is written here; no reload is triggered.
        withContext(Dispatchers.IO) { dao.updateSelectedProxy(id, groupName) }
    }

    /** Toggle auto-update for a profile */
    suspend fun setAutoUpdate(id: Long, enabled: Boolean, intervalHours: Int) {
        withContext(Dispatchers.IO) { dao.setAutoUpdate(id, enabled, intervalHours) }
    }
}
