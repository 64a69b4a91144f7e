/*
 * The string ids the connections screen's prebuilt title, menu and dialog lambdas show.
 */
package app.core

import io.github.evrolix.meow.R

object Strings {
    @JvmField val connectionsTitle: Int = R.string.connections_title
    @JvmField val moreOptions: Int = R.string.more_options
    @JvmField val closeAll: Int = R.string.close_all
    @JvmField val closeAllMessage: Int = R.string.close_all_message
    @JvmField val clearHistoryMessage: Int = R.string.clear_history_message
    @JvmField val clearHistory: Int = R.string.clear_history
    @JvmField val dismiss: Int = R.string.dismiss
}
