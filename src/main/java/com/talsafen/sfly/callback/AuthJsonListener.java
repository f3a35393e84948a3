/*
 * Turns a JSON reply into a ResultCallback call tagged 10007. A missing or empty "ret" field means
 * success, and the whole object is passed on. Any other "ret" is read as an integer error code and
 * mapped to a message through ApiConstants. A "ret" of 102 first clears the shared login state, so
 * the caller's onFail already sees the user as logged out.
 */
package com.talsafen.sfly.callback;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.network.ResponseCallback;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.Logger2;

import org.json.JSONObject;

public class AuthJsonListener extends ResponseCallback<JSONObject> {

    ResultCallback<JSONObject> callback;

    public AuthJsonListener(ResultCallback<JSONObject> callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger2.logE("ERROR json =" + error.getMessage(), error);
        // A network error gets the same message as a null reply, the one for error key 404.
        callback.onFail(error, ApiConstants.getErrorMsg(404), 10007);
    }

    @Override
    public void onResponse(JSONObject json) {

        if (json != null) {
            Logger2.logI("json=" + json.toString());
            String ret = json.optString("ret");
            if (TextUtils.isEmpty(ret)) {
                callback.onSuccess(json, 10007);
            } else {
                if ("102".equals(ret)) {
                    Logger2.logV("ret is 102, clear login status" + json.toString());
                    LoginState.getInstance().clearLoginStatus();
                }
                callback.onFail(null, ApiConstants.getErrorMsg(Integer.valueOf(ret)), 10007);
            }
        } else {
            callback.onFail(null, ApiConstants.getErrorMsg(404), 10007);
        }
    }

}
