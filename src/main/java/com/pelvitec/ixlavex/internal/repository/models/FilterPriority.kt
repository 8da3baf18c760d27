/*
 * Priority of a catalog filter; FilterCard labels only RECOMMENDED filters.
 */
package com.pelvitec.ixlavex.internal.repository.models

enum class FilterPriority { RECOMMENDED, OPTIONAL }
