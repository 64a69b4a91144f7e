/*
 * A one-argument callback that passes the given id to the view model's select on each call.
 */
package app.ui

import app.subscribe.SubscribeViewModel

internal class SelectIdRef(private val viewModel: SubscribeViewModel) : Function1<Long, Unit> {
    override fun invoke(id: Long): Unit {
        selectValue(id)
    }

    fun selectValue(id: Long): Unit {
        viewModel.select(id)
    }
}
