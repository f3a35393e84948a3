package com.talsafen.sfly.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.manager.AppPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Server addresses, paths and error texts. The default host comes from the system property
 * "sfly.host", else from the string resource api_default_host; the API base URLs are the stored
 * host list (AppPrefs.getHostIps), rebuilt by initStatic.
 */
public class ApiConstants {

    /** joins and splits the stored host list; String.split takes it as a regex, so it must not be a metacharacter */
    public static final String HOST_SEPARATOR = ",";

    public static final String API_PATH = "/gk/api/v1.0";
    public static final String HEAD_ICON_UPLOAD_PATH = API_PATH + "/user/headimg/";
    public static final String updatePath = API_PATH + "/app/update/";
    private static final String DAILY_TASK_PATH = API_PATH + "/task/daily/";

    public static final int DEFAULT_DNS_CONFIG_VERSION = 0;
    /** placeholder: card payments go through the Stripe stand-in, which creates no token */
    public static final String STRIPE_PUBLISHABLE_KEY = "pk_none";

    /**
     * Runs when the class loads. Without the property and before SFlyApplication exists, the host
     * is "".
     */
    public static String DEFAULT_HOST = readDefaultHost();
    public static String DEFAULT_HOST_LIST = DEFAULT_HOST;
    public static String DEFAULT_WEB_URL = DEFAULT_HOST;
    public static String defaultHostIp = DEFAULT_HOST_LIST;

    /**
     * These use DEFAULT_HOST until initStatic rebuilds them from the stored host list.
     */
    public static String LOG_UPLOAD_URL = DEFAULT_HOST + API_PATH + "/log/upload/";
    public static String CHECK_REPORT_URL = DEFAULT_HOST + API_PATH + "/check/report/";
    public static String PRODUCT_INTRODUCE_URL = DEFAULT_WEB_URL + "/gk/web/v1.0/product/";
    public static String SOCKS5_HELP_URL = DEFAULT_WEB_URL + "/gk/web/v1.0/help/socks5/";
    public static String FIREFOX_HELP_URL = DEFAULT_WEB_URL + "/gk/web/v1.0/help/firefox/";

    public static String authToken = "";

    private static List<String> douUrlList;

    private static String readDefaultHost() {
        String host = System.getProperty("sfly.host");
        if (TextUtils.isEmpty(host) && SFlyApplication.getInstance() != null) {
            host = SFlyApplication.getInstance().getAppContext().getString(R.string.api_default_host);
        }
        // Trailing slashes are removed so that appending API_PATH gives a single slash.
        return host == null ? "" : trimUrl(host);
    }

    /**
     * Re-reads the default host setting and the stored host list and web URL, and rebuilds the
     * base URLs from them.
     */
    public static synchronized void initStatic() {
        DEFAULT_HOST = readDefaultHost();
        DEFAULT_HOST_LIST = DEFAULT_HOST;
        DEFAULT_WEB_URL = DEFAULT_HOST;
        defaultHostIp = DEFAULT_HOST_LIST;

        // Blank entries are skipped. With none left, the default host is used, so get(0) always
        // has an element.
        List<String> list = new ArrayList<String>();
        for (String host : AppPrefs.getInstance().getHostIps()) {
            if (!TextUtils.isEmpty(host.trim())) {
                list.add(toBaseUrl(host.trim()));
            }
        }
        if (list.isEmpty()) {
            list.add(DEFAULT_HOST);
        }
        // The list is assigned only once it is complete, so getDouUrlList never returns a partial
        // list.
        douUrlList = list;

        // Only the first host is used for these URLs and for the daily task calls.
        String base = list.get(0);
        LOG_UPLOAD_URL = base + API_PATH + "/log/upload/";
        CHECK_REPORT_URL = base + API_PATH + "/check/report/";
        String web = trimUrl(AppPrefs.getInstance().getWebUrl());
        PRODUCT_INTRODUCE_URL = web + "/gk/web/v1.0/product/";
        SOCKS5_HELP_URL = web + "/gk/web/v1.0/help/socks5/";
        FIREFOX_HELP_URL = web + "/gk/web/v1.0/help/firefox/";
        Logger2.logI("ApiConstants hosts " + list);
    }

    /**
     * The list is built on first use. Synchronisation with initStatic stops two threads building
     * it at once.
     */
    public static synchronized List<String> getDouUrlList() {
        if (douUrlList == null) {
            initStatic();
        }
        return douUrlList;
    }

    /**
     * A stored host without a scheme is taken as http.
     */
    private static String toBaseUrl(String host) {
        return trimUrl(host.contains("://") ? host : "http://" + host);
    }

    private static String trimUrl(String url) {
        // All trailing slashes are removed: "a//" becomes "a".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static String makeUrlGet(String url, String token) {
        // makeUrlGet("x?a=1", "t") gives "x?a=1&token=t"; a null token gives "token=".
        return url + (url.contains("?") ? "&" : "?") + "token=" + (token == null ? "" : token);
    }

    /**
     * Text for a server "ret" code; 404 stands for a request that got no usable reply.
     */
    public static String getErrorMsg(int code) {
        SFlyApplication app = SFlyApplication.getInstance();
        // Before the application exists, the bare code is returned as text.
        if (app == null) {
            return String.valueOf(code);
        }
        Context context = app.getAppContext();
        switch (code) {
            case 404:
                return context.getString(R.string.api_error_network);
            case 101:
                return context.getString(R.string.api_error_password);
            case 102:
                return context.getString(R.string.api_error_token);
            case 103:
                return context.getString(R.string.api_error_account_exists);
            case 104:
                return context.getString(R.string.api_error_account_unknown);
            case 105:
                return context.getString(R.string.api_error_verify_code);
            case 107:
                return context.getString(R.string.api_error_params);
            case 108:
                return context.getString(R.string.api_error_order);
            case 109:
                return context.getString(R.string.api_error_not_paid);
            case 110:
                return context.getString(R.string.api_error_signed);
            case 111:
                return context.getString(R.string.api_error_goods);
            case 112:
                return context.getString(R.string.api_error_task);
            case 113:
                return context.getString(R.string.api_error_vip);
            default:
                // The code is passed as the format argument of api_error_unknown.
                return context.getString(R.string.api_error_unknown, code);
        }
    }

    /**
     * Sign-in task record of the account: callBack(200, {done_days, task_done}) on the main thread.
     */
    public static void getLogsDailyTask(String token, HttpClient.ResponseCallback callback) {
        // The GET and the POST below share one path; the method alone selects reading versus
        // claiming.
        new HttpClient().get(makeUrlGet(getDouUrlList().get(0) + DAILY_TASK_PATH, token), callback, null);
    }

    /**
     * Exchanges a finished sign-in task for its reward: callBack(200, json) on success.
     */
    public static void transDailyTask(String token, HttpClient.ResponseCallback callback) {
        // The body is an empty JSON object; HttpClient sends it with the JSON content type.
        new HttpClient().post(makeUrlGet(getDouUrlList().get(0) + DAILY_TASK_PATH, token), "{}", callback, null);
    }
}
