/*
 * Window bounds and density compared by value. The Rect constructor wraps its argument in
 * WindowBounds, and each read of bounds converts back to a new Rect.
 */
package window

import android.graphics.Rect
import geometry.WindowBounds

class WindowMetrics(
    private val _bounds: WindowBounds,
    private val density: Float,
) {
    constructor(bounds: Rect, density: Float) : this(WindowBounds(bounds), density)
    public val bounds: Rect
        get() = _bounds.toRect()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as WindowMetrics
        if (_bounds != other._bounds) return false
        return density == other.density
    }

    override fun hashCode(): Int {
        // Uses the same two fields as equals; for example, a bounds hash of 2 and a density hash
        // of 5 give 2*31+5 = 67.
        return _bounds.hashCode() * 31 + density.hashCode()
    }

    override fun toString(): String {
        return "WindowMetrics(_bounds=$_bounds, density=$density)"
    }
}
