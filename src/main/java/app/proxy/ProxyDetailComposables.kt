/*
 * Holds a composable RowScope lambda that shows the proxy detail action label as Text, created
 * once with the object and shared by every caller.
 */
package app.proxy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.R

/**
 * Composable lambda bodies for ProxyDetailScreen.
 */
object ProxyDetailComposables {
    val detailButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.proxy_detail_action))
    }
}
