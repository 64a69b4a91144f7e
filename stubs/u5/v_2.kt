/*
 * Stands in for the minified name of androidx.core.app.ServiceCompat: a = startForeground.
 */
package u5

import android.app.Notification
import android.app.Service
import androidx.core.app.ServiceCompat

object v_2 {
    fun a(service: Service, id: Int, notification: Notification, type: Int) =
        ServiceCompat.startForeground(service, id, notification, type)
}
