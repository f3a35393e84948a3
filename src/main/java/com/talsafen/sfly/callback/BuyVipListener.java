/*
 * Handles the reply to a VIP purchase and reports it with type 10001. On success it wraps the
 * order id and the full reply text in a BuyVipBean; otherwise it maps "ret" to an error message.
 */
package com.talsafen.sfly.callback;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.talsafen.sfly.data.bean.BuyVipBean;
import com.talsafen.sfly.network.ResponseCallback;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.Logger2;

import org.json.JSONObject;

public class BuyVipListener extends ResponseCallback<JSONObject> {
    ResultCallback<BuyVipBean> callback;

    public BuyVipListener(ResultCallback<BuyVipBean> callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Unlike the error-code path, a network error passes an empty message, so only the
        // VolleyError carries detail.
        callback.onFail(error, "", 10001);
    }

    @Override
    public void onResponse(JSONObject response) {
        if (response != null) {
            Logger2.logI("response = " + response);
            String ret = response.optString("ret");
            if (TextUtils.isEmpty(ret)) {
                // optString yields an empty string when "id" is absent, so such a reply still
                // succeeds with an empty order id.
                String orderId = response.optString("id");
                BuyVipBean buyVipBean = new BuyVipBean();
                buyVipBean.oderId = orderId;
                buyVipBean.originStr = response.toString();
                callback.onSuccess(buyVipBean, 10001);
            } else {
                callback.onFail(null, ApiConstants.getErrorMsg(Integer.valueOf(ret)), 10001);
            }
        } else {
            callback.onFail(null, "", 10001);
        }
    }

}
