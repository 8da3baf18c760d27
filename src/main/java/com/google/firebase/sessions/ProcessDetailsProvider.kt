package com.google.firebase.sessions

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.google.android.gms.common.util.m_2

/** Utility to fetch process details for processes running under a UID in an application. */
internal object ProcessDetailsProvider {

    /** Returns the process details for the current process. */
    fun getCurrentProcessDetails(context: Context): ProcessDetails {
        val processId: Int = Process.myPid()

        // When the current pid is not listed, builds a fallback entry with importance 0 that is
        // never marked as the default process.
        return getAppProcessDetails(context).firstOrNull { processDetails ->
            processDetails.pid == processId
        } ?: ProcessDetails(getProcessName(), processId, 0, false)
    }

    /** Returns a list of all processes currently running under the same UID. */
    fun getAppProcessDetails(context: Context): List<ProcessDetails> {
        val uid: Int = context.applicationInfo.uid
        val defaultProcessName: String = context.applicationInfo.processName

        val activityManager: ActivityManager? =
            context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing service or a null process list yields an empty list.
        val runningAppProcesses: List<ActivityManager.RunningAppProcessInfo?> =
            activityManager?.runningAppProcesses ?: emptyList()

        // Keeps only non-null processes under this app's uid. The default process is found by
        // matching the manifest's process name.
        return runningAppProcesses
            .filterNotNull()
            .filter { processInfo -> processInfo.uid == uid }
            .map { processInfo ->
                ProcessDetails(
                    processInfo.processName,
                    processInfo.pid,
                    processInfo.importance,
                    processInfo.processName == defaultProcessName,
                )
            }
    }

    private fun getProcessName(): String {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            return Process.myProcessName()
        }
        // Fallback for Android 13 and older
        return Application.getProcessName()
            ?: m_2.a()
            ?: "" // Return an empty string if we can't find the process name
    }
}
