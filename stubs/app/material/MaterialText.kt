/*
 * Stands in for Material 3 Text (TextKt) in its compiled form: every argument after the text is
 * given only where its bit in `default` is clear. The callers give the text, and at most the
 * modifier and the colour (a Color, or its packed value).
 */
package app.material

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.composer.runComposable

object MaterialText {
    @JvmStatic
    fun text(
        text: String, modifier: Modifier?, color: Any, autoSize: Any?, fontSize: Long, fontStyle: Any?,
        fontWeight: Any?, fontFamily: Any?, letterSpacing: Long, textDecoration: Any?, textAlign: Any?,
        lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int, onTextLayout: Any?,
        style: Any?, composer: Composer, changed: Int, changed1: Int, default: Int,
    ) {
        val m = if (default and 2 == 0 && modifier != null) modifier else Modifier
        val c = if (default and 4 == 0) color.toColor() else Color.Unspecified
        runComposable(composer) { Text(text, m, c) }
    }
}

/** A Color, or a Color's packed value as the compiled form passes it. */
internal fun Any?.toColor(): Color = when (this) {
    is Color -> this
    is Long -> Color(toULong())
    else -> Color.Unspecified
}
