/*
 * Fetches the filter catalog, single filter details and client manifests by HTTP GET, posts update
 * checks as JSON, and streams file downloads to disk, all under the base URL given at
 * construction. Each JSON call goes through the web client, then decodes the body with
 * kotlinx.serialization inside mapCatching, so request failures and decode errors both come back
 * as a failed Result.
 */
package com.pelvitec.ixlavex.internal.network

import app.ixlavex.client.ClientManifest
import app.ixlavex.update.RequestUpdateFilterMetadata
import app.ixlavex.update.UpdateRequest
import response.UpdateResponse
import filter.FilterList
import filter.FilterMetadata
import com.pelvitec.ixlavex.internal.network.http.HTTPWebClient
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal class HttpFilterApiClient(
    private val webClient: HTTPWebClient,
    private val baseUrl: String
) : FilterApiClient {

    override suspend fun getFilterCatalog(): Result<FilterList> =
        webClient.executeGetRequest("$baseUrl/filters")
            .mapCatching { Json.decodeFromString<FilterList>(it) }

    /**
     * The id is joined into the path as given, so baseUrl "base" and id "7" request
     * base/filters/7.
     */
    override suspend fun getFilterDetails(id: String): Result<FilterMetadata> =
        webClient.executeGetRequest("$baseUrl/filters/$id")
            .mapCatching { Json.decodeFromString<FilterMetadata>(it) }

    override suspend fun download(url: String, file: File): Result<Unit> {
        return try {
            // Missing parent directories are created so the stream can open, and a file with no
            // parent skips this.
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { output ->
                webClient.executeGetToStream(url, output)
            }
        } catch (e: IOException) {
            Result.failure(e)
        }
    }

    override suspend fun checkForUpdates(
        configId: String,
        configVersion: String,
        installedFilters: List<RequestUpdateFilterMetadata>
    ): Result<UpdateResponse> {
        val requestBody = UpdateRequest(configId, configVersion, installedFilters)
        // The request is encoded to JSON before the POST, and the reply is decoded the same way as
        // the GET calls.
        val jsonBody = Json.encodeToString(requestBody)
        return webClient.executePostRequest("$baseUrl/updates", jsonBody)
            .mapCatching { Json.decodeFromString<UpdateResponse>(it) }
    }

    override suspend fun getClientManifest(clientType: String): Result<ClientManifest> =
        webClient.executeGetRequest("$baseUrl/clients/$clientType")
            .mapCatching { Json.decodeFromString<ClientManifest>(it) }
}
