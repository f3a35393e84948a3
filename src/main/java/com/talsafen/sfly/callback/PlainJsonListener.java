/*
 * Passes a JSON reply on unchanged, with type 10002, when its "ret" field is missing or empty;
 * otherwise it maps "ret" to an error message. A null reply or a network error fails with an empty
 * message.
 */
package com.talsafen.sfly.callback;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.talsafen.sfly.network.ResponseCallback;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.Logger2;

import org.json.JSONObject;

public class PlainJsonListener extends ResponseCallback<JSONObject> {
    ResultCallback<JSONObject> callback;

    public PlainJsonListener(ResultCallback<JSONObject> callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onFail(error, "", 10002);
    }

    @Override
    public void onResponse(JSONObject json) {
        if (json != null) {
            // Logs the whole reply at debug level before "ret" is checked.
            Logger2.logD("response == " + json);
            String ret = json.optString("ret");
            if (TextUtils.isEmpty(ret)) {
                callback.onSuccess(json, 10002);
            } else {
                callback.onFail(null, ApiConstants.getErrorMsg(Integer.valueOf(ret)), 10002);
            }
        } else {
            callback.onFail(null, "", 10002);
        }

    }

}
