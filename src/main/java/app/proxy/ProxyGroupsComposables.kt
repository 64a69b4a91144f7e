/*
 * Holds two composable lambdas for the proxy groups screen: a plain one showing the groups label
 * and a RowScope one showing the action label, each created once and shared.
 */
package app.proxy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.R

/**
 * Composable lambda bodies for ProxyGroupsScreen.
 */
object ProxyGroupsComposables {
    val groupsScreenLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.proxy_groups_label))
    }
    val groupsButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.proxy_groups_action))
    }
}
