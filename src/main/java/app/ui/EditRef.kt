/*
 * Exposes GalriMexViewModel.onEdit as a (String) -> Unit callback for each text edit.
 */
package app.ui

import app.galrimex.GalriMexViewModel

internal class EditRef(private val target: GalriMexViewModel) : (String) -> Unit {
    override operator fun invoke(p1: String) {
        target.onEdit(p1)
    }
}
