/*
 * Every endpoint method here builds a URL with url and param, builds a JSON body with body and
 * put, and hands both to send through get or post. send logs the request with the token masked and
 * queues a Volley JsonObjectRequest. It also turns an HTTP error whose body carries "ret" into an
 * ordinary response, so callers handle server error codes in one place. The "once" flag picks a
 * different addQueue overload for state-changing calls. The calls that report through broadcasts
 * wrap their reply in ReplyCallback, which maps "ret" to a message and clears the login on code
 * 102 before the broadcast goes out.
 */
package com.talsafen.sfly.manager;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.broadcast.BroadcastManager;
import com.talsafen.sfly.network.RequestManager;
import com.talsafen.sfly.network.ResponseCallback;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The app's HTTP API over Volley. Each call goes to the first base URL of
 * ApiConstants.getDouUrlList(); the account calls carry the stored token as the "token" query
 * parameter, POST bodies are JSON. A reply without "ret" (or with an empty one) is a success; an
 * error reply is {"ret":"<numeric code>"}, also when it comes with an HTTP error status.
 */
public class UserApi {

    /**
     * Goes between the base URL and each endpoint path, giving base + API + "/user/info/" for
     * example.
     */
    private static final String API = ApiConstants.API_PATH;

    /* ---------- verification codes, accounts, profile ---------- */

    public static void getVerifyCodeRegist(String phone, String countryCode, ResponseCallback<JSONObject> callback) {
        // No token is sent because the user has no account yet, and "once" is false, so this goes
        // through the plain addQueue overload.
        post(url("/sms/register/", false), phoneBody(phone, countryCode), callback, false);
    }

    public static void getVerifyCodeFind(String phone, String countryCode, ResponseCallback<JSONObject> callback) {
        post(url("/sms/findpwd/", false), phoneBody(phone, countryCode), callback, false);
    }

    public static void getVerifyCode(String phone, String countryCode, ResponseCallback<JSONObject> callback) {
        // Unlike the two calls above, unlocking is tied to an account, so the URL carries the
        // token.
        post(url("/sms/unlock/", true), phoneBody(phone, countryCode), callback, false);
    }

    public static void vipUserUnlock(String phone, String countryCode, String code, ResponseCallback<JSONObject> callback) {
        // put adds "code" to the same object phoneBody returned, giving the body {phone_number,
        // country, code}.
        post(url("/user/unlock/", true), put(phoneBody(phone, countryCode), "code", code), callback, true);
    }

    public static void registEmail(String email, String password, String uuid, ResponseCallback<JSONObject> callback) {
        // The channel comes from the app's manifest meta-data; body turns a missing (null) value
        // into "".
        JSONObject body = body("email", email, "password", password, "uuid", uuid,
                "channel", CommonUtils.getMetaData("UMENG_CHANNEL"));
        post(url("/user/register/email/", false), body, callback, true);
    }

    public static void findPasswordByEmail(String email, ResponseCallback<JSONObject> callback) {
        post(url("/user/findpwd/email/", false), body("email", email), callback, true);
    }

    public static void updatePassword(String oldPassword, String newPassword, ResponseCallback<JSONObject> callback) {
        post(url("/user/password/", true), body("old_password", oldPassword, "password", newPassword), callback, true);
    }

    public static void getPersonalInfo(ResponseCallback<JSONObject> callback) {
        get(url("/user/info/", true), callback);
    }

    /**
     * Answers by the broadcast ACTION_USER_NIKENAME_CHANGED once the server has taken the name.
     */
    public static void setUserNickName(String nickName) {
        // ReplyCallback reports an error for any non-empty "ret", so only an accepted name
        // broadcasts; a refused one stays silent to listeners.
        post(url("/user/nickname/", true), body("nickname", nickName), new ReplyCallback() {
            @Override
            void onReply(JSONObject reply, String error) {
                if (error == null) {
                    broadcast(BroadcastManager.ACTION_USER_NIKENAME_CHANGED, null);
                }
            }
        }, true);
    }

    /**
     * sex: 1 male, 2 female, 0 unknown. On success the gender is stored, then
     * ACTION_USER_SEX_CHANGED is broadcast.
     */
    public static void setUserSex(final int sex) {
        // The number goes as a string, so 2 is sent as "2".
        post(url("/user/sex/", true), body("sex", String.valueOf(sex)), new ReplyCallback() {
            @Override
            void onReply(JSONObject reply, String error) {
                if (error == null) {
                    // The gender is stored only after the server accepts it, so local state never
                    // runs ahead of the server.
                    LoginState.getInstance().setUserGender(String.valueOf(sex));
                    broadcast(BroadcastManager.ACTION_USER_SEX_CHANGED, null);
                }
            }
        }, true);
    }

