package databinding

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.melvelix.contentblocker.ui.onboarding.OnboardingViewModel
import com.pelvitec.melvelix.fsb.R

/** Binding of layout onboarding_browser_installation_fragment: its button asks [viewModel] for the install dialog. */
class InstallBrowserFragmentBinding(val root: View) {
    var lifecycleOwner: LifecycleOwner? = null
    var viewModel: OnboardingViewModel? = null

    init {
        root.findViewById<View>(R.id.installBrowser).setOnClickListener { viewModel?.showInstallDialog() }
    }
}
