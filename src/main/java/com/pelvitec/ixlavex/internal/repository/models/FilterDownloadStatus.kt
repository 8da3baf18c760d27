package com.pelvitec.ixlavex.internal.repository.models

/** Download state of a local filter; local_filters stores the value. */
enum class FilterDownloadStatus(val value: Int) {
    NOT_DOWNLOADED(0),
    DOWNLOADING(1),
    DOWNLOADED(2),
    FAILED(3),
    PENDING_UPDATE(4);

    companion object {
        fun fromValue(value: Int): FilterDownloadStatus = entries.first { it.value == value }
    }
}
