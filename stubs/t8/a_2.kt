/* Stands in for Jetpack WindowManager's Bounds (minified; the library is not in the build): a rectangle's edges, a() = toRect(). */
package t8

import android.graphics.Rect

data class a_2(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    constructor(rect: Rect) : this(rect.left, rect.top, rect.right, rect.bottom)

    fun a(): Rect = Rect(left, top, right, bottom)
}
