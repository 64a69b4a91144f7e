/*
 * Passes query text to DnsViewModel.onQueryChange, wrapped as a one-argument function that UI
 * callbacks can hold.
 */
package app.ui

import app.dns.DnsViewModel
import kotlin.Function1

internal class ProxyQueryChangeAction(private val receiver: DnsViewModel) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        proxyQueryChange(p1)
    }

    private fun proxyQueryChange(p0: String) {
        receiver.onQueryChange(p0)
    }

}
