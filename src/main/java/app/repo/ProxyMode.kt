/*
 * Defines the Proxy and Bypass modes with their text forms. fromValue gives null for null or
 * unknown input.
 */
package app.repo

enum class ProxyMode(val value: String) {
    Proxy("proxy"),
    Bypass("bypass"),
    ;

    companion object {
        fun fromValue(value: String?): ProxyMode? = entries.firstOrNull { it.value == value }
    }
}
