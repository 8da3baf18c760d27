/*
 * Defines an Outlined.Sync extension on Icons that builds a 24 by 24 vector of two arcs, each
 * ending in an arrowhead. The vector is built on the first read and cached in _sync for later
 * reads.
 */
package icons

import androidx.compose.material.icons.Icons
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.Dp

// Built on first access and reused afterwards
private var _sync: ImageVector? = null

public val Icons.Outlined.Sync: ImageVector
    get() {
        // Returns the cached vector once it exists, so the paths are assembled only on the first
        // read.
        if (_sync != null) {
            return _sync!!
        }
        // The viewport is also 24 by 24 units, so one path unit maps to one dp; autoMirror false
        // keeps the icon unflipped in right-to-left layouts.
        val builderVarInner = ImageVector.Builder("Outlined.Sync", Dp(24.0f), Dp(24.0f),
                24.0f, 24.0f, autoMirror = false)
        val pathBuildersInner = PathBuilder()
        // First subpath is an arrowhead from (12,1) to (8,5); the relative step (4,4) lands at
        // (12,9), and the line up to (12,6) starts the arc.
        pathBuildersInner.moveTo(12.0f, 4.0f)
        pathBuildersInner.lineTo(12.0f, 1.0f)
        pathBuildersInner.lineTo(8.0f, 5.0f)
        pathBuildersInner.lineToRelative(4.0f, 4.0f)
        pathBuildersInner.lineTo(12.0f, 6.0f)
        // Arcs from (12,6) to (18,12), then to (17.3,14.8); the step of (1.46,1.46) reaches
        // (18.76,16.26), and the outer curve returns through (20,12) to (12,4).
        pathBuildersInner.curveToRelative(3.31f, 0.0f, 6.0f, 2.69f, 6.0f, 6.0f)
        pathBuildersInner.curveToRelative(0.0f, 1.01f, -0.25f, 1.97f, -0.7f, 2.8f)
        pathBuildersInner.lineToRelative(1.46f, 1.46f)
        pathBuildersInner.curveTo(19.54f, 15.03f, 20.0f, 13.57f, 20.0f, 12.0f)
        pathBuildersInner.curveToRelative(0.0f, -4.42f, -3.58f, -8.0f, -8.0f, -8.0f)
        pathBuildersInner.close()
        // Second subpath mirrors the first: it arcs from (12,18) to (6,12) and (6.7,9.2), steps to
        // (5.24,7.74), and curves out through (4,12) to (12,20).
        pathBuildersInner.moveTo(12.0f, 18.0f)
        pathBuildersInner.curveToRelative(-3.31f, 0.0f, -6.0f, -2.69f, -6.0f, -6.0f)
        pathBuildersInner.curveToRelative(0.0f, -1.01f, 0.25f, -1.97f, 0.7f, -2.8f)
        pathBuildersInner.lineTo(5.24f, 7.74f)
        pathBuildersInner.curveTo(4.46f, 8.97f, 4.0f, 10.43f, 4.0f, 12.0f)
        pathBuildersInner.curveToRelative(0.0f, 4.42f, 3.58f, 8.0f, 8.0f, 8.0f)
        // Arrowhead runs (12,23), (16,19), (12,15), then back up to (12,18).
        pathBuildersInner.verticalLineToRelative(3.0f)
        pathBuildersInner.lineToRelative(4.0f, -4.0f)
        pathBuildersInner.lineToRelative(-4.0f, -4.0f)
        pathBuildersInner.verticalLineToRelative(3.0f)
        pathBuildersInner.close()
        // Both subpaths are filled in solid black and have no stroke, so the stroke width, cap,
        // join and miter settings draw nothing.
        val btNode = builderVarInner.addPath(pathBuildersInner.nodes,
                pathFillType = DefaultFillType, name = "", fill = SolidColor(Color.Black), fillAlpha = 1.0f,
                stroke = null, strokeAlpha = 1.0f, strokeLineWidth = 1.0f, strokeLineCap =
                StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter, strokeLineMiter
                = 1.0f)
        val vectorFinalInner = btNode.build()

        // Caches the vector so that later reads take the early return.
        _sync = vectorFinalInner
        return vectorFinalInner
    }
