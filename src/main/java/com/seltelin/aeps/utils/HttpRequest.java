/*
 * Sends one JSON POST per call, blocking the calling thread, and turns the answer into an object
 * with Gson. Every failure returns null. Only the timeout and non-200 paths write
 * Globals.lastErrMsg, so it tells those cases apart from others.
 */
package com.seltelin.aeps.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.seltelin.aeps.R;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpRequest {
    /** Connect and read timeout in milliseconds. */
    public static int timeout = 60000;

    /**
     * POSTs the JSON and returns the answer parsed into responseClass, or null with
     * Globals.lastErrMsg set (the timeout string when the server did not answer in time).
     */
    public static Object postTransactionData(String url, String json, Map<String, String> headers, Context context, Class<?> responseClass) {
        // Declared outside the try so finally can disconnect it on every path.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Extra headers are set after Content-Type, so a header with that name replaces it.
            if (headers != null)
                for (Map.Entry<String, String> header : headers.entrySet())
                    connection.setRequestProperty(header.getKey(), header.getValue());
            // Closing the stream ends the body before the response code is read.
            try (OutputStream os = connection.getOutputStream()) {
                os.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any code but 200, even another 2xx, counts as failure, giving text such as "500
            // Internal Server Error".
            if (code != HttpURLConnection.HTTP_OK) {
                Globals.lastErrMsg = code + " " + connection.getResponseMessage();
                return null;
            }
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, responseClass);
            }
        } catch (SocketTimeoutException e) {
            Globals.lastErrMsg = context.getString(R.string.timeout);
        } catch (Exception e) {
            // Other failures are only logged; lastErrMsg is not touched.
            Utils.logE(e.toString());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }
}
