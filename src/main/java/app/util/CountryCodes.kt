/*
 * Maps two-letter region codes to display forms: a flag emoji made of regional-indicator
 * characters, and a country name localised through java.util.Locale.
 */
package app.util

import java.util.IllformedLocaleException
import java.util.Locale

/**
 * Converts an upper-case ISO 3166-1 alpha-2 country code into its
 * regional-indicator flag emoji, or `null` if the code isn't exactly two
 * letters `A`-`Z`.
 */
fun toFlagEmoji(code: String): String? {
    if (code.length != 2 || !code.all { it in 'A'..'Z' }) return null
    return buildString {
        // Each letter maps to its regional-indicator code point (a non-BMP character).
        code.forEach { appendCodePoint(it.code - 'A'.code + 0x1F1E6) }
    }
}

/**
 * The country name for [code] displayed in [locale], or `null` when [code]
 * isn't a valid region tag, the name is empty, or it equals the raw code.
 */
fun displayCountryName(code: String, locale: Locale): String? {
    val name =
        try {
            Locale
                .Builder()
                .setRegion(code)
                .build()
                .getDisplayCountry(locale)
        } catch (ex: IllformedLocaleException) {
            ""
        }
    // getDisplayCountry returns the code itself when it has no name for the region, and this check
    // turns that into null.
    return name.takeIf { it.isNotEmpty() && it != code }
}
