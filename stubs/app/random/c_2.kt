/* Stands in for kotlin.random.Random under a minified name: x = the default generator, d = nextInt(until). */
package app.random

import kotlin.random.Random

open class c_2(private val random: Random) {
    fun d(until: Int): Int = random.nextInt(until)

    companion object {
        @JvmField
        val x = c_2(Random.Default)
    }
}
