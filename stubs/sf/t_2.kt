/* Stands in for Kotlin's collection functions (CollectionsKt) under a minified name. */
package sf

object t_2 {
    @JvmStatic fun <T> r0(list: List<T>): T? = list.lastOrNull()
    @JvmStatic fun <T> e0(items: Iterable<T>): String = items.joinToString()
    @JvmStatic fun <T> Y(items: Iterable<T>): List<T> = items.distinct()
}
