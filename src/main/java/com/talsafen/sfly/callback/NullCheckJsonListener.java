/*
 * Reports only failures, with type 10007. A network error or a null reply reaches onFail with an
 * empty message, while a non-null reply triggers no callback at all.
 */
package com.talsafen.sfly.callback;

import com.android.volley.VolleyError;
import com.talsafen.sfly.network.ResponseCallback;

import org.json.JSONObject;

public class NullCheckJsonListener extends ResponseCallback<JSONObject> {

    ResultCallback<JSONObject> callback;
    
    public NullCheckJsonListener(ResultCallback<JSONObject> callback){
        this.callback = callback;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onFail(error, "", 10007);
    }

    @Override
    public void onResponse(JSONObject response) {
        if(response == null){
            callback.onFail(null, "", 10007);
        }
        
    }

}
