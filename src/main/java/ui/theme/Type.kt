/*
 * The app's text styles that are merged into Material styles: monospace text and numbers with
 * tabular figures, so that changing values keep their width.
 */
package ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily

object MeowTypography {
    /** Monospace text, e.g. addresses and rule payloads. */
    val mono = TextStyle(fontFamily = FontFamily.Monospace)

    /** Tabular (fixed-width) figures. */
    val numeric = TextStyle(fontFeatureSettings = "tnum")

    val tabularNumbers: TextStyle get() = numeric
}
