package io.github.evrolix.meow

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import io.github.evrolix.meow.bg.VpnService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The host's part of running the app's VPN service, which Android does and Robolectric leaves to the
 * test: the service is created when the app binds to it and hands the binder over, and the start
 * commands the app sends (startForegroundService) reach it when [pump] runs.
 */
object Host {
    private var vpn: ServiceController<VpnService>? = null
    private var startId = 0

    fun attach(app: Application) {
        val controller = Robolectric.buildService(VpnService::class.java).create()
        vpn = controller
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VpnService::class.java),
            controller.get().onBind(Intent(app, VpnService::class.java)),
        )
    }

    /** Delivers the start commands sent since the last call; Robolectric lists the app's binds among them too. */
    fun pump(app: Application) {
        val controller = vpn ?: return
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className == VpnService::class.java.name && intent.action != "com.example.meow.SERVICE") {
                controller.withIntent(intent).startCommand(0, ++startId)
            }
        }
    }
}
