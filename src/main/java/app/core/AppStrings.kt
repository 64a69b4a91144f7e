/*
 * Holds the string resource id that the settings screen's text label shows.
 */
package app.core

import io.github.evrolix.meow.R

object AppStrings {
    @JvmField
    val settingsText: Int = R.string.settingsText
}
