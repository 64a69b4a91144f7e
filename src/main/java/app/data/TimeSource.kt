/*
 * The wall clock, as one shared source the ViewModels are given.
 */
package app.data

class TimeSource private constructor() {
    fun now(): Long = System.currentTimeMillis()

    companion object {
        private val instance = TimeSource()

        fun get(): TimeSource = instance
    }
}
