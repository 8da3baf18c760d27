package com.google.firebase.sessions

/** Information about a specific process that is running. */
internal data class ProcessDetails(
    /** The name of the process. */
    val processName: String,
    /** The process ID. */
    val pid: Int,
    /** The relative importance level of the process. */
    val importance: Int,
    /** Whether the process is the one used by default for the application. */
    val isDefaultProcess: Boolean,
)
