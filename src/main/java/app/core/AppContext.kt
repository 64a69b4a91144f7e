/*
 * Keeps the Application given to init as context, which throws if read before init; dao repeats
 * the PrivateDatabase lookup on every read.
 */
package app.core

import android.app.Application
import android.content.Context
import app.database.ClashProfileDao
import io.github.evrolix.meow.database.PrivateDatabase

object AppContext {
    lateinit var app: Application

    val context: Context
        get() = app

    val dao: ClashProfileDao
        get() = PrivateDatabase.getInstance().profileDao()

    fun init(app: Application) {
        this.app = app
    }
}
