/*
 * Exposes PerAppViewModel.onModeChange as a one-argument function, so a mode selector can pass the
 * chosen PerAppMode straight through.
 */
package app.ui

import app.repo.ProxyMode as PerAppMode
import kotlin.Function1
import perappui.PerAppViewModel

internal class ModeChangeAction(private val receiver: PerAppViewModel) : Function1<PerAppMode, Unit> {
    override fun invoke(mode: PerAppMode) {
        modeChange(mode)
    }

    private fun modeChange(mode: PerAppMode) {
        receiver.onModeChange(mode)
    }

}
