// Stand-in for androidx.databinding's runtime DataBindingUtil (not served): inflates the layout and
// hands its root to the binding class that the root's android:tag names.
package androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    @JvmStatic
    fun <T> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T {
        val root = inflater.inflate(layoutId, parent, false)
        if (attachToParent) parent!!.addView(root)
        @Suppress("UNCHECKED_CAST")
        return Class.forName(root.tag as String).getConstructor(View::class.java).newInstance(root) as T
    }
}
