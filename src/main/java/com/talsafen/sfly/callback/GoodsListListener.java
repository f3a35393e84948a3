/*
 * Parses a goods list reply into GoodsBean objects and reports it with type 10004. On success
 * JsonUtils maps the JSON into a GoodsBeanResult, and the result's alipay_channel is copied onto
 * every item. Each item's price strings are then rewritten from cents into formatted amounts, and
 * the amount and currency to show are chosen by the device's country. A non-empty "ret" is mapped
 * to an error message instead.
 */
package com.talsafen.sfly.callback;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.data.bean.GoodsBean;
import com.talsafen.sfly.data.bean.GoodsBeanResult;
import com.talsafen.sfly.network.ResponseCallback;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.JsonUtils;
import com.talsafen.sfly.utils.Logger2;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class GoodsListListener extends ResponseCallback<JSONObject> {
    ResultCallback<List<GoodsBean>> callback;

    public GoodsListListener(ResultCallback<List<GoodsBean>> callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger2.logV("error onResponse" + error.toString());
        callback.onFail(error, "", 10004);
    }

    @Override
    public void onResponse(JSONObject json) {
        Logger2.logV("Enter onResponse" + json.toString());
        if (json != null) {
            String ret = json.optString("ret");
            Logger2.logV("response=" + json.toString());
            if (TextUtils.isEmpty(ret)) {
                Logger2.logV("Before parse");
                // This stays null when parsing gives no result or no goods, so onSuccess can
                // receive null as well as an empty or filled list.
                List<GoodsBean> goodsList = null;
                GoodsBeanResult goodsBeanResult = JsonUtils.parseObject(json.toString(),
                        GoodsBeanResult.class);
                Logger2.logV("goodsBeanResult=" + goodsBeanResult.goods);
                if (goodsBeanResult != null) {
                    goodsList = goodsBeanResult.goods;
                    if (goodsList != null && goodsList.size() > 0) {
                        for (int i = 0; i < goodsList.size(); i++) {
                            // The result holds a single alipay_channel. Copying it onto each item
                            // lets a caller read it from any GoodsBean alone.
                            goodsList.get(i).alipay_channel = goodsBeanResult.alipay_channel;
                        }
                        // An empty list skips formatting and is passed on as parsed.
                        formatPrices(goodsList);
                    }
                }
                callback.onSuccess(goodsList, 10004);
            } else {
                callback.onFail(null, ApiConstants.getErrorMsg(Integer.valueOf(ret)), 10004);
                Logger2.logV("call onFail");
            }
        } else {
            callback.onFail(null, "", 10004);
            Logger2.logV("call onFail");
        }
    }

    // Amounts arrive in cents; picks the displayed amount and currency by the locale's country.
    private void formatPrices(List<GoodsBean> goodsList) {
        // The pattern groups digits in threes and always shows two decimals but forces no leading
        // zero. Its separators come from the default locale.
        DecimalFormat df = new DecimalFormat(",###,###.00");
        for (GoodsBean good : goodsList) {
            // Example: "123456" becomes 1234.56 and is shown as "1,234.56", while "50" becomes 0.5
            // and is shown as ".50".
            float rmfdata = Float.valueOf(good.amount_rmb).floatValue() / 100;
            String show = df.format(rmfdata);
            good.amount_rmb = show;

            // amount_org is optional, so an empty value is left as it is instead of being
            // converted.
            if (!TextUtils.isEmpty(good.amount_org)) {
                float orgInRMB = Float.valueOf(good.amount_org).floatValue() / 100;
                String orgShow = df.format(orgInRMB);
                good.amount_org = orgShow;
            }
            float dollardata = Float.valueOf(good.amount_dollar).floatValue() / 100;
            String dollarshow = df.format(dollardata);
            good.amount_dollar = dollarshow;

            float amount_rs = Float.valueOf(good.amount_rs).floatValue() / 100;
            String rsShow = df.format(amount_rs);
            good.amount_rs = rsShow;
            Logger2.logI("SFlyApplication.getInstance().getResources().getConfiguration().locale.getCountry()"
                    + SFlyApplication.getInstance().getResources().getConfiguration().locale.getCountry());
            // Only "CN" and "ID" get their own amount and currency. Every other country, including
            // an empty one, falls back to the dollar fields.
            if (SFlyApplication.getInstance().getResources().getConfiguration().locale.getCountry().equals("CN")) {
                good.curAmount = good.amount_rmb;
                good.curCurrency = good.currency_rmb;
            } else if (SFlyApplication.getInstance().getResources().getConfiguration().locale.getCountry()
                    .equals("ID")) {
                good.curAmount = good.amount_rs;
                good.curCurrency = good.currency_rs;
            } else {
                good.curAmount = good.amount_dollar;
                good.curCurrency = good.currency_dollar;
            }
        }

    }

}
