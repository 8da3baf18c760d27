package com.pelvitec.ixlavex.models

/** The parts synced on their own; sync_metadata keys its rows by the name. */
enum class SyncComponent { CONFIG, ENABLED_FILTERS, FILTER_CATALOG }

enum class SyncStatus { IDLE, SYNCING, SUCCESS, FAILED }
