/* Stands in for Material 3 MaterialTheme under a minified name: a = the object, b = its stability flags. */
package w2

import androidx.compose.material3.MaterialTheme

object r2_2 {
    @JvmField val a: MaterialTheme = MaterialTheme
    const val b: Int = 0
}
