/*
 * Passes query text to DnsViewModel.onQueryChange, wrapped as a one-argument function that UI
 * callbacks can hold.
 */
package app.ui

import app.dns.DnsViewModel
import kotlin.Function1

internal class DnsQueryChangeAction(private val receiver: DnsViewModel) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        dnsQueryChange(p1)
    }

    private fun dnsQueryChange(p0: String) {
        receiver.onQueryChange(p0)
    }

}
