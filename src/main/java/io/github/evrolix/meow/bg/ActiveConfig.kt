/*
 * Wraps a profile's id and YAML into a value that ReconnectPolicy compares to detect a changed
 * configuration; from maps a null profile to null.
 */
package io.github.evrolix.meow.bg

import app.database.Profile

/**
 * Snapshot of the profile id and the rendered YAML of a configuration.
 *
 * Compared structurally via its generated `equals`/`hashCode` so two
 * snapshots of an unchanged profile match.
 */
data class ActiveConfig(
    val profileId: Long,
    val yaml: String,
) {
    // Prints only the length of the YAML, not its content.
    override fun toString(): String = "ActiveConfig(profileId=$profileId, ${yaml.length} chars)"

    companion object {
        fun from(profile: Profile?): ActiveConfig? = profile?.let {
            ActiveConfig(it.id, it.yaml)
        }
    }
}
