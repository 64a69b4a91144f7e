/*
 * Exposes RulesViewModel.onQueryChange as a (String) -> Unit callback for the UI.
 */
package app.ui

import app.ui.rules.RulesViewModel

internal class RulesQueryChangeRef(private val target: RulesViewModel) : (String) -> Unit {
    override operator fun invoke(query: String) {
        target.onQueryChange(query)
    }
}
