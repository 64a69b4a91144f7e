/* Stands in for Compose UI's Color under a minified name: b = its companion, f() = White. */
package v3

import androidx.compose.ui.graphics.Color

typealias r1_2 = Color

val Color.Companion.b: Color.Companion get() = this
fun Color.Companion.f(): Color = White
