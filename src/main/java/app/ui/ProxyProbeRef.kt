/*
 * Exposes ProxyDetailViewModel.test as a (Probe) -> Unit callback for the UI.
 */
package app.ui

import app.proxy.Probe
import app.proxy.ProxyDetailViewModel

internal class ProxyProbeRef(private val target: ProxyDetailViewModel) : (Probe) -> Unit {
    override operator fun invoke(probe: Probe) {
        target.test(probe)
    }
}
