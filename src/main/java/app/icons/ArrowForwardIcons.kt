package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.l_2

import app.iconsets.IconSet
import app.units.Dimension

/**
 * Holds one lazily built arrow icon shared by every caller.
 */
object ArrowForwardIcons {
    /**
     * Null until the first getArrowForward call; that call's result is returned from then on.
     */
    private var arrowForwardIcon: ImageVector? = null

    fun getArrowForward(owner: IconSet): ImageVector {
        arrowForwardIcon?.let { return it }
        // Path coordinates are in a 24x24 viewport, the same as the default size.
        val built = ImageVector.Builder(
            name = "AutoMirrored.Rounded.ArrowForward",
            defaultWidth = Dimension.of(24f),
            defaultHeight = Dimension.of(24f),
            viewportWidth = 24f,
            viewportHeight = 24f,
            autoMirror = true
        ).addPath(
            pathData = PathBuilder().apply {
                i(5f, 13f)
                f(11.17f)
                h(-4.88f, 4.88f)
                c(-0.39f, 0.39f, -0.39f, 1.03f, 0f, 1.42f)
                c(0.39f, 0.39f, 1.02f, 0.39f, 1.41f, 0f)
                h(6.59f, -6.59f)
                c(0.39f, -0.39f, 0.39f, -1.02f, 0f, -1.41f)
                h(-6.58f, -6.6f)
                c(-0.39f, -0.39f, -1.02f, -0.39f, -1.41f, 0f)
                c(-0.39f, 0.39f, -0.39f, 1.02f, 0f, 1.41f)
                g(16.17f, 11f)
                e(5f)
                c(-0.55f, 0f, -1f, 0.45f, -1f, 1f)
                l(0.45f, 1f, 1f, 1f)
                close()
            }.nodes,
            pathFillType = l_2.a(),
            name = "",
            fill = SolidColor(Color.Companion.a()),
            fillAlpha = 1f,
            stroke = null,
            strokeAlpha = 1f,
            strokeLineWidth = 1f,
            strokeLineCap = StrokeCap.Companion.a(),
            strokeLineJoin = StrokeJoin.Companion.a(),
            strokeLineMiter = 1f
        ).build()
        // Stored only after building, so a later call never sees a partly built icon.
        arrowForwardIcon = built
        return built
    }
}
