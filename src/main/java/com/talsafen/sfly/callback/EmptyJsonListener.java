/*
 * Accepts a JSON reply or a network error and does nothing with either, so no ResultCallback is
 * involved.
 */
package com.talsafen.sfly.callback;

import com.android.volley.VolleyError;
import com.talsafen.sfly.network.ResponseCallback;

import org.json.JSONObject;

public class EmptyJsonListener extends ResponseCallback<JSONObject> {

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(JSONObject response) {

    }

}
