/*
 * The app's theme choice. nightMode is the Configuration.UI_MODE_NIGHT_* value the choice forces,
 * or null when the system's night mode applies.
 */
package app.data

import android.content.res.Configuration

enum class ThemeMode(val nightMode: Int?) {
    SYSTEM(null),
    LIGHT(Configuration.UI_MODE_NIGHT_NO),
    DARK(Configuration.UI_MODE_NIGHT_YES),
}
