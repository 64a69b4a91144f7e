/* Stands in for Kotlin's string functions (StringsKt) under a minified name. */
package pg

object p_2 {
    @JvmStatic fun h1(text: String, char: Char): String = text.trimEnd(char)
    @JvmStatic fun D(a: String?, b: String?, ignoreCase: Boolean): Boolean = a.equals(b, ignoreCase)
}
