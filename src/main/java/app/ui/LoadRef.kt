/*
 * Exposes RulesViewModel.load as a no-argument UI callback.
 */
package app.ui

import app.ui.rules.RulesViewModel

internal class LoadRef(private val target: RulesViewModel) : () -> Unit {
    override operator fun invoke() {
        target.load()
    }
}
