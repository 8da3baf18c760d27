/*
 * Holds the client identity, the server base URL, the update intervals and the sync mode, with
 * defaults for all but the three client fields, and rejects blank text or intervals below one as
 * soon as it is constructed.
 */
package com.pelvitec.ixlavex

data class SyncConfig(
    val clientId: String,

    val clientVersion: String,

    val clientType: String,

    val baseUrl: String = "https://filters.example/api/v1",

    val filterUpdateIntervalHours: Int = 12,

    val configurationUpdateIntervalDays: Int = 7,

    val enableBackgroundSync: Boolean = true,
    val syncMode: SyncMode = SyncMode.FULL
) {

    /**
     * Validates configuration at construction time
     */
    init {
        require(clientId.isNotBlank()) { "clientId cannot be blank" }
        require(clientVersion.isNotBlank()) { "clientVersion cannot be blank" }
        require(clientType.isNotBlank()) { "clientType cannot be blank" }
        require(baseUrl.isNotBlank()) { "baseUrl cannot be blank" }
        // require throws IllegalArgumentException, so a value of 0 or less fails at construction;
        // 1 is the smallest interval accepted.
        require(filterUpdateIntervalHours >= 1) { "filterUpdateIntervalHours must be minimum 1 hour" }
        require(configurationUpdateIntervalDays >= 1) { "configurationUpdateIntervalDays must minimum 1 day" }
    }
}
