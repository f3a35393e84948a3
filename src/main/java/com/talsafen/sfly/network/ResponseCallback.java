/*
 * Callback for typed results: subclasses must handle response and error, and the cached-response
 * hook does nothing by default.
 */
package com.talsafen.sfly.network;

import com.android.volley.VolleyError;

/**
 *  Volley回调
 */
public abstract class ResponseCallback<T> {

    public void onCacheResponse(T cacheResponse){};

    public abstract void onErrorResponse(VolleyError error);

    public abstract void onResponse(T response);
}
