/*
 * Builds the onboarding activity's view tree by hand and keeps it with its pager, which is looked
 * up once when the binding is constructed.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.pelvitec.melvelix.fsb.R

/** Binding of layout activity_onboarding. */
class ActivityOnboardingBinding(val root: View) {
    val pager: ViewPager2 = root.findViewById(R.id.pager)

    companion object {
        // With no parent and attach false, the root comes back unattached, ready to be set as
        // content.
        fun inflate(inflater: LayoutInflater) = ActivityOnboardingBinding(inflater.inflate(R.layout.activity_onboarding, null, false))
    }
}
