/*
 * Handles a registration reply parsed into a UserRegisterToCBean and reports it with type 10007.
 * On success the bean itself goes to the caller unchanged. A non-empty "ret" is mapped to an error
 * message, and 102 first clears the login state.
 */
package com.talsafen.sfly.callback;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.talsafen.sfly.data.bean.UserRegisterToCBean;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.network.ResponseCallback;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.Logger2;

/**
 * 注册接口的监听
 *
 */
public class UserRegisterListener extends ResponseCallback<UserRegisterToCBean> {

    ResultCallback<UserRegisterToCBean> callback;

    public UserRegisterListener(ResultCallback<UserRegisterToCBean> callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A network error and a null reply both fail with an empty message. AuthJsonListener,
        // which shares type 10007, uses error key 404 for these cases instead.
        callback.onFail(error, "", 10007);
    }

    @Override
    public void onResponse(UserRegisterToCBean response) {
        if (response != null) {
            Logger2.logV(response.toString());
            String ret = response.ret;
            if (TextUtils.isEmpty(ret)) {
                callback.onSuccess(response, 10007);
            } else {
                if ("102".equals(ret)) {
                    Logger2.logV("ret is 102, clear login status" + response.toString());
                    LoginState.getInstance().clearLoginStatus();
                }
                callback.onFail(null, ApiConstants.getErrorMsg(Integer.valueOf(ret)), 10007);
            }
        } else {
            callback.onFail(null, "", 10007);
        }

    }

}
