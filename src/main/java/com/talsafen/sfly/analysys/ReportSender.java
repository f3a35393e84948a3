/*
 * Sends one JSON body by HTTP POST over HttpURLConnection and turns the response code into exactly
 * one callback. A response in the 2xx range counts as success, and any other code or exception
 * counts as failure.
 */
package com.talsafen.sfly.analysys;

import com.talsafen.sfly.utils.Logger2;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON report to a url. Blocking: run it off the main thread.
 */
public class ReportSender {

    /**
     * Used for both the connect and read timeouts, so a call can block for about 15 seconds in
     * each phase.
     */
    private static final int TIMEOUT = 15000;

    public interface ReportCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * Calls back onSuccess on a 2xx answer, onFail otherwise, on the calling thread.
     */
    public void report(String url, String json, ReportCallback callback) {
        boolean ok = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                // The bytes are UTF-8, matching the charset declared in the Content-Type header.
                out.write(json.getBytes("UTF-8"));
            } finally {
                // The body stream is closed before getResponseCode, which then waits for the
                // server's answer.
                out.close();
            }
            int code = connection.getResponseCode();
            Logger2.logI("report " + url + " = " + code);
            // For example, 200 or 204 gives success, while 304, 404 or 500 gives failure.
            ok = code >= 200 && code < 300;
        } catch (Exception e) {
            Logger2.logE("report " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // This runs after the finally block, so the connection is already closed when the callback
        // fires, and the callback is never inside the catch.
        if (ok) {
            callback.onSuccess();
        } else {
            callback.onFail();
        }
    }
}
