/* Stands in for Material 3 Text in its compiled form, under a readable name (see w2.l8_2). */
package app.material

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

object MaterialText {
    fun text(
        text: String, modifier: Modifier?, color: Any, autoSize: Any?, fontSize: Long, fontStyle: Any?,
        fontWeight: Any?, fontFamily: Any?, letterSpacing: Long, textDecoration: Any?, textAlign: Any?,
        lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int, onTextLayout: Any?,
        style: Any?, composer: Composer, changed: Int, changed1: Int, default: Int,
    ) = w2.l8_2.j(
        text, modifier, color, autoSize, fontSize, fontStyle, fontWeight, fontFamily, letterSpacing, textDecoration,
        textAlign, lineHeight, overflow, softWrap, maxLines, minLines, onTextLayout, style, composer, changed,
        changed1, default,
    )
}
