/*
 * Stands in for the sign-in client inside the "login" native library (the native methods of
 * com.talsafen.sfly.manager.UserHandler). The C JNI glue of the stand-in library forwards each
 * native method to the static method of the same name here. It asks the account calls of the
 * app's server (the first host of AppToJniHandler.getHostName(), as the native code reads it),
 * keeps the signed-in token in the app's files folder as a sign-in client would, and returns the
 * beans the Java side reads. A failure is a bean whose ret is a numeric code ("404" when no usable
 * reply came); nothing is thrown.
 */
package stubs.login;

import android.text.TextUtils;

import com.talsafen.sfly.data.bean.UserLoginToCBean;
import com.talsafen.sfly.data.bean.UserRegisterToCBean;
import com.talsafen.sfly.data.bean.UserStatusToCBean;
import com.talsafen.sfly.manager.AppToJniHandler;
import com.talsafen.sfly.manager.UserHandler;
import com.talsafen.sfly.utils.ApiConstants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public final class LoginClient {

    private static final String NO_REPLY = "404";
    private static final String TOKEN_INVALID = "102";

    private LoginClient() {
    }

    /** Device id: made once per install and kept in the app's files folder. */
    public static synchronized String getDeviceUuid() {
        File file = new File(UserHandler.getLocalPath(), "device_uuid");
        String uuid = read(file);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            write(file, uuid);
        }
        return uuid;
    }

    public static void clearUserInfo() {
        String token = token();
        if (!TextUtils.isEmpty(token)) {
            call("/user/logout/?token=" + encode(token), new JSONObject());
        }
        sessionFile().delete();
    }

    public static UserLoginToCBean loginByEmail(String email, String psw) {
        return login("/user/login/email/", json("email", email, "password", psw, "uuid", getDeviceUuid()));
    }

    public static UserLoginToCBean loginByPhone(String phone, String psw) {
        return login("/user/login/phone/", json("phone_number", phone, "password", psw, "uuid", getDeviceUuid()));
    }

    public static UserStatusToCBean getLoginedUserInfo() {
        String token = token();
        if (TextUtils.isEmpty(token)) {
            UserStatusToCBean bean = new UserStatusToCBean();
            bean.ret = TOKEN_INVALID;
            return bean;
        }
        return status("/user/status/?uuid=" + encode(getDeviceUuid()) + "&token=" + encode(token));
    }

    public static UserStatusToCBean getUnloginedUserInfo() {
        return status("/user/status/?uuid=" + encode(getDeviceUuid()));
    }

    public static UserStatusToCBean getUserInfo() {
        return TextUtils.isEmpty(token()) ? getUnloginedUserInfo() : getLoginedUserInfo();
    }

    public static UserRegisterToCBean registerAccount(String phone, String psw, String phoneCountry, String code,
                                                      String channel, String uuid) {
        return register("/user/register/phone/", json("phone_number", phone, "password", psw,
                "country", phoneCountry, "code", code, "channel", channel, "uuid", uuid));
    }

    public static UserRegisterToCBean resetUserPassword(String phone, String psw, String phoneCountry, String code,
                                                        String channel) {
        return register("/user/findpwd/phone/", json("phone_number", phone, "password", psw,
                "country", phoneCountry, "code", code, "channel", channel));
    }

    /* ---------------- replies to beans ---------------- */

    private static UserLoginToCBean login(String path, JSONObject body) {
        UserLoginToCBean bean = new UserLoginToCBean();
        JSONObject reply = call(path, body);
        bean.ret = ret(reply);
        if (bean.ret == null) {
            bean.token = reply.optString("token");
            bean.vipLife = reply.optLong("vip_life");
            bean.unlocked = reply.optBoolean("unlocked");
            bean.isOldUserImport = reply.optBoolean("isOldUserImport");
            bean.nickName = reply.optString("nickname");
            bean.time = reply.optInt("time");
            write(sessionFile(), bean.token);
        }
        return bean;
    }

    private static UserStatusToCBean status(String path) {
        UserStatusToCBean bean = new UserStatusToCBean();
        JSONObject reply = call(path, null);
        bean.ret = ret(reply);
        if (bean.ret == null) {
            bean.vipLife = reply.optLong("vip_life");
            bean.uuidLife = reply.optLong("uuid_life");
            bean.unlocked = reply.optBoolean("unlocked");
            bean.nickName = reply.optString("nickname");
            bean.time = reply.optInt("time");
        } else if (TOKEN_INVALID.equals(bean.ret)) {
            sessionFile().delete();
        }
        return bean;
    }

    private static UserRegisterToCBean register(String path, JSONObject body) {
        UserRegisterToCBean bean = new UserRegisterToCBean();
        JSONObject reply = call(path, body);
        bean.ret = ret(reply);
        if (bean.ret == null) {
            bean.token = reply.optString("token");
            bean.time = reply.optInt("time");
            write(sessionFile(), bean.token);
        }
        return bean;
    }

    /** null for a success, else the numeric code of the failure. */
    private static String ret(JSONObject reply) {
        if (reply == null) {
            return NO_REPLY;
        }
        String ret = reply.optString("ret");
        if (TextUtils.isEmpty(ret)) {
            return null;
        }
        return ret.matches("\\d+") ? ret : NO_REPLY;
    }

    /* ---------------- HTTP ---------------- */

    /**
     * GET when body is null, else POST of the JSON body; the JSON reply (also of an HTTP error
     * status), or null when none came.
     */
    private static JSONObject call(String path, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(host() + ApiConstants.API_PATH + path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = stream.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The first entry of the host list the app hands to native code. */
    private static String host() {
        String hosts = AppToJniHandler.getHostName();
        if (hosts != null) {
            for (String host : hosts.split(ApiConstants.HOST_SEPARATOR)) {
                host = host.trim();
                if (!host.isEmpty()) {
                    host = host.contains("://") ? host : "http://" + host;
                    return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
                }
            }
        }
        return ApiConstants.DEFAULT_HOST;
    }

    private static JSONObject json(String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /* ---------------- stored session ---------------- */

    private static File sessionFile() {
        return new File(UserHandler.getLocalPath(), "login_session");
    }

    private static String token() {
        return read(sessionFile());
    }

    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static void write(File file, String text) {
        try {
            Files.write(file.toPath(), (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // a session that cannot be stored is simply not kept
        }
    }
}
