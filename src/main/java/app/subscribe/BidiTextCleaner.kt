/*
 * Cleans a formatted string; a pure function without state.
 */
package app.subscribe

// delete the bidi isolate marks FSI (\u2068) and PDI (\u2069), then trim
fun stripBidiControls(formatted: String): String {
    // Filtering before trimming matters: FSI, space, x, space, PDI becomes x. Marks-only input
    // returns empty.
    return formatted.filterNot { it in "\u2068\u2069" }.trim()
}
