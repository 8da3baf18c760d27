/*
 * Default calculator that passes each request to the MetricsHelper singleton together with its
 * DensityHelper, which is the shared DensityHelper instance unless one is supplied.
 */
package window

import android.content.Context
import androidx.core.view.y1_2
import util.DensityHelper
import util.MetricsHelper

internal class WindowMetricsCalculatorImpl(
    private val densityCompatHelper: DensityHelper = DensityHelper.getInstance(),
) : WindowMetricsCalculator {
    private val supportedTypes: ArrayList<Int>

    override fun computeWindowMetrics(context: Context): WindowMetrics {
        return MetricsHelper.getInstance().computeWindowMetrics(context, densityCompatHelper)
    }

    /**
     * Stores eight Int values read from y1_2.p_2 in supportedTypes once per instance.
     */
    init {
        val types: ArrayList<Int> =
            arrayListOf(y1_2.p_2.g(), y1_2.p_2.f(), y1_2.p_2.a(), y1_2.p_2.c(), y1_2.p_2.i(), y1_2.p_2.e(), y1_2.p_2.j(), y1_2.p_2.b())
        supportedTypes = types
    }
}
