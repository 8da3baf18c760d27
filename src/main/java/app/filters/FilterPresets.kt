/*
 * Defines three fixed FilterMetadata presets, filter-1 to filter-3, that share the adblock format,
 * maintainer and MIT license but differ in category, priority, size and rule counts. Each
 * lastUpdated is Instant.now() taken once, when the object is first initialized, minus 86400,
 * 43200 or 3600 seconds. It does not advance afterwards, and filter-1 stays the oldest.
 */
package app.filters

import app.filter.FilterMetadata

import com.pelvitec.ixlavex.internal.repository.models.FilterPriority

import filter.RuleInfo

import java.time.Instant

import kotlin.collections.listOf

/**
 * Preset filter metadata.
 */
object FilterPresets {
	/**
	 * Of the three presets only this one is RECOMMENDED, and its 2097152-byte size is twice the
	 * privacy preset's 1048576 and four times the annoyances preset's 524288.
	 */
	val adBlockingFilter = FilterMetadata(
		id = "filter-1",
		name = "Ad Blocking Filter",
		description = "Primary filter list that removes most adverts from international webpages",
		category = "advertising",
		format = "adblock",
		version = "2.0.1",
		lastUpdated = Instant.now().minusSeconds(86400), // 1 day ago
		size = 2097152, // 2MB
		downloadUrl = "",
		maintainer = "Test Team",
		license = "MIT",
		tags = listOf("ads", "tracking", "popular"),
		priority = FilterPriority.RECOMMENDED,
		homepage = "",
		stats = RuleInfo(
			networkRules = 45000,
			cosmeticRules = 30000,
			blockRules = 10000,
			allowRules = 2000,
			totalRules = 43000,
			otherRules = 0
		)
	)

	/**
	 * Its 43200-second offset puts it between the other presets in recency, 12 hours after
	 * filter-1 and 11 hours before filter-3.
	 */
	val privacyFilter = FilterMetadata(
		id = "filter-2",
		name = "Privacy Filter",
		description = "Filter list that completely removes all forms of tracking from the internet",
		category = "privacy",
		format = "adblock",
		version = "1.5.3",
		lastUpdated = Instant.now().minusSeconds(43200), // 12 hours ago
		size = 1048576, // 1MB
		downloadUrl = "",
		maintainer = "Test Team",
		license = "MIT",
		tags = listOf("privacy", "tracking", "analytics"),
		priority = FilterPriority.OPTIONAL,
		homepage = "",
		stats = RuleInfo(
			networkRules = 25000,
			cosmeticRules = 20000,
			blockRules = 3000,
			allowRules = 1000,
			totalRules = 24000,
			otherRules = 0
		)
	)

	/**
	 * This is the most recently updated preset, and the only one whose blockRules exceed a
	 * third of networkRules.
	 */
	val annoyancesFilter = FilterMetadata(
		id = "filter-3",
		name = "Annoyances Filter",
		description = "Removes annoying web elements such as in-page pop-ups and cookie notices",
		category = "annoyances",
		format = "adblock",
		version = "1.0.1",
		lastUpdated = Instant.now().minusSeconds(3600), // 1 hour ago
		size = 524288, // 512KB
		downloadUrl = "",
		maintainer = "Test Team",
		license = "MIT",
		tags = listOf("annoyances", "cookies", "popups"),
		priority = FilterPriority.OPTIONAL,
		homepage = "",
		stats = RuleInfo(
			networkRules = 15000,
			cosmeticRules = 5000,
			blockRules = 8000,
			allowRules = 500,
			totalRules = 14500,
			otherRules = 0
		)
	)
}
