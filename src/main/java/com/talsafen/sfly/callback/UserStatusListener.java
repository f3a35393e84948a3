/*
 * Builds a UserStatusBean from a status reply and reports it with type 10008. Which fields are
 * filled depends on LoginState's login flag when the reply arrives. A logged-in user gets the VIP
 * lifetime, VIP flag and unlocked flag, while a logged-out user gets only the uuid lifetime. The
 * reply time is copied in both cases, and a "ret" of 102 clears the login state before the error
 * is reported.
 */
package com.talsafen.sfly.callback;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.talsafen.sfly.data.bean.UserStatusBean;
import com.talsafen.sfly.data.bean.UserStatusToCBean;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.network.ResponseCallback;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.Logger2;

/**
 * 查询状态数据回调
 *
 */
public class UserStatusListener extends ResponseCallback<UserStatusToCBean> {

    private ResultCallback<UserStatusBean> callback;
    private boolean loginStatus;

    public UserStatusListener(ResultCallback<UserStatusBean> callback, boolean loginStatus) {
        this.callback = callback;
        this.loginStatus = loginStatus;
    }

    /**
     * 设置登录状态
     * 
     * @param loginStatus
     */
    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    @Override
    public void onResponse(UserStatusToCBean response) {
        if (response != null) {
            Logger2.logV(response.toString());
            String ret = response.ret;
            if (TextUtils.isEmpty(ret)) {
                UserStatusBean statusBean = new UserStatusBean();
                // 登录状态
                if (LoginState.getInstance().isLoginStatus()) {
                    Long vipLifeValue = response.vipLife;
                    statusBean.vipLife = vipLifeValue;
                    // isVip is only ever set to true here; with a lifetime of 0 or less, it keeps
                    // the bean's initial value.
                    if (vipLifeValue > 0) {
                        statusBean.isVip = true;
                    }
                    statusBean.isUnlocked = response.unlocked;
                }
                // 非登录状态
                else {
                    statusBean.uuidLife = Long.valueOf(response.uuidLife);
                }
                statusBean.time = response.time;
                callback.onSuccess(statusBean, 10008);
            } else {
                if ("102".equals(ret)) {
                    Logger2.logV("ret is 102, clear login status" + response.toString());
                    LoginState.getInstance().clearLoginStatus();
                }
                callback.onFail(null, ApiConstants.getErrorMsg(Integer.valueOf(ret)), 10008);
            }

        } else {
            // A null reply and a network error both fail with the message for error key 404, so
            // the message alone does not tell them apart; only the network case carries a
            // VolleyError.
            callback.onFail(null, ApiConstants.getErrorMsg(404), 10008);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onFail(error, ApiConstants.getErrorMsg(404), 10008);
        Log.v("StatusDebug", error.toString());
    }

}