    /* ---------- purchase ---------- */

    /**
     * Goods list of the purchase screen, read by GoodsListListener.
     */
    public static void getGoodsList(ResponseCallback<JSONObject> callback) {
        get(param(url("/pay/goods/", true), "uuid", LoginState.getInstance().getUUID()), callback);
    }

    public static void getMyOrder(ResponseCallback<JSONObject> callback) {
        get(url("/pay/orders/", true), callback);
    }

    public static void buyVipAL(String goodsId, String channel, String language, String uuid, String region,
                                ResponseCallback<JSONObject> callback) {
        // Any null argument becomes "" in the body, so all five keys are always present.
        JSONObject body = body("goods_id", goodsId, "channel", channel, "language", language, "uuid", uuid,
                "region", region);
        post(url("/pay/order/", true), body, callback, true);
    }

    /**
     * Creates a PayPal order and answers by the broadcast ACTION_PAYPAL_GET_ORDER with
     * {order_id, amount (cents), currency}; a refused order answers by ACTION_PAYPAL_CHECK_RESULT
     * with the message in "data".
     */
    public static void buyVipPaypal(String goodsId, String channel, String language, String uuid) {
        JSONObject body = body("goods_id", goodsId, "channel", channel, "language", language, "uuid", uuid);
        post(url("/pay/paypal/order/", true), body, new ReplyCallback() {
            @Override
            void onReply(JSONObject reply, String error) {
                // A new Bundle is built for every reply, so no extras leak from one broadcast into
                // the next.
                Bundle data = new Bundle();
                if (error == null) {
                    data.putString("order_id", reply.optString("order_id"));
                    // optInt yields 0 when "amount" is missing or not a number.
                    data.putInt("amount", reply.optInt("amount"));
                    data.putString("currency", reply.optString("currency"));
                    broadcast(BroadcastManager.ACTION_PAYPAL_GET_ORDER, data);
                } else {
                    // On failure the message travels under "data", on the same action the verify
                    // call uses.
                    data.putString("data", error);
                    broadcast(BroadcastManager.ACTION_PAYPAL_CHECK_RESULT, data);
                }
            }
        }, true);
    }

    /**
     * Asks the server whether the PayPal payment of the order went through; answers by the
     * broadcast ACTION_PAYPAL_CHECK_RESULT, whose "data" is null when it did and the reason when
     * it did not.
     */
    public static void buyVipPaypalCheckResult(String paymentId, String orderId) {
        post(url("/pay/paypal/verify/", true), body("payment_id", paymentId, "order_id", orderId), new ReplyCallback() {
            @Override
            void onReply(JSONObject reply, String error) {
                Bundle data = new Bundle();
                // error is null on success, so receivers tell the two outcomes apart by whether
                // "data" is null.
                data.putString("data", error);
                broadcast(BroadcastManager.ACTION_PAYPAL_CHECK_RESULT, data);
            }
        }, true);
    }

    public static void buyStripOrder(String stripeToken, String goodsId, String region, ResponseCallback<JSONObject> callback) {
        JSONObject body = body("stripe_token", stripeToken, "goods_id", goodsId, "region", region);
        // posted with "once" set, so a charge takes the no-retry path like the other orders.
        post(url("/pay/stripe/charge/", true), body, callback, true);
    }

    /* ---------- share, sign-in, notices, feedback ---------- */

    public static void getShareUser(ResponseCallback<JSONObject> callback) {
        get(url("/share/", true), callback);
    }

    public static void getShareUnUser(ResponseCallback<JSONObject> callback) {
        get(param(url("/share/", false), "uuid", LoginState.getInstance().getUUID()), callback);
    }

    public static void getShareIdList(ResponseCallback<JSONObject> callback) {
        get(url("/share/logs/", true), callback);
    }

    public static void isSign(ResponseCallback<JSONObject> callback) {
        get(url("/task/sign/", true), callback);
    }

    public static void isSignUnLogin(ResponseCallback<JSONObject> callback) {
        get(param(url("/task/sign/", false), "uuid", LoginState.getInstance().getUUID()), callback);
    }

