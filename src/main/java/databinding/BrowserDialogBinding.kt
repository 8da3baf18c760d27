/*
 * Wires the three browser rows of the dialog at construction; each click passes a fixed package
 * name to the view model.
 */
package databinding

import android.view.View
import com.melvelix.contentblocker.ui.onboarding.OnboardingViewModel
import com.pelvitec.melvelix.fsb.R

/** Binding of layout onboarding_browser_dialog: each browser row hands its package to [viewModel]. */
class BrowserDialogBinding(val root: View) {
    /**
     * Listeners read viewModel at click time, so it may be set after construction; while it is
     * null, clicks do nothing.
     */
    var viewModel: OnboardingViewModel? = null

    init {
        root.findViewById<View>(R.id.samsungBrowser).setOnClickListener { viewModel?.selectBrowser("com.sec.android.app.sbrowser") }
        root.findViewById<View>(R.id.yandexBrowser).setOnClickListener { viewModel?.selectBrowser("com.yandex.browser") }
        root.findViewById<View>(R.id.melvelixBrowser).setOnClickListener { viewModel?.selectBrowser("com.pelvitec.melvelix") }
    }

    companion object {
        fun bind(view: View) = BrowserDialogBinding(view)
    }
}
