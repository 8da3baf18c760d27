package com.pelvitec.ixlavex.internal.network.http

import com.pelvitec.ixlavex.AnalyticsTracker
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.cache.HttpCache
import io.ktor.client.request.headers
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.utils.io.jvm.javaio.copyTo
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

/**
 * HTTP client using Ktor with automatic retry, caching, and error reporting.
 */
internal class HTTPWebClient(
    private val clientID: String,
    private val clientVersion: String,
    private val errorReporter: AnalyticsTracker?,
) {
    /**
     * After the first attempt, up to three retries follow, each after a fixed 3000 ms. A request
     * that keeps failing therefore spends 9 s in delays before its error comes back. Non-2xx
     * statuses and any exception both trigger a retry, whatever the method.
     */
    private val httpClient = HttpClient {
        // Enable caching
        install(HttpCache)

        // Configure automatic retry
        install(HttpRequestRetry) {
            // Retry up to 3 times
            maxRetries = 3

            // Retry on certain conditions
            retryIf { _, response ->
                // Retry on non-successful responses
                !response.status.isSuccess()
            }

            // Retry on exceptions
            retryOnExceptionIf { _, _ ->
                // Retry on any exception
                true
            }

            // Add delay between retries
            delayMillis {
                // Wait 3 seconds between retries
                3000L
            }
        }

        // Configure response validation
        expectSuccess = false // Handle non-2xx responses manually
    }

    /**
     * Downloads the contents from the specified URL.
     */
    suspend fun executeGetRequest(url: String): Result<String> =
        executeRequest(url = url, requestMethod = HttpMethod.Get)

    /**
     * Downloads content directly into the provided output stream.
     */
    suspend fun executeGetToStream(url: String, outputStream: OutputStream): Result<Unit> =
        executeRequest(
            url = url,
            requestMethod = HttpMethod.Get,
            additionalHeaders = mapOf("Cache-Control" to "no-store"),
            outputStream = outputStream
        ).map { }

    /**
     * Posts data to the specified URL.
     */
    suspend fun executePostRequest(url: String, body: String): Result<String> =
        executeRequest(
            url = url,
            requestMethod = HttpMethod.Post,
            body = body
        )

    /**
     * Executes an HTTP request with the specified parameters.
     * When an output stream is given, the response body is written into it and an empty string is returned.
     */
    private suspend fun executeRequest(
        url: String,
        requestMethod: HttpMethod,
        additionalHeaders: Map<String, String> = emptyMap(),
        body: String? = null,
        outputStream: OutputStream? = null
    ): Result<String> = withContext(Dispatchers.IO) {
        // Every exception from the request is logged, reported and returned as Result.failure.
        // This includes the HttpStatusException thrown below.
        try {
            val response = httpClient.prepareRequest {
                url(url)
                method = requestMethod

                // Add default headers
                headers {
                    append("X-Client-ID", clientID)
                    append("X-Client-Version", clientVersion)
                    append("Content-Type", "application/json")
                    // Add additional headers
                    additionalHeaders.forEach { (key, value) ->
                        append(key, value)
                    }
                }

                // Add body if provided
                body?.let {
                    setBody(it)
                }
            }

            // The body is read inside execute because the response is released when this block
            // ends.
            response.execute { httpResponse ->
                when {
                    // The status checked here is the one from the last attempt, after retries have
                    // run out.
                    httpResponse.status.isSuccess() -> {
                        if (outputStream == null) {
                            // Read the whole body as text
                            httpResponse.bodyAsText()
                        } else {
                            // The body is copied straight into the caller's stream and is never
                            // held as a String, so large downloads don't need to fit in memory.
                            httpResponse.bodyAsChannel().copyTo(outputStream)
                            // No string payload for streaming calls
                            ""
                        }
                    }
                    else -> {
                        // Thrown rather than returned so it flows through the same logging and
                        // reporting path as transport errors.
                        throw HttpStatusException(
                            statusCode = httpResponse.status.value,
                            method = requestMethod.value,
                            url = url,
                            statusDescription = httpResponse.status.description
                        )
                    }
                }
            }.let { Result.success(it) }
        } catch (e: Exception) {
            Logger.error(e, "HTTP request failed: ${requestMethod.value} $url")
            // A null errorReporter only skips reporting. The failure is still logged and returned.
            errorReporter?.logError(
                e,
                mapOf(
                    "operation" to "network_request",
                    "http_method" to requestMethod.value,
                    "http_url" to url,
                    "error" to (e.message ?: "Unknown HTTP error")
                )
            )
            Result.failure(e)
        }
    }
}
