/*
 * Sends Volley requests through an HTTP stack that lets requests implementing MultipartRequest
 * carry file and text parts. performRequest hands every other request to the HurlStack parent.
 * Multipart ones go to performMultiPartRequest, which builds an Apache request with
 * createHttpRequest, copies headers, sets timeouts and runs it on a fresh DefaultHttpClient. For
 * POST and PUT, createHttpRequest calls setMultipartEntity, which reads the request's file and
 * string maps and builds a browser-compatible multipart body.
 */
package com.talsafen.sfly.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class MultipartHttpStack extends HurlStack {
    private static final String TAG = "MultipartHttpStack";

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {

        // This instanceof test is the only switch between the two paths; a request that does not
        // implement MultipartRequest never reaches the Apache client code below.
        if (!(request instanceof MultipartRequest)) {
            return super.performRequest(request, additionalHeaders);
        }
        return performMultiPartRequest(request, additionalHeaders);

    }

    /**
     * setHeader replaces any header of the same name already on the request, so a later call wins
     * for matching keys.
     */
    private static void setHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    public HttpResponse performMultiPartRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {

        HttpUriRequest httpRequest = createHttpRequest(request, additionalHeaders);
        setHeaders(httpRequest, additionalHeaders);
        // Request headers are applied after the additional headers, so on a name clash the value
        // from request.getHeaders() is the one sent.
        setHeaders(httpRequest, request.getHeaders());
        HttpParams httpParameters = httpRequest.getParams();
        int timeoutSocket = request.getTimeoutMs();
        // The connect timeout is fixed at 5000 ms, while the read timeout follows the request; a
        // request with 30000 ms waits up to 5 s to connect and 30 s between reads.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        // A new client is built on each call, so no connections or client state are shared between
        // requests.
        HttpClient client = new DefaultHttpClient(httpParameters);

        return client.execute(httpRequest);
    }

    /**
     * Maps Volley's method constant to an Apache request. Only POST and PUT get a multipart body
     * here, and an unlisted method raises IllegalStateException. additionalHeaders is not read in
     * this method.
     */
    static HttpUriRequest createHttpRequest(Request<?> request, Map<String, String> additionalHeaders) throws AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST: {
                byte[] postBody = request.getBody();
                // The deprecated mode picks the verb from the body: a non-null body gives a POST
                // with the raw bytes as entity, and a null body gives a plain GET.
                if (postBody != null) {
                    HttpPost postRequest = new HttpPost(request.getUrl());
                    if (request.getBodyContentType() != null)
                        postRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                    HttpEntity entity;
                    entity = new ByteArrayEntity(postBody);
                    postRequest.setEntity(entity);
                    return postRequest;
                } else {
                    return new HttpGet(request.getUrl());
                }
            }
            case Request.Method.GET:
                return new HttpGet(request.getUrl());
            case Request.Method.DELETE:
                return new HttpDelete(request.getUrl());
            case Request.Method.POST:
                HttpPost postRequest = new HttpPost(request.getUrl());
                // The Content-Type from getBodyContentType is added before setMultipartEntity
                // attaches the body.
                postRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                setMultipartEntity(postRequest, request);
                return postRequest;
            case Request.Method.PUT:
                HttpPut putRequest = new HttpPut(request.getUrl());
                if (request.getBodyContentType() != null) {
                    putRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                }
                setMultipartEntity(putRequest, request);
                return putRequest;
            case Request.Method.PATCH:
                HttpPatch patchRequest = new HttpPatch(request.getUrl());
                if (request.getBodyContentType() != null) {
                    patchRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                }
                return patchRequest;
            default:
                throw new IllegalStateException("Unknown request method.");
        }
    }

    /**
     * Without MultipartRequest this returns before any entity is set, and the request stays
     * bodiless.
     */
    private static void setMultipartEntity(HttpEntityEnclosingRequestBase httpRequest, Request<?> request) {

        if (!(request instanceof MultipartRequest))
            return;

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        MultipartRequest multipartRequest = (MultipartRequest) request;
        Map<String, File> fileUploads = multipartRequest.getFileUploads();

        // File parts are added before string parts, each in its map's iteration order, and each
        // map key becomes the part name.
        for (Entry<String, File> fileUploadEntry : fileUploads.entrySet()) {

            FileBody fileBody = new FileBody(fileUploadEntry.getValue());
            builder.addPart(fileUploadEntry.getKey(), fileBody);
        }

        ContentType contentType = ContentType.create("text/plain", "UTF-8");

        Map<String, String> stringUploads = multipartRequest.getStringUploads();
        for (Entry<String, String> stringUploadEntry : stringUploads.entrySet()) {

            // If one string part fails to build or add, the error is printed and that part is
            // skipped, while the remaining parts are still sent.
            try {
                StringBody stringBody = new StringBody(stringUploadEntry.getValue(), contentType);
                builder.addPart(stringUploadEntry.getKey(), stringBody);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        httpRequest.setEntity(builder.build());

    }
}
