/*
 * Handles a login reply with type 10006. On success it stores the token, VIP lifetime, VIP flag,
 * unlocked flag and nickname in the shared LoginState, then hands the caller a LoginBean with the
 * token and import flag. Because LoginState is updated first, the caller's onSuccess already sees
 * the new login data.
 */
package com.talsafen.sfly.callback;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.talsafen.sfly.data.bean.LoginBean;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.network.ResponseCallback;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.Logger2;

import org.json.JSONObject;

public class LoginListener extends ResponseCallback<JSONObject> {
    ResultCallback<LoginBean> callback;

    public LoginListener(ResultCallback<LoginBean> callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onFail(error, "", 10006);
    }

    @Override
    public void onResponse(JSONObject json) {
        if (json != null) {
            Logger2.logV("response received");
            String ret = json.optString("ret");
            if (TextUtils.isEmpty(ret)) {
                String token = json.optString("token");
                boolean isOldUserImport = json.optBoolean("isOldUserImport");
                LoginBean loginBean = new LoginBean();
                loginBean.token = token;
                loginBean.isOldUserImport = isOldUserImport;
                LoginState.getInstance().setToken(token);
                // optLong gives 0 when "vip_life" is missing, so such a reply marks the user as
                // not VIP.
                long vipLife = json.optLong("vip_life");
                LoginState.getInstance().setVipLife(vipLife);
                if (vipLife > 0) {
                    LoginState.getInstance().setIsVip(true);
                } else {
                    LoginState.getInstance().setIsVip(false);
                }
                // optBoolean gives false when "unlocked" is missing.
                LoginState.getInstance().setUnlocked(json.optBoolean("unlocked"));
                String nickName = json.optString("nickname");
                // An empty or absent nickname leaves the nickname in LoginState untouched.
                if (!TextUtils.isEmpty(nickName)) {
                    LoginState.getInstance().setNickName(nickName);
                }
                callback.onSuccess(loginBean, 10006);
            } else {
                // Unlike AuthJsonListener, an error code here, including 102, does not clear the
                // login state.
                callback.onFail(null, ApiConstants.getErrorMsg(Integer.valueOf(ret)), 10006);
            }

        } else {
            callback.onFail(null, "", 10006);
        }
    }

}
