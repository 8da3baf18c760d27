/*
 * Shows the onboarding step where the user picks a browser to enable, binding its layout to the
 * activity-scoped onboarding view model. onCreateView inflates the binding, which must happen
 * before onViewCreated sets its lifecycle owner and view model. The view model's browser-chooser
 * event then triggers the chooser launch.
 */
package com.melvelix.contentblocker.ui.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.melvelix.contentblocker.BrowserChooserReceiver
import com.pelvitec.melvelix.fsb.R
import databinding.EnableBrowserFragmentBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import util.PackageUtils

class EnableBrowserFragment : Fragment() {

    /**
     * Koin's sharedViewModel resolves the activity's instance, so state set here is also seen by
     * the other onboarding fragments.
     */
    private val viewModel by sharedViewModel<OnboardingViewModel>()
    private lateinit var binding: EnableBrowserFragmentBinding

    private fun onBrowserChooserRequested() {
        launchBrowserChooser()
    }

    private fun launchBrowserChooser() {
        val context = context
        // Context is null when the fragment is detached, and the launch is then skipped.
        if(context != null) {
            PackageUtils.startChooser(context, null, Intent(context, BrowserChooserReceiver::class.java))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel

        viewModel.browserChooserEvent.observe(viewLifecycleOwner, Observer {
            onBrowserChooserRequested()
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.onboarding_enable_browser_fragment, container, false)
        return binding.root
    }
}
