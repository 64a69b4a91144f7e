/*
 * A two-argument callback forwarding an id and a name unchanged to the view model's duplicate
 * method.
 */
package app.ui

import app.subscribe.SubscribeViewModel

internal class DuplicateRef(private val viewModel: SubscribeViewModel) : Function2<Long, String, Unit> {
    override fun invoke(id: Long, name: String): Unit {
        duplicateItem(id, name)
    }

    fun duplicateItem(id: Long, name: String): Unit {
        viewModel.duplicate(id, name)
    }
}
