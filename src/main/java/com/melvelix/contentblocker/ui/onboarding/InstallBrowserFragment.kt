/*
 * Runs the onboarding step for installing a supported browser. It listens to three sources. The
 * view model's package event opens a store page, and its install-state event shows or cancels the
 * install dialog. A live data of installed browsers reports each package name back to the view
 * model. The dialog's buttons call into the view model, which decides whether setup completes. The
 * fragment keeps only the dialog reference, so that a later cancel state can close it.
 */
package com.melvelix.contentblocker.ui.onboarding

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.melvelix.contentblocker.InstalledBrowsersLiveData
import com.pelvitec.melvelix.fsb.R
import databinding.BrowserDialogBinding
import databinding.InstallBrowserFragmentBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import util.PackageUtils

class InstallBrowserFragment : Fragment() {

    private val viewModel by sharedViewModel<OnboardingViewModel>()
    private lateinit var binding: InstallBrowserFragmentBinding
    /**
     * Holds the last dialog built by showInstallDialog and is null until then, so a cancel state
     * that arrives before any show does nothing.
     */
    private var installDialog: AlertDialog? = null

    private fun openAppStore(packageName: String) {
        val context = context
        if(context != null) {
            PackageUtils.openStore(context, packageName)
        }
    }

    private fun handleInstallState(state: InstallBrowsersState?) {
        when(state) {
            InstallBrowsersState.SHOW_INSTALL_BROWSERS -> {
                showInstallDialog()
            }
            InstallBrowsersState.CANCEL_INSTALL_BROWSERS -> {
                // Reached when the view model recognises an installed browser, so the dialog
                // closes without the user pressing a button.
                installDialog?.cancel()
            }
            null -> {}
        }
    }

    private fun onBrowserInstalled(packageName: String) {
        viewModel.handleInstalledBrowser(packageName)
    }

    private fun showInstallDialog() {
        val dialogBinding = BrowserDialogBinding.bind(
            LayoutInflater.from(requireContext()).inflate(R.layout.onboarding_browser_dialog, null, false)
        )

        dialogBinding.viewModel = viewModel

        installDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.install_browser_dialog_title)
            .setNegativeButton(android.R.string.cancel, ::onInstallDialogCancel)
            .setPositiveButton(R.string.onboarding_skip_install, ::onSkipInstallClicked)
            .setView(dialogBinding.root)
            .create()

        installDialog?.show()
    }

    /**
     * Cancel only logs the event, and the user stays on this step.
     */
    private fun onInstallDialogCancel(dialog: DialogInterface, which: Int) {
        viewModel.cancelInstallDialog()
        dialog.dismiss()
    }

    /**
     * Skip completes setup in the view model, which also emits the resume event.
     */
    private fun onSkipInstallClicked(dialog: DialogInterface, which: Int) {
        viewModel.skipInstallDialog()
        dialog.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        viewModel.browserPackageEvent.observe(viewLifecycleOwner, Observer {
            openAppStore(it)
        })

        viewModel.installBrowsersStateEvent.observe(viewLifecycleOwner, Observer {
            handleInstallState(it)
        })

        // Each package name this emits goes to the view model, which decides whether it is a
        // supported browser.
        InstalledBrowsersLiveData(requireContext()).observe(
            viewLifecycleOwner,
            Observer<String>(::onBrowserInstalled)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.onboarding_browser_installation_fragment, container, false)
        return binding.root
    }
}
