/*
 * Holds a window's bounds together with its density and gives the pair value semantics. The public
 * constructor wraps a Rect in Bounds, and the bounds getter calls toRect() on that wrapper on every read,
 * so equals, hashCode and toString work on the wrapped value.
 */
package window

import android.graphics.Rect
import androidx.window.core.Bounds

/**
 * Window state class that reports the metrics of a window.
 *
 * @property bounds the current bounds of the window
 * @property density the density of the current window
 */
public class WindowMetrics internal constructor(private val _bounds: Bounds, private val density: Float) {

    public constructor(bounds: Rect, density: Float) : this(Bounds(bounds), density)

    public val bounds: Rect
        get() = _bounds.toRect()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WindowMetrics) return false

        if (_bounds != other._bounds) return false
        if (density != other.density) return false

        return true
    }

    /**
     * Mixes the same two fields that equals compares, using the multiplier 31.
     */
    override fun hashCode(): Int {
        var result = _bounds.hashCode()
        result = 31 * result + density.hashCode()
        return result
    }

    override fun toString(): String {
        return "WindowMetrics(_bounds=${_bounds}, density=${density})"
    }
}
