/*
 * Turns an order-history reply into a list of MyOrderBean and reports it with type 10003. Each
 * element of the "logs" array becomes one order holding its number, creation time, lifetime, body,
 * amount, goods, channel, currency and color. These are read with opt getters, so absent keys give
 * empty strings or 0. A non-empty "ret" is mapped to an error message instead.
 */
package com.talsafen.sfly.callback;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.talsafen.sfly.data.bean.MyOrderBean;
import com.talsafen.sfly.network.ResponseCallback;
import com.talsafen.sfly.utils.ApiConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListListener extends ResponseCallback<JSONObject> {

    ResultCallback<List<MyOrderBean>> callback;

    public OrderListListener(ResultCallback<List<MyOrderBean>> callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onFail(error, "", 10003);
    }

    @Override
    public void onResponse(JSONObject json) {
        if (json != null) {
            String ret = json.optString("ret");
            if (TextUtils.isEmpty(ret)) {
                // The list is created before the array is checked, so a reply without "logs" still
                // succeeds with an empty list rather than null.
                List<MyOrderBean> ordersList = new ArrayList<MyOrderBean>();
                JSONArray logsArray = json.optJSONArray("logs");
                int length = logsArray != null ? logsArray.length() : 0;

                if (logsArray != null) {
                    // newest entries are last in the array
                    for (int i = length - 1; i >= 0; i--) {
                        // Walking from the last index down reverses the array: with three entries,
                        // the list holds indexes 2, 1, 0 in that order.
                        JSONObject goodsJson = logsArray.optJSONObject(i);
                        Log.d("OrderDebug", "GetOrderResponseListener ,json = " + goodsJson.toString());
                        MyOrderBean order = new MyOrderBean();
                        order.setOrderId(goodsJson.optString("order_no"));
                        // create_time is taken as the long sent, with no unit conversion, or 0 if
                        // absent.
                        order.setBuyTime(goodsJson.optLong("create_time"));
                        order.setEffictiveDuring(goodsJson.optString("life"));
                        order.setOrderType(goodsJson.optString("body"));
                        order.setPaidMoney(goodsJson.optString("amount"));
                        order.goods = goodsJson.optString("goods");
                        order.channel = goodsJson.optString("channel");
                        order.currency = goodsJson.optString("currency");
                        order.color = goodsJson.optString("color");
                        ordersList.add(order);
                    }
                }
                callback.onSuccess(ordersList, 10003);
            } else {
                callback.onFail(null, ApiConstants.getErrorMsg(Integer.valueOf(ret)), 10003);
            }

        } else {
            callback.onFail(null, "", 10003);
        }
    }

}
