/*
 * Maps config text or a label to one of three proxy modes, matching labels case-insensitively.
 */
package api

enum class ProxyMode(val label: String) {
    Rule("rule"),
    Global("global"),
    Direct("direct");

    companion object {
        // Reads the top-level "mode:" key of a config; falls back to Rule.
        fun parseMode(yaml: String): ProxyMode {
            for (line in yaml.lines()) {
                val trimmed = line.removePrefix("\ufeff")
                // Only unindented lines match, so nested mode keys are skipped; the first match
                // wins, e.g. mode: 'Global' # x yields Global.
                if (trimmed.startsWith("mode:")) {
                    val value = trimmed.removePrefix("mode:")
                        .substringBefore('#')
                        .trim()
                    return fromLabel(value.trim('"', '\'')) ?: Rule
                }
            }
            return Rule
        }

        fun fromLabel(value: String): ProxyMode? =
            entries.firstOrNull { it.label.equals(value.trim(), true) }
    }
}
