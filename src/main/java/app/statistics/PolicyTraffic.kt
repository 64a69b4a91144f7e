package app.statistics

import app.vpn.client.ByteTotals

/** Traffic totals attributed to one policy. */
data class PolicyTraffic(val name: String, val totals: ByteTotals)