    public static void sinToUser(ResponseCallback<JSONObject> callback) {
        // The empty JSON object still makes this a POST with a body; "once" keeps a slow sign-in
        // from being sent twice.
        post(url("/task/sign/", true), new JSONObject(), callback, true);
    }

    public static void getMainNotice(String language, ResponseCallback<JSONObject> callback) {
        get(param(url("/notice/latest/", false), "lang", language), callback);
    }

    /** The main screen's floating ad, read by MainFragment's adRequest. */
    public static void getMainAd(ResponseCallback<JSONObject> callback) {
        get(url("/ad/main/", false), callback);
    }

    public static void getNoticeList(String language, ResponseCallback<JSONObject> callback) {
        get(param(url("/notice/list/", false), "lang", language), callback);
    }

    public static void feedBackUser(String contact, String content, String uuid, ResponseCallback<JSONObject> callback) {
        // Same endpoint and body as feedBackUUID; the only difference is that this URL carries the
        // token.
        post(url("/feedback/", true), body("contact", contact, "content", content, "uuid", uuid), callback, true);
    }

    public static void feedBackUUID(String contact, String content, String uuid, ResponseCallback<JSONObject> callback) {
        post(url("/feedback/", false), body("contact", contact, "content", content, "uuid", uuid), callback, true);
    }

    /* ---------- images ---------- */

    public static void getImage(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        // Width and height 0 make Volley decode at full size; RGB_565 takes 2 bytes per pixel
        // instead of 4.
        RequestManager.getInstance().addQueue(new ImageRequest(url, listener, 0, 0, Bitmap.Config.RGB_565, errorListener));
    }

    public static void getImageHaveCache(ImageView imageView, String url, int defaultImageResId, int errorImageResId) {
        // Goes through ImageLoader and its cache; the listener shows the default image while
        // loading and the error image on failure.
        RequestManager.getInstance().getImageLoader().get(url,
                ImageLoader.getImageListener(imageView, defaultImageResId, errorImageResId));
    }

    /* ---------- configuration ---------- */

    public static void getHostName(ResponseCallback<JSONObject> callback) {
        get(url("/hosts/", false), callback);
    }

    public static void getDnsConfigs(ResponseCallback<JSONObject> callback) {
        get(url("/dns/config/", false), callback);
    }

    public static void isRegistBenifit(ResponseCallback<JSONObject> callback) {
        get(param(url("/benefit/", false), "channel", CommonUtils.getMetaData("UMENG_CHANNEL")), callback);
    }

    public static void getLocation(ResponseCallback<JSONObject> callback) {
        get(param(url("/location/", false), "uuid", LoginState.getInstance().getUUID()), callback);
    }

    public static void getLocationInfo(ResponseCallback<JSONObject> callback) {
        get(url("/ip/location/", false), callback);
    }

    public static void getConfig(ResponseCallback<JSONObject> callback) {
        get(url("/config/", false), callback);
    }

    public static void getRegionConfig(ResponseCallback<JSONObject> callback) {
        get(url("/region/", false), callback);
    }

    public static void setUserPhoneStatus(ResponseCallback<JSONObject> callback) {
        // The body carries the uuid, device model, OS release, app version and channel, all as
        // strings.
        JSONObject body = body("uuid", LoginState.getInstance().getUUID(), "model", Build.MODEL,
                "os_version", Build.VERSION.RELEASE, "app_version", SFlyApplication.getInstance().getAppVersion(),
                "channel", CommonUtils.getMetaData("UMENG_CHANNEL"));
        // Not "once", so this report goes through the plain addQueue overload.
        post(url("/device/status/", false), body, callback, false);
    }

    public static void getCheckVpnInfo(ResponseCallback<JSONObject> callback) {
        get(url("/check/config/", false), callback);
    }

    public static void getSpeedStatus(ResponseCallback<JSONObject> callback) {
        get(url("/speed/", false), callback);
    }

    /* ---------- plumbing ---------- */

    private static String url(String path, boolean withToken) {
        // The first base URL is always used, so the list must hold at least one entry.
        String url = ApiConstants.getDouUrlList().get(0) + API + path;
        // Only token calls go through ApiConstants.makeUrlGet; the others return the bare URL.
        return withToken ? ApiConstants.makeUrlGet(url, LoginState.getInstance().getToken()) : url;
    }

