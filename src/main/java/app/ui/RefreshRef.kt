/*
 * A callback taking an id that forwards it, through refreshItem, to the view model's refresh
 * method.
 */
package app.ui

import app.subscribe.SubscribeViewModel

internal class RefreshRef(private val viewModel: SubscribeViewModel) : Function1<Long, Unit> {
    override fun invoke(id: Long): Unit {
        refreshItem(id)
    }

    fun refreshItem(id: Long): Unit {
        viewModel.refresh(id)
    }
}
