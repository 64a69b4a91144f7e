/*
 * Holds the plurals resource ids of the two counted subscription messages.
 */
package app.core

import io.github.evrolix.meow.R

object PluralRes {
    val pluralsMessage: Int = R.plurals.pluralsMessage
    val countedMessage: Int = R.plurals.countedMessage
}
