/*
 * Hosts the settings screen: the activity sets up its toolbar and places a preference fragment,
 * and the fragment turns preference taps into view model calls. Taps on the privacy, terms and
 * licenses entries go to SettingsViewModel. It answers through LiveData that the fragment observes
 * to open a URL chooser, open the licenses screen or restart the process. The usage-data checkbox
 * is read from DnsPreferences when the preferences are built, and each change is passed to the
 * view model.
 */
package com.melvelix.contentblocker.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.melvelix.contentblocker.ui.licenses.LicensesActivity
import com.jakewharton.processphoenix.ProcessPhoenix
import com.pelvitec.melvelix.fsb.R
import base.BaseActivity
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import preferences.DnsPreferences

internal class SettingsActivity : BaseActivity() {
    override fun getLayoutId(): Int =
        R.layout.settings_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(findViewById(R.id.toolbar), getString(R.string.settings), true)

        // On recreation the fragment manager restores the existing fragment, so adding it only
        // when there is no saved state avoids a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        }
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {

        private val settingsViewModel: SettingsViewModel by viewModel()

        private val analyticsSettings: DnsPreferences by inject()

        /**
         * Takes a string resource id, not a URL, and shows a chooser instead of going straight to
         * the default handler.
         */
        private fun openUrlChooser(url: Int) {
            startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_VIEW, Uri.parse(getString(url))),
                    "Open with"
                )
            )
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // These observers are tied to the view lifecycle, so they stop when the view is
            // destroyed and are added again for the next view.
            settingsViewModel.openUrl.observe(viewLifecycleOwner) {
                openUrlChooser(it)
            }

            settingsViewModel.openLicenses.observe(viewLifecycleOwner) {
                startActivity(Intent(context, LicensesActivity::class.java))
            }

            // Restarts the app process and reopens the settings screen.
            settingsViewModel.onRestart.observe(viewLifecycleOwner) {
                val mStartActivity = Intent(context, SettingsActivity::class.java)
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ProcessPhoenix.triggerRebirth(context, mStartActivity)
            }
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_preferences, rootKey)

            // Returning true marks the click as handled.
            findPreference<Preference>("privacy_policy")?.setOnPreferenceClickListener {
                settingsViewModel.openPrivacyPolicy()
                return@setOnPreferenceClickListener true
            }

            findPreference<Preference>("terms_of_service")?.setOnPreferenceClickListener {
                settingsViewModel.openTermsOfService()
                return@setOnPreferenceClickListener true
            }

            findPreference<Preference>("open_source_licenses")?.setOnPreferenceClickListener {
                settingsViewModel.openLicenses()
                return@setOnPreferenceClickListener true
            }

            findPreference<CheckBoxPreference?>("send_usage_data")?.apply {
                // The box is set from the stored setting each time the preferences are built.
                isChecked = analyticsSettings.shouldCollectAnalytics()
                setOnPreferenceChangeListener { _, newValue ->
                    settingsViewModel.setShouldCollectAnalytics(newValue as Boolean)
                    return@setOnPreferenceChangeListener true
                }
            }
        }
    }
}
