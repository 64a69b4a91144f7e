/*
 * Holds the string resource ids of the rules screen's button label and text label.
 */
package app.core

import io.github.evrolix.meow.R

object RStringIds {
    val textButtonLabel: Int = R.string.textButtonLabel
    val textLabel: Int = R.string.textLabel
}
