/*
 * Adapts SubscribeViewModel.delete to a one-argument function that takes the profile id, for use
 * as a UI callback.
 */
package app.ui

import app.subscribe.SubscribeViewModel
import kotlin.Function1

internal class DeleteProfileAction(private val receiver: SubscribeViewModel) : Function1<Long, Unit> {
    override fun invoke(id: Long) {
        delete(id)
    }

    private fun delete(id: Long) {
        receiver.delete(id)
    }

}