    private static String param(String url, String key, String value) {
        try {
            // Chooses "&" when the URL already has a query, for example after makeUrlGet, else
            // "?"; uuid "a b" on ".../share/" gives ".../share/?uuid=a+b".
            return url + (url.contains("?") ? "&" : "?") + key + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject body(String... keyValues) {
        JSONObject body = new JSONObject();
        // The loop walks pairs and stops before a lone trailing key, so ("a","1","b") gives
        // {"a":"1"}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(body, keyValues[i], keyValues[i + 1]);
        }
        return body;
    }

    private static JSONObject phoneBody(String phone, String countryCode) {
        return body("phone_number", phone, "country", countryCode);
    }

    private static JSONObject put(JSONObject body, String key, String value) {
        try {
            // A null value is stored as "", so the key is never left out of the body.
            body.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }

    private static void get(String url, ResponseCallback<JSONObject> callback) {
        // GETs never take the "once" path and send no body.
        send(Request.Method.GET, url, null, callback, false);
    }

    /**
     * once: orders, sign-ins, registrations and other changes are not retried, so a slow reply
     * cannot apply them twice.
     */
    private static void post(String url, JSONObject body, ResponseCallback<JSONObject> callback, boolean once) {
        send(Request.Method.POST, url, body, callback, once);
    }

    private static void send(int method, String url, JSONObject body, final ResponseCallback<JSONObject> callback,
                             boolean once) {
        // The regex masks the token value up to the next '&', so "?token=abc&uuid=1" is logged as
        // "?token=***&uuid=1".
        Logger2.logI("UserApi " + (method == Request.Method.GET ? "GET " : "POST ") + url.replaceAll("token=[^&]*", "token=***"));
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Successful replies go through unchanged, including any "ret" they carry.
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A server error that sends a {"ret":...} body reaches the caller through
                // onResponse; onErrorResponse only sees failures without such a body.
                JSONObject reply = errorReply(error);
                if (reply != null) {
                    callback.onResponse(reply);
                } else {
                    callback.onErrorResponse(error);
                }
            }
        });
        if (once) {
            // Calls with "once" set use the addQueue overload with 5000 and 0; all others use the
            // plain overload.
            RequestManager.getInstance().addQueue(request, 5000, 0);
        } else {
            RequestManager.getInstance().addQueue(request);
        }
    }

    /**
     * The {"ret":...} body of an HTTP error reply, or null when there is none.
     */
    private static JSONObject errorReply(VolleyError error) {
        // With no received response, or an empty one, there is nothing to parse.
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }
        try {
            // The body is decoded as UTF-8 and parsed as JSON; a non-JSON body such as an HTML
            // page throws and falls to the catch.
            JSONObject reply = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
            // Valid JSON without "ret" also yields null, so it is reported as a transport error.
            return reply.has("ret") ? reply : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static void broadcast(String action, Bundle data) {
        // All broadcasts here go through the app's broadcast manager with 0 as the second
        // argument.
        SFlyApplication.getInstance().getBroadcast().sendBroadcast(action, 0, data);
    }

    /**
     * For the calls that answer by broadcast: one reply, error null on success, else the message.
     */
    private abstract static class ReplyCallback extends ResponseCallback<JSONObject> {

        /**
         * Exactly one of the two carries meaning: error is null on success, reply is null on
         * transport failure.
         */
        abstract void onReply(JSONObject reply, String error);

        @Override
        public void onErrorResponse(VolleyError error) {
            // Every transport failure gets the code-404 message whatever the real status was,
            // because error bodies with "ret" were already turned into responses in send.
            onReply(null, ApiConstants.getErrorMsg(404));
        }

        @Override
        public void onResponse(JSONObject reply) {
            if (reply == null) {
                // A null reply is treated like a transport failure.
                onReply(null, ApiConstants.getErrorMsg(404));
                return;
            }
            String ret = reply.optString("ret");
            // optString gives "" when "ret" is missing, so a reply without "ret" counts as
            // success.
            if (TextUtils.isEmpty(ret)) {
                onReply(reply, null);
            } else {
                if ("102".equals(ret)) {
                    // The login is cleared before onReply runs, so the broadcast receivers already
                    // see the logged-out state.
                    LoginState.getInstance().clearLoginStatus();
                }
                // "ret" is read as a number, so "105" becomes 105 and is passed to
                // ApiConstants.getErrorMsg.
                onReply(reply, ApiConstants.getErrorMsg(Integer.valueOf(ret)));
            }
        }
    }
}
