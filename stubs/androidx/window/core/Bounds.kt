/*
 * Stands in for Jetpack WindowManager's Bounds (internal in the library, which is not in the
 * build): a rectangle's edges, toRect() giving them back as a Rect.
 */
package androidx.window.core

import android.graphics.Rect

data class Bounds(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    constructor(rect: Rect) : this(rect.left, rect.top, rect.right, rect.bottom)

    fun toRect(): Rect = Rect(left, top, right, bottom)
}
