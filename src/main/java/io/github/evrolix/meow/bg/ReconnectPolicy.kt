/*
 * Decides what to do with the tunnel after a configuration save, using only the VPN state and two
 * ActiveConfig snapshots, with no side effects.
 */
package io.github.evrolix.meow.bg

/**
 * Pure decision: given the current VPN state, the snapshot taken when the
 * running config was last applied, and a producer for what the newly-saved
 * config would yield, decide whether to restart the tunnel, defer until
 * the state settles, or do nothing.
 *
 * The producer is only evaluated in the `Connected` state.
 */
object ReconnectPolicy {
    enum class ReconnectAction { Restart, Defer, Ignore }

    fun isChanged(old: ActiveConfig?, new: ActiveConfig?): Boolean =
        when {
            // A null selection never counts as a change; a null active snapshot with any selected
            // one does, as do a differing id or YAML.
            new == null -> false // no selected profile
            else -> new != old
        }

    fun decide(
        state: VpnServiceState.State,
        active: ActiveConfig?,
        selected: () -> ActiveConfig?,
    ): ReconnectAction = when (state) {
        VpnServiceState.State.Connected -> when {
            isChanged(active, selected()) -> ReconnectAction.Restart
            else -> ReconnectAction.Ignore
        }

        VpnServiceState.State.Connecting -> ReconnectAction.Defer

        else -> ReconnectAction.Ignore
    }
}
