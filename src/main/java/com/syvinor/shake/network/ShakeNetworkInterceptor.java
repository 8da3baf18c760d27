/*
 * Records each OkHttp exchange as a NetworkRequest and passes it to the logger from ShakeServices,
 * while the call itself goes ahead unchanged. intercept checks the enabled setting, captures a
 * timestamp and start time, proceeds down the chain, and then builds a record through
 * generateNetworkRequest, which turns bodies and headers into strings and maps. When proceeding
 * throws, the exception type, the cancel state and a connectivity probe choose a "t/o" or "err"
 * status and a message. The record is stored and the same exception is rethrown, so callers still
 * see the failure.
 */
package com.syvinor.shake.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Keep;

import com.syvinor.shake.internal.ContextProvider;
import com.syvinor.shake.internal.ShakeSettings;
import com.syvinor.shake.internal.NetworkRequestLogger;
import com.syvinor.shake.internal.domain.models.NetworkRequest;
import com.syvinor.shake.internal.utils.ContentUtils;
import com.syvinor.shake.internal.utils.TimeUtils;
import com.syvinor.shake.internal.utils.ShakeLogger;
import com.syvinor.shake.internal.utils.HeaderUtils;
import com.syvinor.shake.internal.ShakeServices;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * Used to record OkHttp network calls.
 */
@Keep
public class ShakeNetworkInterceptor implements Interceptor {

    /**
     * Fills a NetworkRequest from the live request and, when response is non-null, from the
     * response; statusCode and responseBody are used only when response is null, and the response
     * headers then stay an empty map.
     */
    private NetworkRequest generateNetworkRequest(Request request, Response response, String timestamp, long startTime, String statusCode, String responseBody) {

        String method = request.method();

        String status;
        if (response != null) status = String.valueOf(response.code());
        else status = "".equals(statusCode) ? "" : statusCode;

        String url = request.url().toString();

        String requestBody = stringifyRequestBody(request);
        Map<String, String> requestHeaders = HeaderUtils.toHeaderMap(request.headers().toMultimap());

        String returnResponseBody;
        if (response != null) returnResponseBody = stringifyResponseBody(response);
        else returnResponseBody = "".equals(responseBody) ? "" : responseBody;

        Map<String, String> responseHeaders = new HashMap<>();
        if (response != null) responseHeaders = HeaderUtils.toHeaderMap(response.headers().toMultimap());

        // Measured here, after the response body has been peeked, so the duration includes that
        // read; for example, startTime 1000 and a current time of 1250 give 250 ms.
        long duration = System.currentTimeMillis() - startTime;

        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setMethod(method);
        networkRequest.setStatusCode(status);
        networkRequest.setUrl(url);
        networkRequest.setRequestBody(requestBody);
        networkRequest.setRequestHeaders(requestHeaders);
        networkRequest.setResponseBody(returnResponseBody);
        networkRequest.setResponseHeaders(responseHeaders);
        networkRequest.setTimestamp(timestamp);
        networkRequest.setDuration(duration);

        return networkRequest;
    }

    /**
     * When ShakeServices has no logger, the record is dropped without error.
     */
    private void insertNetworkRequest(NetworkRequest networkRequest) {
        NetworkRequestLogger networkRequestLogger = ShakeServices.getNetworkRequestLogger();

        if (networkRequestLogger != null) {
            networkRequestLogger.addNetworkRequest(networkRequest);
        }
    }

