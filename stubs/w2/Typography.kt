/*
 * Stands in for the minified getters of Material 3 Typography, TextStyle and TextAlign that the
 * screens call (typography.h() = bodySmall ..., TextStyle.l() = fontSize, TextStyle.I() = merge,
 * TextAlign.a = Center).
 */
package w2

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit

fun Typography.d(): TextStyle = bodyLarge
fun Typography.f(): TextStyle = bodyMedium
fun Typography.h(): TextStyle = bodySmall
val Typography.h: TextStyle get() = bodySmall
fun Typography.z(): TextStyle = labelSmall
fun Typography.D(): TextStyle = titleMedium
fun Typography.F(): TextStyle = titleSmall

fun TextStyle.l(): TextUnit = fontSize
fun TextStyle.I(other: TextStyle?): TextStyle = merge(other)

val TextAlign.Companion.a: TextAlign get() = Center
