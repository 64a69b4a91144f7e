/*
 * Stands in for the Timber logging facade under its minified name (a_2, with `a` its Forest):
 * hands each call on to app.logging.Logger. o = a warning, b = a debug message.
 */
package ej

import app.logging.Logger

class a_2 private constructor() {
    fun o(t: Throwable?, message: String?, vararg args: Any?) = Logger.warn(t, message, *args)
    fun b(t: Throwable?, message: String?, vararg args: Any?) = Logger.debug(t, message, *args)

    companion object {
        @JvmField
        val a = a_2()
    }
}
