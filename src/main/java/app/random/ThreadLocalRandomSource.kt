/*
 * Supplies the base class with the Random that randomHolder returns on every access.
 */
package app.random

import java.util.Random

/**
 * Random source whose [Random] instance comes from [randomHolder].
 */
class ThreadLocalRandomSource : RandomSourceBase() {

    private val randomHolder = RandomHolder()

    override val random: Random
        get() {
            return randomHolder.get()
        }

}
