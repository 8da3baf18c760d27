package request

import android.content.Context

object ConfigRequestBuilder {
    /** The config request's path, relative to the config API's base URL. */
    fun build(context: Context): String = "config?app=${context.packageName}"
}
