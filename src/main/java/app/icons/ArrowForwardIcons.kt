/*
 * Builds a 24 by 24, auto-mirrored, rounded forward-arrow ImageVector filled solid black, and
 * caches it in a private field. The first call to getArrowForward builds the path and stores it,
 * and later calls return that same instance.
 */
package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.material.icons.Icons
import androidx.compose.ui.unit.Dp

object ArrowForwardIcons {
    private var arrowForwardIcon: ImageVector? = null

    fun getArrowForward(owner: Icons.AutoMirrored.Rounded): ImageVector {
        arrowForwardIcon?.let { return it }
        val built = ImageVector.Builder(
            name = "AutoMirrored.Rounded.ArrowForward",
            defaultWidth = Dp(24f),
            defaultHeight = Dp(24f),
            viewportWidth = 24f,
            viewportHeight = 24f,
            autoMirror = true
        ).addPath(
            pathData = PathBuilder().apply {
                // The outline starts at the shaft's lower-left point (5, 13), runs right to
                // (16.17, 13), then follows the lower barb to (11.29, 17.88).
                moveTo(5f, 13f)
                horizontalLineToRelative(11.17f)
                lineToRelative(-4.88f, 4.88f)
                curveToRelative(-0.39f, 0.39f, -0.39f, 1.03f, 0f, 1.42f)
                curveToRelative(0.39f, 0.39f, 1.02f, 0.39f, 1.41f, 0f)
                // This climbs to the tip, and the next curve rounds it between (19.29, 12.71) and
                // (19.29, 11.30), centred on y = 12.
                lineToRelative(6.59f, -6.59f)
                curveToRelative(0.39f, -0.39f, 0.39f, -1.02f, 0f, -1.41f)
                lineToRelative(-6.58f, -6.6f)
                curveToRelative(-0.39f, -0.39f, -1.02f, -0.39f, -1.41f, 0f)
                curveToRelative(-0.39f, 0.39f, -0.39f, 1.02f, 0f, 1.41f)
                // After the upper barb, this returns to the shaft's top edge at y = 11, two units
                // above its bottom edge.
                lineTo(16.17f, 11f)
                horizontalLineTo(5f)
                // These two curves form the rounded tail, passing through (4, 12) back to the
                // start before close().
                curveToRelative(-0.55f, 0f, -1f, 0.45f, -1f, 1f)
                reflectiveCurveToRelative(0.45f, 1f, 1f, 1f)
                close()
            }.nodes,
            pathFillType = DefaultFillType,
            name = "",
            fill = SolidColor(Color.Black),
            fillAlpha = 1f,
            stroke = null,
            strokeAlpha = 1f,
            strokeLineWidth = 1f,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 1f
        ).build()
        arrowForwardIcon = built
        return built
    }
}