    /**
     * Returns "" for a request with no body, "UNKNOWN ENCODING" for an unsupported
     * Content-Encoding, the decoded text when the buffer is printable, or "BINARY DATA" otherwise.
     */
    private String stringifyRequestBody(Request request) {
        final RequestBody requestBody = request.body();
        Charset charset = StandardCharsets.UTF_8;
        String result;
        Buffer buffer;
        if (requestBody != null) {
            if (bodyHasUnknownEncoding(request.headers())) {
                result = "UNKNOWN ENCODING";
            } else {
                buffer = new Buffer();

                try {
                    // Copies the body into a separate buffer; on IOException the trace is printed
                    // and whatever was written so far is still checked below.
                    requestBody.writeTo(buffer);
                } catch (IOException exception) {
                    exception.printStackTrace();
                }

                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // A charset parameter in the content type replaces the UTF-8 default.
                    charset = contentType.charset(charset);
                }

                if (ContentUtils.isPrintable(buffer) && charset != null) {
                    result = buffer.readString(charset);
                } else {
                    result = "BINARY DATA";
                }
            }
        } else {
            result = "";
        }
        return result;
    }

    private String stringifyResponseBody(Response response) {
        String responseBody = "";

        if (response.body() != null) {
            try {
                // Peek at most 100 KB so the original body stays readable
                responseBody = response.peekBody(102400L).string();
            } catch (IOException exception) {
                ShakeLogger.error("Failed retrieving response body", exception);
            }
        }

        return responseBody;
    }

    /**
     * True only for a present encoding other than identity or gzip, compared case-insensitively:
     * "br" gives true, while "GZIP" or a missing header gives false.
     */
    private boolean bodyHasUnknownEncoding(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null
                && !contentEncoding.equalsIgnoreCase("identity")
                && !contentEncoding.equalsIgnoreCase("gzip");
    }

    /**
     * Recording stays off until ShakeServices supplies settings.
     */
    private boolean isShakeEnabled() {
        ShakeSettings shakeSettings = ShakeServices.getShakeSettings();
        if (shakeSettings != null) {
            return shakeSettings.isEnabled();
        }
        return false;
    }

    /**
     * Reports only whether an active Wi-Fi or cellular link exists, not whether it reaches the
     * internet; with no context, or with a network on another transport such as Ethernet, it
     * returns false.
     */
    private Boolean isConnectionOn() {
        if (ContextProvider.getContext() == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) ContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // NetworkCapabilities from getActiveNetwork needs API 23; older devices use the
        // NetworkInfo type check instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

            return networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                return networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            } else {
                return false;
            }
        }
    }

    /*
     * Google primary DNS 8.8.8.8
     * Port 53
     */
    private Boolean isInternetAvailable() {
        // Opens a TCP connection with a 1500 ms timeout, so it blocks the calling thread for up to
        // that long; any IOException, including the timeout, yields false.
        try {
            Socket socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress("8.8.8.8", 53);
            socket.connect(socketAddress, 1500);
            socket.close();
            return true;
        } catch (IOException e) {
            Log.d("OkHttp", String.valueOf(e.getLocalizedMessage()));
        }
        return false;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // When disabled, the call passes through with no record and no timing.
        if (!isShakeEnabled()) {
            return chain.proceed(chain.request());
        }

        Request request = chain.request();
        Response response;
        final String timestamp = TimeUtils.currentTimestamp();

        // Timing starts before proceeding, so the duration covers the whole downstream chain.
        long startTime = System.currentTimeMillis();
        try {
            response = chain.proceed(request);
        } catch (NoSuchElementException exception) {
            ShakeLogger.error("Network request error", exception);
            insertNetworkRequest(generateNetworkRequest(request, null, timestamp, startTime, "t/o", "No route available."));
            throw exception;
        } catch (SocketTimeoutException exception) {
            ShakeLogger.error("Network request error", exception);
            insertNetworkRequest(generateNetworkRequest(request, null, timestamp, startTime, "t/o", "The request timed out."));
            throw exception;
        } catch (InterruptedIOException exception) {
            ShakeLogger.error("Network request error", exception);
            insertNetworkRequest(generateNetworkRequest(request, null, timestamp, startTime, "t/o", "The request was interrupted."));
            throw exception;
        } catch (IOException exception) {
            ShakeLogger.error("Network request error", exception);
            // Cancellation is checked first, so a canceled call is not reported as a connectivity
            // problem.
            if (chain.call().isCanceled()) {
                insertNetworkRequest(generateNetworkRequest(request, null, timestamp, startTime, "err", "The request was canceled."));
            } else {
                // With a Wi-Fi or cellular link present, the socket probe tells a link without
                // internet apart from other I/O errors, whose localized message (or "null")
                // becomes the body.
                if (isConnectionOn()) {
                    if (!isInternetAvailable())
                        insertNetworkRequest(generateNetworkRequest(request, null, timestamp, startTime, "err", "No internet available."));
                    else {
                        insertNetworkRequest(generateNetworkRequest(request, null, timestamp, startTime, "err", String.valueOf(exception.getLocalizedMessage())));
                    }
                } else {
                    insertNetworkRequest(generateNetworkRequest(request, null, timestamp, startTime, "err", "No network connection."));
                }
            }
            throw exception;
        } catch (Exception exception) {
            ShakeLogger.error("Network request error", exception);
            insertNetworkRequest(generateNetworkRequest(request, null, timestamp, startTime, "t/o", String.valueOf(exception.getLocalizedMessage())));
            throw exception;
        }

        // On success the status, body and headers come from the response, so the empty strings
        // passed here are not used.
        insertNetworkRequest(generateNetworkRequest(request, response, timestamp, startTime, "", ""));

        return response;
    }
}
