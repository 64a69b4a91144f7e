/*
 * Exposes ProxyDetailViewModel.test as a (ProxyProbe) -> Unit callback for the UI.
 */
package app.ui

import app.proxy.ProxyProbe
import app.proxy.ProxyDetailViewModel

internal class ProxyProbeRef(private val target: ProxyDetailViewModel) : (ProxyProbe) -> Unit {
    override operator fun invoke(p1: ProxyProbe) {
        target.test(p1)
    }
}
