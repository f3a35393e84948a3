/*
 * Sends GET or POST requests with optional headers and a JSON body, on a new thread per call,
 * reads the whole reply as UTF-8 text and hands status and text to the caller's callback through a
 * main-looper Handler. The callback runs on success, HTTP error or exception alike. An instance
 * holds no state, so one can serve many requests.
 */
package com.talsafen.sfly.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HttpURLConnection client. Each request runs on its own thread and reports the HTTP status
 * and the body text on the main thread; a request that fails before a reply reports (0, null).
 */
public class HttpClient {

    /**
     * Milliseconds, used for both the connect and the read timeout, so a silent server is given up
     * on after 10 seconds for each.
     */
    private static final int TIMEOUT = 10000;

    public interface ResultCallback {
        void callBack(int code, String response);
    }

    public interface ResponseCallback extends ResultCallback {
    }

    public void get(String url, ResultCallback callback, Map<String, String> headers) {
        request("GET", url, null, callback, headers);
    }

    public void post(String url, String body, ResultCallback callback, Map<String, String> headers) {
        request("POST", url, body, callback, headers);
    }

    private void request(final String method, final String url, final String body,
                         final ResultCallback callback, final Map<String, String> headers) {
        new Thread() {
            @Override
            public void run() {
                int code = 0;
                String response = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // A null body, as every get sends, leaves output off and sends no
                    // Content-Type.
                    if (body != null) {
                        conn.setDoOutput(true);
                        // Set after the caller's headers, so it replaces any Content-Type among
                        // them.
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    // Statuses of 400 and above carry their text in the error stream, which may be
                    // null when the reply has no body; then response stays null.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    if (in != null) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                        response = bytes.toString("UTF-8");
                    }
                } catch (Exception e) {
                    // An exception after getResponseCode keeps the status but leaves the body
                    // null.
                    Logger2.logE("HttpClient " + method + " " + url, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final int resultCode = code;
                final String result = response;
                // The result is posted to the main looper, so callers can touch views in callBack.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callBack(resultCode, result);
                    }
                });
            }
        }.start();
    }
}
