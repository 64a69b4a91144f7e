/*
 * Converts a proxy mode and package list to newline-separated text and back. format writes the
 * mode value first, then one package per line. parse also accepts text with no mode line, and
 * legacy true/false headers.
 */
package app.repo

object ConfigCodec {
    /**
     * A null mode means the first meaningful line was not a mode header.
     */
    class ParseResult(val mode: ProxyMode?, val packages: Set<String>) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ParseResult) return false
            return mode == other.mode && packages == other.packages
        }
        override fun hashCode(): Int = 31 * (mode?.hashCode() ?: 0) + packages.hashCode()
        override fun toString(): String = "Parsed(mode=$mode, packages=$packages)"
    }

    fun format(mode: ProxyMode, packages: Collection<String>): String =
        (listOf(mode.value) + packages).joinToString("\n")

    fun parse(text: String): ParseResult? {
        // Strips a leading byte-order mark, trims each line, and drops blank lines and lines
        // starting with '#'.
        val lines = text.removePrefix("\uFEFF").lines().map(String::trim).filter { it.isNotEmpty() && !it.startsWith('#') }
        if (lines.isEmpty()) return null
        val mode: ProxyMode?
        val packageLines: List<String>
        when (val first = lines.first()) {
            ProxyMode.Proxy.value -> {
                mode = ProxyMode.Proxy
                packageLines = lines.drop(1)
            }
            ProxyMode.Bypass.value -> {
                mode = ProxyMode.Bypass
                packageLines = lines.drop(1)
            }
            "true" -> {
                mode = ProxyMode.Bypass
                packageLines = lines.drop(1)
            }
            "false" -> {
                mode = ProxyMode.Proxy
                packageLines = lines.drop(1)
            }
            else -> {
                // With no header, every remaining line is a package name.
                mode = null
                packageLines = lines
            }
        }
        // toSet removes duplicate package names while keeping first-seen order.
        return ParseResult(mode, packageLines.toSet())
    }
}
