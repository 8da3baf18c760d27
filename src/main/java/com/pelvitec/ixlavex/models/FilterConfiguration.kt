package com.pelvitec.ixlavex.models

/** The stored client configuration as the manager reads it: the ids of its recommended filters. */
data class FilterConfiguration(val filterIds: List<String>)
