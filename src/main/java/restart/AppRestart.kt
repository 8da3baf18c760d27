package restart

import android.content.Context
import android.content.Intent
import com.jakewharton.processphoenix.ProcessPhoenix

/** Restarts the app's process and opens [intent] in the new one, as SettingsActivity does. */
fun triggerRestart(context: Context, intent: Intent) = ProcessPhoenix.triggerRebirth(context, intent)
