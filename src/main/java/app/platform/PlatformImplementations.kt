package app.platform

import app.random.AbstractRandom
import app.random.ThreadLocalRandomSource

/** Platform services for the library-like code; the default random generator is per thread. */
object PlatformImplementations {
    fun defaultRandom(): AbstractRandom = ThreadLocalRandomSource()
}
