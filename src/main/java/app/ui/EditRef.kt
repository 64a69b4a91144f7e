/*
 * Exposes EditorViewModel.onEdit as a (String) -> Unit callback for each text edit.
 */
package app.ui

import app.galrimex.EditorViewModel

internal class EditRef(private val target: EditorViewModel) : (String) -> Unit {
    override operator fun invoke(text: String) {
        target.onEdit(text)
    }
}
