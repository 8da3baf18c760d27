/*
 * Declares the network calls the filter code uses; each suspends and returns a Result holding
 * either the value or the failure.
 */
package com.pelvitec.ixlavex.internal.network

import app.ixlavex.client.ClientManifest
import app.ixlavex.update.RequestUpdateFilterMetadata
import filter.FilterList
import filter.FilterMetadata
import java.io.File
import response.UpdateResponse

/** The filter catalog API. */
internal interface FilterApiClient {
    /**
     * Fetches the manifest for the given client type.
     */
    suspend fun getClientManifest(clientType: String): Result<ClientManifest>

    suspend fun getFilterCatalog(): Result<FilterList>

    suspend fun getFilterDetails(id: String): Result<FilterMetadata>

    /**
     * Sends the config id and version together with metadata of the installed filters and returns
     * the server's UpdateResponse.
     */
    suspend fun checkForUpdates(
        configId: String,
        configVersion: String,
        installedFilters: List<RequestUpdateFilterMetadata>
    ): Result<UpdateResponse>

    /** Writes the filter list at url into file. */
    suspend fun download(url: String, file: File): Result<Unit>
}
