package launcher

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

/** Starts an activity for its result; every caller hands in its registered launcher. */
typealias ActivityLauncher = ActivityResultLauncher<Intent>
