/*
 * Handles replies like PlainJsonListener but with type 10005 and no logging. An empty "ret" passes
 * the JSON on, and a non-empty one is mapped to an error message. A null reply or a network error
 * fails with an empty message.
 */
package com.talsafen.sfly.callback;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.talsafen.sfly.network.ResponseCallback;
import com.talsafen.sfly.utils.ApiConstants;

import org.json.JSONObject;

public class SimpleJsonListener extends ResponseCallback<JSONObject> {

    ResultCallback<JSONObject> callback;

    public SimpleJsonListener(ResultCallback<JSONObject> callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onFail(error, "", 10005);
    }

    @Override
    public void onResponse(JSONObject json) {
        if (json != null) {
            String ret = json.optString("ret");
            if (TextUtils.isEmpty(ret)) {
                callback.onSuccess(json, 10005);
            } else {
                callback.onFail(null, ApiConstants.getErrorMsg(Integer.valueOf(ret)), 10005);
            }
        } else {
            callback.onFail(null, "", 10005);
        }

    }

}
