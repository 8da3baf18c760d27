package app.filters

import app.filter.FilterLimits
import app.filter.FilterMetadata

import com.pelvitec.ixlavex.internal.repository.models.FilterPriority

import java.time.Instant

import kotlin.collections.listOf

/**
 * Preset filter metadata.
 */
object FilterPresets {
	/**
	 * The ids and version 2.0.1 here match the defaults in FilterDownloadFactory. lastUpdated is
	 * taken from Instant.now() when this object first initialises, so the ages stay fixed from
	 * then on. Size is 2 * 1024 * 1024 bytes.
	 */
	val adBlockingFilter = FilterMetadata(
		id = "filter-1",
		name = "Ad Blocking Filter",
		description = "Primary filter list that removes most adverts from international webpages",
		category = "advertising",
		type = "adblock",
		version = "2.0.1",
		lastUpdated = Instant.now().minusSeconds(86400), // 1 day ago
		size = 2097152, // 2MB
		downloadUrl = "",
		author = "Test Team",
		licence = "MIT",
		tags = listOf("ads", "tracking", "popular"),
		priority = FilterPriority.RECOMMENDED,
		conflicting = "",
		limits = FilterLimits(
			totalNetworkRules = 45000,
			totalCosmeticRules = 30000,
			urlBlockingRules = 10000,
			exceptionRules = 2000,
			validNetworkRules = 43000,
			invalidNetworkRules = 0
		)
	)

	/**
	 * Twelve hours older than initialisation, so this one is newer than adBlockingFilter. Size is
	 * 1024 * 1024 bytes.
	 */
	val privacyFilter = FilterMetadata(
		id = "filter-2",
		name = "Privacy Filter",
		description = "Filter list that completely removes all forms of tracking from the internet",
		category = "privacy",
		type = "adblock",
		version = "1.5.3",
		lastUpdated = Instant.now().minusSeconds(43200), // 12 hours ago
		size = 1048576, // 1MB
		downloadUrl = "",
		author = "Test Team",
		licence = "MIT",
		tags = listOf("privacy", "tracking", "analytics"),
		priority = FilterPriority.OPTIONAL,
		conflicting = "",
		limits = FilterLimits(
			totalNetworkRules = 25000,
			totalCosmeticRules = 20000,
			urlBlockingRules = 3000,
			exceptionRules = 1000,
			validNetworkRules = 24000,
			invalidNetworkRules = 0
		)
	)

	/**
	 * This is the most recently updated preset, and the only one whose urlBlockingRules exceed a
	 * third of totalNetworkRules.
	 */
	val annoyancesFilter = FilterMetadata(
		id = "filter-3",
		name = "Annoyances Filter",
		description = "Removes annoying web elements such as in-page pop-ups and cookie notices",
		category = "annoyances",
		type = "adblock",
		version = "1.0.1",
		lastUpdated = Instant.now().minusSeconds(3600), // 1 hour ago
		size = 524288, // 512KB
		downloadUrl = "",
		author = "Test Team",
		licence = "MIT",
		tags = listOf("annoyances", "cookies", "popups"),
		priority = FilterPriority.OPTIONAL,
		conflicting = "",
		limits = FilterLimits(
			totalNetworkRules = 15000,
			totalCosmeticRules = 5000,
			urlBlockingRules = 8000,
			exceptionRules = 500,
			validNetworkRules = 14500,
			invalidNetworkRules = 0
		)
	)
}
