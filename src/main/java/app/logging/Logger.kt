package app.logging

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's logger. Messages go to every planted [Tree]; nothing is logged until one is planted
 * (App plants a [DebugTree]). Messages are format strings, filled from args when args are given.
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

    fun debug(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.DEBUG, t, message, args)
    fun info(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.INFO, t, message, args)
    fun info(message: String, vararg args: Any?) = emit(Log.INFO, null, message, args)
    fun warn(t: Throwable?, message: String?, vararg args: Any?) = emit(Log.WARN, t, message, args)
    fun error(t: Throwable?, message: String? = null, vararg args: Any?) = emit(Log.ERROR, t, message, args)
}
