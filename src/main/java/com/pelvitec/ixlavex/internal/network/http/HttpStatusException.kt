/*
 * Turns a failed HTTP status into an IOException whose message, built by a companion helper before
 * the superclass constructor runs, names the method, status code, description and URL.
 */
package com.pelvitec.ixlavex.internal.network.http

import java.io.IOException

/**
 * Exception thrown when an HTTP request returns a non-successful status code.
 */
internal class HttpStatusException(
    private val statusCode: Int,
    private val method: String,
    private val url: String,
    private val statusDescription: String
) : IOException(formatMessage(method, url, statusCode, statusDescription)) {

    companion object {
        /**
         * For example, GET with 404 "Not Found" on url u gives "GET request failed: 404 Not Found
         * - u".
         */
        private fun formatMessage(method: String, url: String, statusCode: Int, statusDescription: String): String =
            "$method request failed: $statusCode $statusDescription - $url"
    }
}
