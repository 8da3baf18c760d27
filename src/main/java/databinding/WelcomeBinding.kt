/*
 * Wraps onboarding_welcome: privacyDescription is looked up once, and the Continue listener set at
 * construction reads fragment, vm and the checkbox only when clicked.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.melvelix.contentblocker.ui.onboarding.OnboardingViewModel
import com.melvelix.contentblocker.ui.onboarding.WelcomeFragment
import com.pelvitec.melvelix.fsb.R

/** Binding of layout onboarding_welcome: Continue hands the consent box to [vm]. */
internal class WelcomeBinding(val root: View) {
    val privacyDescription: TextView = root.findViewById(R.id.privacyDescription)
    var lifecycleOwner: LifecycleOwner? = null
    var vm: OnboardingViewModel? = null
    var fragment: WelcomeFragment? = null

    init {
        root.findViewById<View>(R.id.welcomeContinue).setOnClickListener {
            // A null fragment counts as the blocker off, since null == true is false; the event
            // collection box is read afresh on each click, and a null vm ignores the click.
            vm?.navigateAfterSetup(fragment?.isContentBlockerEnabled == true, root.findViewById<CheckBox>(R.id.eventCollection).isChecked)
        }
    }

    companion object {
        /**
         * parent and attachToParent are passed unchanged to LayoutInflater.inflate.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            WelcomeBinding(inflater.inflate(R.layout.onboarding_welcome, parent, attachToParent))
    }
}
