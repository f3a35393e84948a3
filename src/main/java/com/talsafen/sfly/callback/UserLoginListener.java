/*
 * Handles a login reply already parsed into a UserLoginToCBean, with type 10006, the same tag
 * LoginListener uses. On success it copies the token, VIP lifetime, unlocked flag and a non-empty
 * nickname into LoginState, and sets the VIP flag from vipLife. It then gives the caller a
 * LoginBean holding the token and import flag.
 */
package com.talsafen.sfly.callback;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.talsafen.sfly.data.bean.LoginBean;
import com.talsafen.sfly.data.bean.UserLoginToCBean;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.network.ResponseCallback;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.Logger2;

public class UserLoginListener extends ResponseCallback<UserLoginToCBean> {
    ResultCallback<LoginBean> callback;

    public UserLoginListener(ResultCallback<LoginBean> callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onFail(error, "", 10006);
    }

    @Override
    public void onResponse(UserLoginToCBean response) {
        if (response != null) {
            Logger2.logV("response = " + response.toString());
            String ret = response.ret;
            if (TextUtils.isEmpty(ret)) {
                String token = response.token;
                boolean isOldUserImport = response.isOldUserImport;
                LoginBean loginBean = new LoginBean();
                loginBean.token = token;
                loginBean.isOldUserImport = isOldUserImport;
                // LoginState is written before onSuccess, so the caller already sees the new token
                // and VIP data.
                LoginState.getInstance().setToken(token);
                long vipLife = response.vipLife;
                LoginState.getInstance().setVipLife(vipLife);
                // VIP means a positive lifetime. A value of 0 or less sets the flag to false, so
                // an earlier VIP state does not linger.
                if (vipLife > 0) {
                    LoginState.getInstance().setIsVip(true);
                } else {
                    LoginState.getInstance().setIsVip(false);
                }
                LoginState.getInstance().setUnlocked(response.unlocked);
                String nickName = response.nickName;
                if (!TextUtils.isEmpty(nickName)) {
                    LoginState.getInstance().setNickName(nickName);
                }
                callback.onSuccess(loginBean, 10006);
            } else {
                // An error code, including 102, leaves the login state as it was.
                callback.onFail(null, ApiConstants.getErrorMsg(Integer.valueOf(response.ret)), 10006);
            }

        } else {
            callback.onFail(null, "", 10006);
        }
    }

}
