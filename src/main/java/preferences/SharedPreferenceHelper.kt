/*
 * Reads and writes launch and screen flags in the private melvelix_prefs file, each under a key
 * from the companion. The analytics choice alone is handed to a DnsPreferences over app_prefs, so
 * both classes read one value. When a key was never written, reads give a default: true for first
 * launch, 0 for the version code and false for the other flags. Setters use apply(), which updates
 * memory at once and writes to disk in the background.
 */
package preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings and launch flags, in one private SharedPreferences file (the usage-data
 * choice excepted, below).
 */
class SharedPreferenceHelper(context: Context) {

    /**
     * Android hands out one SharedPreferences per file name, so every instance of this class
     * shares the same in-memory values.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("melvelix_prefs", Context.MODE_PRIVATE)

    /**
     * On a fresh install this reads true until setFirstLaunchCompleted has run.
     */
    val isFirstLaunch: Boolean
        get() = prefs.getBoolean(KEY_FIRST_LAUNCH, true)

    fun setFirstLaunchCompleted() = prefs.edit().putBoolean(KEY_FIRST_LAUNCH, false).apply()

    fun saveVersionCode(versionCode: Long) = prefs.edit().putLong(KEY_VERSION_CODE, versionCode).apply()

    /**
     * 0 means no version code was ever saved.
     */
    fun getSavedVersionCode(): Long = prefs.getLong(KEY_VERSION_CODE, 0L)

    /** The usage-data choice is one value: the one the older screens and syncs keep in "app_prefs". */
    private val appPreferences = DnsPreferences(context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE))

    fun isAnalyticsEnabled(): Boolean = appPreferences.shouldCollectAnalytics()

    fun setAnalyticsEnabled(enabled: Boolean) = appPreferences.saveEventCollection(enabled)

    fun isOnboardingCompleted(): Boolean = prefs.getBoolean(KEY_ONBOARDING_COMPLETED, false)

    fun setOnboardingCompleted(completed: Boolean) =
        prefs.edit().putBoolean(KEY_ONBOARDING_COMPLETED, completed).apply()

    fun isAdxInterstitialShown(): Boolean = prefs.getBoolean(KEY_ADX_INTERSTITIAL_SHOWN, false)

    fun setAdxInterstitialShown(shown: Boolean) =
        prefs.edit().putBoolean(KEY_ADX_INTERSTITIAL_SHOWN, shown).apply()

    fun isReturningUser(): Boolean = prefs.getBoolean(KEY_RETURNING_USER, false)

    fun setReturningUser(returning: Boolean) = prefs.edit().putBoolean(KEY_RETURNING_USER, returning).apply()

    /** Writes the pending changes to disk before returning. */
    fun save() {
        prefs.edit().commit()
    }

    /**
     * These strings are the stored keys, so renaming one loses the value already saved under it.
     */
    private companion object {
        const val KEY_FIRST_LAUNCH = "first_launch"
        const val KEY_VERSION_CODE = "version_code"
        const val KEY_ONBOARDING_COMPLETED = "onboarding_completed"
        const val KEY_ADX_INTERSTITIAL_SHOWN = "adx_interstitial_shown"
        const val KEY_RETURNING_USER = "returning_user"
    }
}
