/*
 * Serializable note record whose missing time, kind or text decode empty.
 */
package api

import kotlinx.serialization.Serializable

@Serializable
data class ConnectionNote(val time: String = "", val kind: String = "", val text: String = "")
