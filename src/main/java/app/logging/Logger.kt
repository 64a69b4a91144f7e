package app.logging

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's logger. Messages go to every planted [Tree]; nothing is logged until one is planted
 * (App plants a [DebugTree]). Messages are format strings, filled from args when args are given.
 * The level names read by the files (warn/warning, e/error/logError, d/debug, i/info) are the same
 * calls; [instance] and [log] give the logger itself, for callers that reach it through them.
 */
object Logger {
    /** Receives every message at or above Log.VERBOSE. */
    abstract class Tree {
        abstract fun log(priority: Int, tag: String, message: String, t: Throwable?)
    }

    /** Writes to logcat under the tag "meow", with the throwable's stack trace. */
    open class DebugTree : Tree() {
        override fun log(priority: Int, tag: String, message: String, t: Throwable?) {
            Log.println(priority, tag, if (t == null) message else message + '\n' + Log.getStackTraceString(t))
        }
    }

    private const val TAG = "meow"
    private val trees = CopyOnWriteArrayList<Tree>()

    val instance: Logger get() = this
    val log: Logger get() = this

    fun plant(tree: Tree) {
        trees += tree
    }

    fun uproot(tree: Tree) {
        trees -= tree
    }

    private fun emit(priority: Int, t: Throwable?, message: String?, args: Array<out Any?>) {
        if (trees.isEmpty()) return
        val text = when {
            message.isNullOrEmpty() -> t?.toString() ?: ""
            args.isEmpty() -> message
            else -> message.format(*args)
        }
        for (tree in trees) tree.log(priority, TAG, text, t)
    }

    fun v(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.VERBOSE, t, message, args)
    fun d(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.DEBUG, t, message, args)
    fun i(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.INFO, t, message, args)
    fun w(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.WARN, t, message, args)
    fun e(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.ERROR, t, message, args)

    fun debug(t: Throwable?, message: String?, vararg args: Any?) = d(t, message, *args)
    fun info(message: String, vararg args: Any?) = i(null, message, *args)
    fun warn(t: Throwable?, message: String?, vararg args: Any?) = w(t, message, *args)
    fun warning(t: Throwable?, message: String?, vararg args: Any?) = w(t, message, *args)
    fun error(t: Throwable?, message: String? = null, vararg args: Any?) = e(t, message, *args)
    fun logError(t: Throwable?, message: String?, vararg args: Any?) = e(t, message, *args)
}
