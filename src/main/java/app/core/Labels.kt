/*
 * The string ids of the logbook event labels, one per event kind.
 */
package app.core

import io.github.evrolix.meow.R

/**
 * Each value is a string resource id, an Int, not the text itself. A caller resolves it with
 * stringResource or Context.getString when the label is shown, so the text follows the current
 * locale. The entries are grouped by subject: engine, config, subscription and providers, geodata,
 * dialer proxy, network, listener and logbook.
 */
object Labels {
    val LABEL_ENGINE_START: Int = R.string.label_engine_start
    val LABEL_ENGINE_STOP: Int = R.string.label_engine_stop
    val LABEL_ENGINE_UNCLEAN_EXIT: Int = R.string.label_engine_unclean_exit
    val LABEL_CONFIG_RELOAD: Int = R.string.label_config_reload
    val LABEL_CONFIG_CHANGE: Int = R.string.label_config_change
    val LABEL_SUBSCRIPTION_UPDATE: Int = R.string.label_subscription_update
    val LABEL_PROXY_PROVIDER_UPDATE: Int = R.string.label_proxy_provider_update
    val LABEL_RULE_PROVIDER_UPDATE: Int = R.string.label_rule_provider_update
    val LABEL_GEODATA_UPDATE: Int = R.string.label_geodata_update
    val LABEL_DIALER_PROXY_SWITCH: Int = R.string.label_dialer_proxy_switch
    val LABEL_DIALER_PROXY_CHECK: Int = R.string.label_dialer_proxy_check
    val LABEL_NETWORK_INTERFACE: Int = R.string.label_network_interface
    val LABEL_NETWORK_CHANGE: Int = R.string.label_network_change
    val LABEL_LISTENER_START: Int = R.string.label_listener_start
    val LABEL_LOGBOOK_CLEARED: Int = R.string.label_logbook_cleared
    val LABEL_LOGBOOK_RESET: Int = R.string.label_logbook_reset
}
