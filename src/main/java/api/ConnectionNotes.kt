/*
 * Closed flag plus a note list; absent fields decode as false and empty.
 */
package api

import kotlinx.serialization.Serializable

@Serializable
data class ConnectionNotes(
    val closed: Boolean = false,
    val notes: List<ConnectionNote> = emptyList(),
)
