package blocker

import android.content.Context
import model.Filter
import util.FilterUtils

object ContentBlockerUtils {
    /** Rewrites the rules file from the filters' states and tells the browser. */
    fun updateFilters(context: Context, filters: List<Filter>) {
        FilterUtils.update(context, filters)
        FilterUtils.notifyChanged(context)
    }
}
