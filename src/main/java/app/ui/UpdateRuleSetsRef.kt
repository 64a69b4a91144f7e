/*
 * A no-argument callback that asks the view model to update rule sets each time it runs.
 */
package app.ui

import app.subscribe.SubscribeViewModel

internal class UpdateRuleSetsRef(private val viewModel: SubscribeViewModel) : Function0<Unit> {
    override fun invoke(): Unit {
        updateRuleSets()
    }

    fun updateRuleSets(): Unit {
        viewModel.updateRuleSets()
    }
}
