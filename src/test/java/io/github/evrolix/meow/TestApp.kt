package io.github.evrolix.meow

import androidx.startup.InitializationProvider
import org.robolectric.Robolectric

/**
 * Robolectric's stand-in for [App] (it takes a class named Test + the application's name): it first
 * does what Android does before Application.onCreate and Robolectric doesn't, creating the manifest's
 * content providers (androidx.startup, which initializes WorkManager), then runs the app's own onCreate,
 * and makes the VPN service ready to be bound ([Host]).
 */
class TestApp : App() {
    override fun onCreate() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$packageName.androidx-startup")
        super.onCreate()
        Host.attach(this)
    }
}
