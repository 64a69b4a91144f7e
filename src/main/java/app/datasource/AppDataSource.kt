/*
 * The app's usage events (profile and editor actions), which the ViewModels report here.
 * Each event is counted in the app's own preferences and written to the log; nothing leaves the
 * device. reset clears the counts.
 */
package app.datasource

import android.content.Context
import app.logging.Logger

class AppDataSource(context: Context) {
    private val prefs = context.getSharedPreferences("analytics", Context.MODE_PRIVATE)

    fun profileAdded() = log("profile_added")

    fun profileDeleted() = log("profile_deleted")

    fun profileDuplicated() = log("profile_duplicated")

    fun profileImported() = log("profile_imported")

    fun profileRefreshed() = log("profile_refreshed")

    fun profileSelected() = log("profile_selected")

    fun profileUpdated() = log("profile_updated")

    fun logRevert() = log("yaml_revert")

    fun logDuplicate() = log("yaml_duplicate")

    fun logSave() = log("yaml_save")

    fun reset() {
        prefs.edit().clear().apply()
    }

    @Synchronized
    private fun log(event: String) {
        prefs.edit().putInt(event, prefs.getInt(event, 0) + 1).apply()
        Logger.debug(null, "event %s", event)
    }
}
