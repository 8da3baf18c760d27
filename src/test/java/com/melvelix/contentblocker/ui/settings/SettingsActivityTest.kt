/*
 * Builds SettingsActivity with usage-data collection already switched on, both in the
 * DnsPreferences from Koin and in Firebase Analytics. It then clicks each preference by key in the
 * PreferenceFragmentCompat hosted at R.id.settings and checks the intent each one starts.
 * Unticking send_usage_data must save false, turn off Firebase collection, and start
 * ProcessPhoenix's activity with a single restart intent that reopens settings.
 */
package com.melvelix.contentblocker.ui.settings

import android.content.Intent
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.melvelix.dns.app
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.jakewharton.processphoenix.PhoenixActivity
import com.melvelix.contentblocker.ui.licenses.LicensesActivity
import com.melvelix.contentblocker.ui.nextStarted
import com.melvelix.contentblocker.ui.target
import com.pelvitec.melvelix.fsb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import preferences.DnsPreferences

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * Stops Koin after the test so the next test begins without a running global context.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun linksLicensesAndTheUsageDataBoxThatSavesAndRestarts() {
        // The checks at the end read this same DnsPreferences instance from the global Koin
        // context.
        val preferences = GlobalContext.get().get<DnsPreferences>()
        // Both stores are set to on before the screen is built, so the box starts ticked (checked
        // below) and the click has a change to make.
        preferences.saveEventCollection(true)
        Firebase.analytics.setAnalyticsCollectionEnabled(true)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The cast fails if the container holds a fragment of any other type.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        // The !! fails the test at once if no preference has the given key.
        fun click(key: String) = fragment.findPreference<Preference>(key)!!.performClick()

        click("privacy_policy")
        assertEquals("https://melvelix.example/privacy", nextStarted().target.dataString)
        click("terms_of_service")
        assertEquals("https://melvelix.example/terms", nextStarted().target.dataString)
        click("open_source_licenses")
        assertEquals(LicensesActivity::class.java.name, nextStarted().component!!.className)

        val usageData = fragment.findPreference<CheckBoxPreference>("send_usage_data")!!
        assertTrue(usageData.isChecked)
        // One click unticks the box, which saves the choice and triggers the restart.
        usageData.performClick()
        assertFalse(preferences.shouldCollectAnalytics())
        assertFalse(Firebase.analytics.isCollectionEnabled)
        val rebirth = nextStarted()
        assertEquals(PhoenixActivity::class.java.name, rebirth.component!!.className)
        // single() requires that exactly one intent is queued for after the restart.
        val reopens = rebirth.getParcelableArrayListExtra("phoenix_restart_intents", Intent::class.java)!!.single()
        assertEquals(SettingsActivity::class.java.name, reopens.component!!.className)
    }
}
