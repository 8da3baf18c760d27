package com.pelvitec.filters

/** Work in flight on one filter, which the filter lists screen shows as busy. */
enum class FilterOperation { DOWNLOADING, TOGGLING }
