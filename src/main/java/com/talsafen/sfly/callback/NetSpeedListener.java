/*
 * Builds a NetSpeedBean from a reply holding speed and ratio figures and reports it with type
 * 10009. The "total" object supplies overall ratios and speeds. The "detail" object maps region
 * keys to per-region non-VIP, VIP and org speeds. A missing section is skipped, so its fields keep
 * whatever a new NetSpeedBean holds, and a non-empty "ret" is mapped to an error message instead.
 */
package com.talsafen.sfly.callback;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.talsafen.sfly.data.bean.NetSpeedBean;
import com.talsafen.sfly.network.ResponseCallback;
import com.talsafen.sfly.utils.ApiConstants;

import java.util.Iterator;

import org.json.JSONObject;

public class NetSpeedListener extends ResponseCallback<JSONObject> {
    ResultCallback<NetSpeedBean> callback;
    /**
     * A new bean replaces this on every successful reply; the bean from an earlier reply is never
     * reused or merged.
     */
    private NetSpeedBean speedResult;

    public NetSpeedListener(ResultCallback<NetSpeedBean> callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onFail(error, "", 10009);
    }

    @Override
    public void onResponse(JSONObject json) {
        if (json != null) {
            String ret = json.optString("ret");
            if (TextUtils.isEmpty(ret)) {
                JSONObject ratioJson = json.optJSONObject("total");
                JSONObject detailJson = json.optJSONObject("detail");
                // The bean is created before either section is read, so a reply with neither
                // "total" nor "detail" still succeeds with a default bean.
                speedResult = new NetSpeedBean();
                if (ratioJson != null) {
                    // Values stay strings as sent, and optString turns a missing key into an empty
                    // string rather than null.
                    String ratio_novip = ratioJson.optString("ratio_novip");
                    String ratio_vip = ratioJson.optString("ratio_vip");
                    String speed_novip = ratioJson.optString("speed_novip");
                    String speed_org = ratioJson.optString("speed_org");
                    String speed_vip = ratioJson.optString("speed_vip");
                    speedResult.total.ratio_novip = ratio_novip;
                    speedResult.total.ratio_vip = ratio_vip;
                    speedResult.total.speed_novip = speed_novip;
                    speedResult.total.speed_org = speed_org;
                    speedResult.total.speed_vip = speed_vip;
                }

                if (detailJson != null) {
                    @SuppressWarnings("unchecked")
                    Iterator<String> it = detailJson.keys();
                    while (it.hasNext()) {
                        String country = it.next();
                        JSONObject speedJson = detailJson.optJSONObject(country);
                        // A region whose value is not a JSON object is skipped.
                        if (speedJson != null) {
                            String speed_novip = speedJson.optString("speed_novip");
                            String speed_vip = speedJson.optString("speed_vip");
                            String speed_org = speedJson.optString("speed_org");
                            // Only eu, au, us, jp and br are kept. Any other key, such as "uk", is
                            // read and then dropped by the default branch.
                            switch (country) {
                            case "eu":
                                speedResult.detail.eu.speed_novip = speed_novip;
                                speedResult.detail.eu.speed_vip = speed_vip;
                                speedResult.detail.eu.speed_org = speed_org;
                                break;
                            case "au":
                                speedResult.detail.au.speed_novip = speed_novip;
                                speedResult.detail.au.speed_vip = speed_vip;
                                speedResult.detail.au.speed_org = speed_org;
                                break;
                            case "us":
                                speedResult.detail.us.speed_novip = speed_novip;
                                speedResult.detail.us.speed_vip = speed_vip;
                                speedResult.detail.us.speed_org = speed_org;
                                break;
                            case "jp":
                                speedResult.detail.jp.speed_novip = speed_novip;
                                speedResult.detail.jp.speed_vip = speed_vip;
                                speedResult.detail.jp.speed_org = speed_org;
                                break;
                            case "br":
                                speedResult.detail.br.speed_novip = speed_novip;
                                speedResult.detail.br.speed_vip = speed_vip;
                                speedResult.detail.br.speed_org = speed_org;
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
                // onSuccess receives the field's object itself, so it stays reachable through
                // speedResult until the next reply replaces it.
                callback.onSuccess(speedResult, 10009);
            } else {
                callback.onFail(null, ApiConstants.getErrorMsg(Integer.valueOf(ret)), 10009);
            }

        } else {
            callback.onFail(null, "", 10009);
        }
    }

}
