package app.update

/**
 * A release version such as `1.2.3` or `1.3.0-beta.1`. Numeric parts compare as numbers, a
 * missing part counts as 0, and a pre-release sorts before the release it leads up to.
 */
class ReleaseVersion private constructor(
    private val parts: List<Int>,
    private val preRelease: String?,
) : Comparable<ReleaseVersion> {

    override fun compareTo(other: ReleaseVersion): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val c = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return when {
            preRelease == other.preRelease -> 0
            preRelease == null -> 1
            other.preRelease == null -> -1
            else -> preRelease.compareTo(other.preRelease)
        }
    }

    override fun toString(): String = parts.joinToString(".") + (preRelease?.let { "-$it" } ?: "")

    companion object {
        private val pattern = Regex("""(\d+(?:\.\d+)*)(?:-([0-9A-Za-z.]+))?""")

        /** Null when [text] is not a version. */
        fun parse(text: String): ReleaseVersion? {
            val match = pattern.matchEntire(text.trim()) ?: return null
            val parts = match.groupValues[1].split('.').map { it.toIntOrNull() ?: return null }
            return ReleaseVersion(parts, match.groupValues[2].ifEmpty { null })
        }
    }
}
