/*
 * Stands in for the minified name of androidx.core.content.ContextCompat: k = registerReceiver.
 */
package w5

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

object a_2 {
    fun k(context: Context, receiver: BroadcastReceiver?, filter: IntentFilter, flags: Int) =
        ContextCompat.registerReceiver(context, receiver, filter, flags)
}
