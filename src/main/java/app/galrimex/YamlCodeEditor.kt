/*
 * The plain-text YAML editor of the profile editor screen: a monospace text field whose live text
 * is kept in a caller-owned EditorHandle, so the caller reads the current text when it saves.
 */
package app.galrimex

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ui.theme.meowColors

/** Holds the text an editor shows; create it with remember in the caller. */
@Stable
class EditorHandle {
    internal var value by mutableStateOf(TextFieldValue(""))

    /** The content last shown, so that coming back to the screen keeps the edits. */
    internal var seeded: String? = null

    fun currentText(): String = value.text

    /** Replaces the whole text, for example with the YAML a revert reloaded. */
    fun setText(text: String) {
        value = TextFieldValue(text)
    }
}

/**
 * Shows [content] when it changes (not again for the same content) and reports each text change through [onChange]; cursor moves
 * alone are not changes. With [editable] false the text can be selected but not changed.
 */
@Composable
fun YamlCodeEditor(
    content: String,
    handle: EditorHandle,
    onChange: () -> Unit,
    modifier: Modifier = Modifier,
    editable: Boolean = true,
) {
    LaunchedEffect(handle, content) {
        if (handle.seeded != content) {
            handle.seeded = content
            handle.setText(content)
        }
    }
    val colors = MaterialTheme.meowColors
    BasicTextField(
        value = handle.value,
        onValueChange = {
            val changed = it.text != handle.value.text
            handle.value = it
            if (changed) onChange()
        },
        modifier = modifier.padding(horizontal = 16.dp).testTag("yaml_editor"),
        readOnly = !editable,
        textStyle = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 13.sp, color = colors.textPrimary),
        cursorBrush = SolidColor(colors.accent),
    )
}
