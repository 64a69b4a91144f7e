/*
 * Immutable snapshot of one proxy node with its delay state and whether it is selected.
 */
package app.proxy

data class ProxyNodeUi(
    val name: String,
    val type: String,
    val delay: DelayState,
    val selected: Boolean,
)
