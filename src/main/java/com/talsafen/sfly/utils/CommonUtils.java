/*
 * Collects the app's static helpers for device identity, installed-app listing, date and size
 * formatting, network probing and launching system or vendor screens. Most helpers reach the
 * application context through the SFlyApplication singleton, and several read or write persisted
 * values through AppPrefs or LoginState. The device-id path goes from getMyUUID to getMac and
 * falls back to a stored random UUID. App listing runs through the getAppInfo overloads, which
 * filter against the lazily built skip-package set from getSkipApps. The probing helpers
 * (checkDNS, TCP, checkFiles) fill CheckDNSrouteBean results or check files against names read
 * from the bundled property.properties asset via getPropertiesURL.
 */
package com.talsafen.sfly.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.data.bean.CheckDNSrouteBean;
import com.talsafen.sfly.data.bean.SelfRoadAppBean;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.ui.LoginActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;

/**
 * Holds only static members; the skip-package array and the set built from it are its only static
 * fields, and every other method works on its arguments or on system services.
 */
public class CommonUtils {

    /**
     * Hashes the string's bytes in the platform default charset and returns the 16-byte digest as
     * 32 uppercase hex characters; any exception, including one from a null input, is printed and
     * turns into a null return.
     */
    public static final String MD5(final String s) {
        final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        try {
            byte[] btInput = s.getBytes();
            // Obtain a message digest object of the MD5 algorithm
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            // Get the digest, a byte array of 16 elements
            byte[] md = mdInst.digest();
            int j = md.length;
            // Two hex characters per digest byte, so an MD5 digest of 16 bytes needs 32 slots, and
            // k advances by two per byte.
            char str[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // The byte is widened to a signed int before the shift, so the & 0xf mask is what
                // drops the copied sign bits: for byte 0xA3 (-93), -93 >>> 4 is 0x0FFFFFFA, masked
                // to 0xA, giving 'A'; the low nibble 3 then gives '3'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies two boolean preferences into the settings object; when either key was never written,
     * the setting receives true.
     */
    public static void loadSharedPreferences(SharedPreferences prefs,
            AccelSettings settings) {
        settings.setShouldActiveOnWifi(prefs
                .getBoolean("pref_accel_on_wifi", true));
        settings.setShouldNotifyWhenSavingsAreOff(prefs.getBoolean(
                "pref_show_notification", true));
    }


    /**
     * Returns a device identifier, trying in order: the UUID cached in AppPrefs, the telephony
     * device id, the Wi-Fi MAC address with dashes removed, and finally a random UUID kept under a
     * separate preference key.
     */
    public static String getMyUUID() {
        String androidid = AppPrefs.getInstance().getUUID();
        Logger2.logD("UserHandler get uuid ======" + androidid);

        // A non-empty cached value short-circuits everything below, so once a device id or MAC has
        // been cached it is returned on every later call without touching telephony or Wi-Fi.
        if (!TextUtils.isEmpty(androidid)) {
            Logger2.logD("jinyaoshiloguuid1 ======" + androidid);
            return androidid;
        }

        final TelephonyManager tm = (TelephonyManager) SFlyApplication.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, androidId;

        tmDevice = tm.getDeviceId();
        // A null device id moves the lookup to the MAC address; a non-null one is cached and
        // returned below.
        if (tmDevice == null) {
            String mac = getMac();
            // getMac reports "nil" when the Wi-Fi stack gives no address or one that does not
            // split into six colon-separated parts.
            if (mac.equals("nil")) {
                final String randomUUID = AppPrefs.getInstance().getSavedRandomUUID();
                // The random UUID is created once and stored with setSavedRandomUUID rather than
                // setUUID, so later calls still retry the telephony and MAC lookups before
                // returning this same saved value.
                if (TextUtils.isEmpty(randomUUID)) {
                    androidId = UUID.randomUUID().toString();
                    AppPrefs.getInstance().setSavedRandomUUID(androidId);
                    Logger2.logD("jinyaoshiloguuid4 ======" + androidId);
                    return androidId;
                }
                Logger2.logD("jinyaoshiloguuid5 ======" + randomUUID);
                return randomUUID;
            }
            Logger2.logD("jinyaoshiloguuid3 ======" + mac);
            // Dashes are stripped before caching, so "AA-BB-CC-DD-EE-FF" from getMac is stored and
            // returned as "AABBCCDDEEFF".
            AppPrefs.getInstance().setUUID(mac.replace("-", ""));
            return mac.replace("-", "");
        }

        Logger2.logD("jinyaoshiloguuid2 ======" + tmDevice);
        // Caching the device id here makes the early return at the top of the method take over on
        // later calls.
        AppPrefs.getInstance().setUUID(tmDevice);
        return tmDevice;

    }

    /**
     * Returns the Wi-Fi MAC address in uppercase, dash-separated form; it returns null when there
     * is no WifiManager or no connection info, and "nil" when the address is missing or malformed.
     */
    public static String getMac() {

        WifiManager mWifiManager = (WifiManager) SFlyApplication.getInstance()
                .getAppContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager == null) {
            return null;
        }
        String s;
        String[] sArray;
        StringBuffer sb;
        WifiInfo wifiInfo = mWifiManager == null ? null : mWifiManager
                .getConnectionInfo();
        if (wifiInfo != null) {
            s = wifiInfo.getMacAddress();
            // A missing address is reported as the marker string "nil" rather than null, which is
            // the value getMyUUID tests for.
            if (s == null) {
                return "nil";
            }
            sArray = s.toUpperCase().split(":");
            // Only a six-part address is accepted; any other count after splitting on ':' also
            // yields "nil".
            if (sArray.length != 6) {
                return "nil";
            }
            // Rebuilds the address with dashes in place of colons, so "aa:bb:cc:dd:ee:ff" becomes
            // "AA-BB-CC-DD-EE-FF" after the earlier toUpperCase.
            sb = new StringBuffer();
            sb.append(sArray[0]);
            sb.append("-");
            sb.append(sArray[1]);
            sb.append("-");
            sb.append(sArray[2]);
            sb.append("-");
            sb.append(sArray[3]);
            sb.append("-");
            sb.append(sArray[4]);
            sb.append("-");
            sb.append(sArray[5]);

            return sb.toString();

        }

        // Reached only when the manager exists but gives no connection info, so callers see null
        // rather than "nil" in this case.
        return null;

    }

    /**
     * Looks up this app's own PackageInfo with no extra flags; a NameNotFoundException is printed
     * and the method returns null.
     */
    public static PackageInfo getVersion() {
        Context appContext = SFlyApplication.getInstance().getAppContext();
        PackageManager packageManager = appContext.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(
                    appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo;
    }

    /**
     * Treats Wi-Fi as active only when the radio is enabled and the connection reports a non-zero
     * IPv4 address; missing connection info counts as address 0.
     */
    public static boolean isWiFiActive(Context context) {
        WifiManager mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

        // The integer address 0 stands for "no address", both when the connection info is absent
        // and when the platform reports no IP.
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        if (wifiInfo == null) {
            Logger2.logV("wifiInfo = null");
        }
        Logger2.logV("ipAddress =" + ipAddress);
        Logger2.logV("mWifiManager.isWifiEnabled() ="
                + mWifiManager.isWifiEnabled());

        // The reflective read of the private mIpAddress field is for logging only; its value and
        // any exception it throws leave the returned result unchanged.
        if (ipAddress == 0) {
            try {
                Field field = wifiInfo.getClass()
                        .getDeclaredField("mIpAddress");
                field.setAccessible(true);
                String ipString = (String) field.get(wifiInfo);
                Logger2.logV("ipString =" + ipString);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.logV("Exception ");
            }
        }

        // Both conditions must hold: an enabled radio without an address, or an address with the
        // radio disabled, gives false.
        return (mWifiManager.isWifiEnabled() && ipAddress != 0);
    }

    public static String getIpAdd(Context context){
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ip = mWifiManager.getConnectionInfo().getIpAddress();

        //    解析ip地址
        return intToIp(ip);
    }

    //将获取的int转为真正的ip地址
    public static String intToIp(int i) {
        return (i & 0xFF)+ "." + ((i >> 8 ) & 0xFF) + "." + ((i >> 16 ) & 0xFF) + "."
                + (i >> 24 & 0xFF) ;
    }


    /**
     * Returns the login flag from LoginState and, when logged out, opens LoginActivity from the
     * given context as a side effect before returning false.
     */
    public static boolean isLogin(Context context) {
        if (!LoginState.getInstance().isLoginStatus()) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return false;
        }
        return true;
    }

    /**
     * Validates an address against a fixed pattern; any exception while matching, such as a null
     * input, leaves the result false.
     */
    public static boolean checkEmail(String email) {
        boolean flag = false;

        try {
            String check =
                    "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        } catch (Exception ignored) {
        }
        return flag;
    }

    /**
     * Checks for an 11-digit number with one of the accepted three-digit prefixes; any exception
     * while matching, such as a null input, leaves the result false.
     */
    public static boolean isPhoneNumber(String mobiles) {

        boolean flag = false;

        try {
            // Accepts 13 followed by any digit, 15 followed by any digit except 4 (the class
            // [^4,\D] excludes '4', ',' and non-digits), or 18 followed by 0 or 5-9, then exactly
            // eight digits: "15812345678" matches, "15412345678" does not.
            String check =
                    "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$" ;
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(mobiles);
            flag = matcher.matches();
        } catch (Exception ignored) {
        }
        return flag;

    }

    /**
     * Despite its name, takes epoch milliseconds, not seconds, and formats the date only as
     * yyyy-MM-dd in the device's default time zone.
     */
    public static String getDateBySeconds(long times) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date(times));
        return date;
    }

    /**
     * Also takes milliseconds; adds the 24-hour time of day to the date.
     */
    public static String getDateBySeconds1(long times) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date(times));
        return date;
    }

    /**
     * Unlike the two above, takes epoch seconds and multiplies by 1000L before formatting; the
     * long literal keeps the product in long arithmetic.
     */
    public static String getDateBySeconds3(long times) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date(times * 1000L));
        return date;
    }

    /**
     * Takes epoch seconds and forces English month abbreviations through Locale.ENGLISH, so the
     * output does not change with the device language.
     */
    public static String getDateBySeconds4(long times) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy HH:mm:ss", Locale.ENGLISH);
        String date = sdf.format(new Date(times * 1000L));
        return date;
    }

    /**
     * Formats a duration in milliseconds as HH:mm:ss, zero-padding each part to two digits by
     * prefixing "0" and keeping the last two characters.
     */
    public static String getDateBySeconds2(long times) {
        System.out.println("time=" + times);
        // The cap is 360,000,000 ms (100 hours, still within int range); above it the
        // two-character hour would lose its leading digit, so "00:00:00" is returned instead.
        if (times >= 100 * 3600 * 1000) {
            return "00:00:00";
        }
        // Example 3,723,000 ms: 3,723,000 / 3,600,000 = 1, so hour is "01" and hour2 keeps "01"; a
        // 36-hour value gives "036", trimmed to "36".
        String hour = "0" + times / (3600 * 1000);
        System.out.println("hour=" + hour);
        final String hour2 = hour.substring(hour.length() - 2, hour.length());

        System.out.println("hour2=" + hour2);


        // Minutes come from the remainder within the hour: 3,723,000 % 3,600,000 = 123,000,
        // divided by 60,000 is 2, giving "02".
        String minue = "0" + (times % (3600 * 1000)) / (60 * 1000);
        System.out.println("minue=" + minue);
        final String min2 = minue.substring(minue.length() - 2, minue.length());
        System.out.println("minue2=" + min2);


        // Seconds come from the remainder within the minute: 3,723,000 % 60,000 = 3,000, divided
        // by 1,000 is 3, giving "03", so the result is "01:02:03".
        String sec = "0" + (times % (60 * 1000)) / 1000;
        System.out.println("sec=" + sec);
        final String sec2 = sec.substring(sec.length() - 2, sec.length());
        System.out.println("sec2=" + sec2);
        final String timeCount = hour2 + ":" + min2 + ":" + sec2;
        System.out.println("timeCount=" + timeCount);
        return timeCount;
    }

    /**
     * Despite its name, takes epoch seconds and formats month and day with the Chinese month and
     * day characters, in the default time zone.
     */
    public static String getDateByMillsWithoutYear(long times) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        final String format = sdf.format(new Date(times * 1000L));
        // Only the month's leading zero is removed; the day keeps its padding, so month 03 and day
        // 05 render as "3月05日".
        if (format.startsWith("0")) {
            return format.substring(1);
        }
        return format;
    }

    /**
     * Reads the current year from the deprecated Date.getYear, which counts from 1900, so 1900 is
     * added back.
     */
    public static int getDateYear() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        return date.getYear() + 1900;
    }

    /**
     * Returns Date.getMonth, which is zero-based (0 = January); getCurMonth below returns the same
     * month one higher.
     */
    public static int getDateMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        return date.getMonth();
    }

    /**
     * Despite its name, takes a duration in seconds and renders it in the largest fitting unit
     * with a localized unit suffix from resources.
     */
    public static String getDayMountByMills(long times, Context context) {
        DecimalFormat df = new DecimalFormat("#.#");
             // Below one minute the raw seconds are shown, so 45 gives "45" plus the seconds
             // string.
             if (times < 60) {
                 return times + context.getString(R.string.time_seconds);
             }
        // Minutes are truncated by integer division: 125 seconds gives 2, and 3,599 gives 59.
        if (times < 3600) {

            int minut = (int) (times / 60);
            if (minut > 0) {
                return minut + context.getString(R.string.time_minutes);
            } else {
                return minut + context.getString(R.string.time_minutes);
            }

        }
         // Hours use the "#.#" pattern, one optional decimal: 5,400 seconds is 1.5 hours and shows
         // "1.5", while exactly 3,600 shows "1".
         if (times < 3600 * 24) {
             float hour = (times / 3600f);
             if (hour > 0) {
                 return df.format(hour) + context.getString(R.string.time_hours);
             } else {
                 return df.format(hour) + context.getString(R.string.time_hours);
             }
         }
         // From 86,400 seconds upward the value is shown in days with the same one-decimal
         // pattern, so 129,600 seconds gives "1.5".
         return df.format(times / (3600f * 24))+context.getString(R.string.time_days);
    }

    public static int getCurYear() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        return year;
    }

    /**
     * Calendar.MONTH is zero-based, so adding 1 yields 1 for January through 12 for December.
     */
    public static int getCurMonth() {
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH);
        return month + 1;
    }

    /**
     * Builds a year-month-day string from epoch milliseconds with no zero padding, so March 5
     * appears with month 3 and day 5, not 03 and 05.
     */
    public static String getDate(long times) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(times);
        return String.valueOf(cal.get(Calendar.YEAR)) + "-"
                + String.valueOf(cal.get(Calendar.MONTH) + 1) + "-"
                + String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Convenience overload that passes no exclusion map, so no package is skipped for being in
     * that map.
     */
    public static void getAppInfo(int appType, List<SelfRoadAppBean> mDatas) {
        getAppInfo(appType, mDatas, null, null, 0);
    }
    /**
     * Refills mDatas with beans for installed apps that hold the INTERNET permission, are not this
     * app, are not in the skip set and are not keys of unLoadedChannelsMap; AppType picks which
     * apps are considered.
     */
    public static void getAppInfo(int AppType, List<SelfRoadAppBean> mDatas,
            Map<String, SelfRoadAppBean> unLoadedChannelsMap, Handler mainHandler, int SelectedFunction) {
        try {
            Context context = SFlyApplication.getInstance().getAppContext();
            PackageManager mPackageManager = context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also returns apps that were removed but kept their data, so
            // such entries pass through the same filters.
            List<ApplicationInfo> pinfo = mPackageManager
                    .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            Logger2.logV("before sort");
            Logger2.logV("after sort");
            String pkg = null;
            boolean joint;
            // Types 0 to 3 each clear the list first; any other value leaves mDatas unchanged.
            switch (AppType) {
                case 0:
                    mDatas.clear();
                    Logger2.logV("before for cycle");
                    for (ApplicationInfo packageInfo : pinfo) {
                        // Each case skips this app, every package from getSkipApps, and every
                        // package not granted INTERNET, before the exclusion-map check.
                        if (packageInfo.packageName.equals(context.getPackageName())) {
                            Log.v("AppLog","Jump self.");
                            continue;
                        }
                        if (getSkipApps().contains(packageInfo.packageName)) {
                            continue;
                        }
                        if (mPackageManager.checkPermission(
                                "android.permission.INTERNET", packageInfo.packageName) != PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }
                        pkg = packageInfo.packageName;
                        // A package that is a key in unLoadedChannelsMap is left out; with a null
                        // map nothing is excluded at this step.
                        joint = unLoadedChannelsMap != null && unLoadedChannelsMap.containsKey(pkg);
                        if (!joint) {
                            mDatas.add(getAppInfo(packageInfo));
                        }
                    }
                    Logger2.logV("after for cycle");
                    break;
                case 1:
                    mDatas.clear();
                    for (ApplicationInfo packageInfo : pinfo) {
                        // Type 1 keeps only preinstalled system apps by skipping any package
                        // without FLAG_SYSTEM.
                        if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            continue;
                        }
                        if (packageInfo.packageName.equals(context.getPackageName())) {
                            continue;
                        }
                        if (getSkipApps().contains(packageInfo.packageName)) {
                            continue;
                        }
                        if (mPackageManager.checkPermission(
                                "android.permission.INTERNET", packageInfo.packageName) != PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }
                        pkg = packageInfo.packageName;
                        joint = unLoadedChannelsMap != null && unLoadedChannelsMap.containsKey(pkg);
                        if (!joint) {
                            mDatas.add(getAppInfo(packageInfo));
                        }
                    }
                    break;
                case 2:
                    mDatas.clear();
                    for (ApplicationInfo packageInfo : pinfo) {
                        if (packageInfo.packageName.equals(context.getPackageName())) {
                            continue;
                        }
                        if (getSkipApps().contains(packageInfo.packageName)) {
                            continue;
                        }
                        if (mPackageManager.checkPermission(
                                "android.permission.INTERNET", packageInfo.packageName) != PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }
                        pkg = packageInfo.packageName;
                        // Type 2 keeps apps installed by the user plus system apps that have been
                        // updated; a system app still on its factory version is dropped.
                        if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                            if ((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                                joint = unLoadedChannelsMap != null && unLoadedChannelsMap.containsKey(pkg);
                                if (!joint) {
                                    mDatas.add(getAppInfo(packageInfo));
                                }
                            }
                        } else {
                            joint = unLoadedChannelsMap != null && unLoadedChannelsMap.containsKey(pkg);
                            if (!joint) {
                                mDatas.add(getAppInfo(packageInfo));
                            }
                        }
                    }
                    break;
                case 3:
                    mDatas.clear();
                    for (ApplicationInfo packageInfo : pinfo) {
                        // Type 3 keeps only apps installed on external storage.
                        if ((packageInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) {
                            continue;
                        }
                        if (packageInfo.packageName.equals(context.getPackageName())) {
                            continue;
                        }
                        if (getSkipApps().contains(packageInfo.packageName)) {
                            continue;
                        }
                        if (mPackageManager.checkPermission(
                                "android.permission.INTERNET", packageInfo.packageName) != PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }
                        pkg = packageInfo.packageName;
                        joint = unLoadedChannelsMap != null && unLoadedChannelsMap.containsKey(pkg);
                        if (!joint) {
                            mDatas.add(getAppInfo(packageInfo));
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception ends the pass early, so mDatas can hold a partial list after the case
            // had cleared it.
            Log.v("AppLog","e =" + e.toString());
        }

    }

    /**
     * Builds a bean from the package's icon and label, both loaded through PackageManager, and the
     * per-package road name stored in AppPrefs.
     */
    public static SelfRoadAppBean getAppInfo(ApplicationInfo info) {
        SelfRoadAppBean app;
        PackageManager mPackageManager = SFlyApplication.getInstance()
                .getAppContext().getPackageManager();
        app = new SelfRoadAppBean();
        app.icon = info.loadIcon(mPackageManager);
        app.name = (String) info.loadLabel(mPackageManager);
        app.packageName = info.packageName;
        app.road = AppPrefs.getInstance().getAppRoadName(
                info.packageName);
        return app;
    }

	/**
	 * Returns the label of an installed package, or "" when the package is not found.
	 */
	public static String getAppNameByPkg(String pkgName, Context context) {
        PackageManager pm = context.getPackageManager();
        String name = "";
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA);
            name = (String) info.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            name = "";
        }
        return name;
    }

    /**
     * Returns the icon of an installed package, or null when the package is not found.
     */
    public static Drawable getAppIconByPkg(String pkgName, Context context) {
        PackageManager pm = context.getPackageManager();
        Drawable icon = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA);
            icon = (Drawable) info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            icon = null;
        }
        return icon;
    }

    /**
     * Reports whether any activity resolves the bare action; MATCH_DEFAULT_ONLY limits the query
     * to activities that declare CATEGORY_DEFAULT.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return !resolveInfo.isEmpty();
    }

    /**
     * Same check for a prepared intent, so explicit components and data are considered;
     * openSystemSettings and iFXiaoMiSenyin rely on it before launching.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfo =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return !resolveInfo.isEmpty();
    }

	/**
	 * Compares Build.MANUFACTURER exactly, case included, against one fixed value; the same name
	 * in other casing gives false.
	 */
	public static boolean isMIUI() {
        String manufacturer = android.os.Build.MANUFACTURER;
        if ("Xiaomi".equals(manufacturer)) {
            return true;
        }
        return false;
    }

    /**
     * Same exact, case-sensitive manufacturer comparison against a different fixed value, with the
     * manufacturer string logged first.
     */
    public static boolean isChuizi() {
        String manufacturer = android.os.Build.MANUFACTURER;
        Logger2.logI("chuizi = " + android.os.Build.MANUFACTURER);
        if ("smartisan".equals(manufacturer)) {
            return true;
        }
        return false;
    }

    /**
     * Loads the system partition's build.prop as a Properties file and returns one vendor version
     * property; if the file cannot be read the set stays empty and the result is null.
     */
    public static String getMIUIVersion() {
        Properties prop = new Properties();
        try {
            FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Properties.getProperty yields null for an absent key, so callers comparing with
        // "V6".equals(...) get false rather than an exception.
        String ver_name = prop.getProperty("ro.miui.ui.version.name");
        return ver_name;
    }

    /**
     * Opens the named class of the system settings package for a result with request code 0, and
     * does nothing when no activity resolves.
     */
    public static void openSystemSettings(Activity context, String className) {
        Intent intent = new Intent("/");
        ComponentName cm = new ComponentName("com.android.settings", className);
        intent.setComponent(cm);
        // The action given to the constructor is replaced here, so the launched intent carries
        // VIEW plus the explicit component.
        intent.setAction("android.intent.action.VIEW");
        if (CommonUtils.isIntentAvailable(context, intent)) {
            context.startActivityForResult(intent, 0);
        }
    }

    /**
     * Copies an asset file into the directory path, replacing any existing file with the same
     * name; I/O errors are logged and the method returns normally.
     */
    public static void copyFileFromAsset(final Context context,
            final String file, final String path) {
        Logger2.logV("badnet copy start: " + file
                + ", path=" + path);
        FileOutputStream fout = null;
        InputStream open = null;
        try {
            File file2 = new File(path);
            // mkdir creates only the last path segment, so the parent directories of path must
            // already exist for the copy to succeed.
            if (!file2.exists()) {
                file2.mkdir();
            }
            open = context.getAssets().open(file);
            // The whole asset is held in memory: the buffer is sized from available() and filled
            // with one read call.
            byte[] buffer = new byte[open.available()];
            open.read(buffer);
            final File file1 = new File(path + "/" + file);
            Log.v("AppLog",path + "/" + file);
            if (file1.exists()) {
                Log.v("AppLog",path + "/" + file + " exist!");
                // An existing target is removed first so the output stream starts on a fresh file.
                file1.delete();
            }
            fout = new FileOutputStream(path + "/" + file);
            fout.write(buffer);
            Logger2.logV("badnet copy end: " + file);
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.v("AppLog","Exception: " + ex.getMessage() + "\n" + ex.toString());
        } finally {
            // Each stream is closed in its own try so a failing close on the output still lets the
            // input close; close errors are ignored.
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException ex) {
            }
            try {
                if (open != null) {
                    open.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Tests FLAG_DEBUGGABLE on this app's ApplicationInfo; any exception yields false.
     */
    public static boolean isApkDebugable() {
        Context context = SFlyApplication.getInstance().getAppContext();
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (Exception e) {

        }
        return false;
    }

    // 获取设置页面语言
    public static String getLanSettings() {
        // Maps the configuration locale to "CN" for any language code containing "zh" and to "EN"
        // for all others.
        String language = SFlyApplication
                .getInstance()
                .getAppContext().getResources()
                .getConfiguration().locale.getLanguage();

        if (language.contains("zh")) {
            return "CN";
        } else {
            return "EN";
        }
    }

    /**
     * Appends localized country-code strings in a fixed order without clearing the list first, so
     * a second call on the same list adds every entry again.
     */
    public static void addRegion(ArrayList<String> countrys,Resources resources) {
        countrys.add(resources.getString(R.string.country_code_america));
        countrys.add(resources.getString(R.string.country_code_canada));
        countrys.add(resources.getString(R.string.country_code_japan));
        countrys.add(resources.getString(R.string.country_code_korea));
        countrys.add(resources.getString(R.string.country_code_hongkong));
        countrys.add(resources.getString(R.string.country_code_macau));
        countrys.add(resources.getString(R.string.country_code_taiwan));
        countrys.add(resources.getString(R.string.country_code_Tunisia));

        countrys.add(resources.getString(R.string.country_code_Uzbekistan));
        countrys.add(resources.getString(R.string.country_code_Comoros));
        countrys.add(resources.getString(R.string.country_code_Portugal));
        countrys.add(resources.getString(R.string.country_code_Niger));
        countrys.add(resources.getString(R.string.country_code_Belarus));
        countrys.add(resources.getString(R.string.country_code_Dominican_Republic));
        countrys.add(resources.getString(R.string.country_code_Chile));
        countrys.add(resources.getString(R.string.country_code_Anguilla));

        countrys.add(resources.getString(R.string.country_code_Cayman_Islands));
        countrys.add(resources.getString(R.string.country_code_Guatemala));
        countrys.add(resources.getString(R.string.country_code_Brazil));
        countrys.add(resources.getString(R.string.country_code_Mozambique));
        countrys.add(resources.getString(R.string.country_code_Suriname));
        countrys.add(resources.getString(R.string.country_code_Mali));
        countrys.add(resources.getString(R.string.country_code_Yemen));
        countrys.add(resources.getString(R.string.country_code_South_Africa));

        countrys.add(resources.getString(R.string.country_code_Indonesia));
        countrys.add(resources.getString(R.string.country_code_Philippines));
        countrys.add(resources.getString(R.string.country_code_Bahrain));
        countrys.add(resources.getString(R.string.country_code_Saint_Vincent_and_The_Grenadines));
        countrys.add(resources.getString(R.string.country_code_Guyana));
        countrys.add(resources.getString(R.string.country_code_Kyrgyzstan));
        countrys.add(resources.getString(R.string.country_code_Djibouti));
        countrys.add(resources.getString(R.string.country_code_Poland));

        countrys.add(resources.getString(R.string.country_code_Russia));
        countrys.add(resources.getString(R.string.country_code_Turks_and_Caicos_Islands));
        countrys.add(resources.getString(R.string.country_code_Antigua_and_Barbuda));
        countrys.add(resources.getString(R.string.country_code_Micronesia));
        countrys.add(resources.getString(R.string.country_code_Palau));
        countrys.add(resources.getString(R.string.country_code_Colombia));
        countrys.add(resources.getString(R.string.country_code_Democratic_Republic_of_the_Congo));
        countrys.add(resources.getString(R.string.country_code_North_Korea));

        countrys.add(resources.getString(R.string.country_code_Saudi_Arabia));
        countrys.add(resources.getString(R.string.country_code_Romania));
        countrys.add(resources.getString(R.string.country_code_Bosnia_and_Herzegovina));
        countrys.add(resources.getString(R.string.country_code_Republic_Of_The_Congo));
        countrys.add(resources.getString(R.string.country_code_Macedonia));
        countrys.add(resources.getString(R.string.country_code_East_Timor));
        countrys.add(resources.getString(R.string.country_code_Argentina));
        countrys.add(resources.getString(R.string.country_code_Togo));

        countrys.add(resources.getString(R.string.country_code_Qatar));
        countrys.add(resources.getString(R.string.country_code_Paraguay));
        countrys.add(resources.getString(R.string.country_code_Guam));
        countrys.add(resources.getString(R.string.country_code_Angola));
        countrys.add(resources.getString(R.string.country_code_Netherlands_Antilles));
        countrys.add(resources.getString(R.string.country_code_Vietnam));
        countrys.add(resources.getString(R.string.country_code_Iran));
        countrys.add(resources.getString(R.string.country_code_Armenia));

        countrys.add(resources.getString(R.string.country_code_Guadeloupe));
        countrys.add(resources.getString(R.string.country_code_Kuwait));
        countrys.add(resources.getString(R.string.country_code_Costa_Rica));
        countrys.add(resources.getString(R.string.country_code_Tonga));
        countrys.add(resources.getString(R.string.country_code_Sri_Lanka));
        countrys.add(resources.getString(R.string.country_code_Syria));
        countrys.add(resources.getString(R.string.country_code_Andorra));
        countrys.add(resources.getString(R.string.country_code_Switzerland));

        countrys.add(resources.getString(R.string.country_code_Montserrat));
        countrys.add(resources.getString(R.string.country_code_Kenya));
        countrys.add(resources.getString(R.string.country_code_Swaziland));
        countrys.add(resources.getString(R.string.country_code_Bhutan));
        countrys.add(resources.getString(R.string.country_code_Estonia));
        countrys.add(resources.getString(R.string.country_code_Cape_Verde));
        countrys.add(resources.getString(R.string.country_code_Norway));
        countrys.add(resources.getString(R.string.country_code_Guinea));

        countrys.add(resources.getString(R.string.country_code_Madagascar));
        countrys.add(resources.getString(R.string.country_code_Libya));
        countrys.add(resources.getString(R.string.country_code_Faroe_Islands));
        countrys.add(resources.getString(R.string.country_code_Nigeria));
        countrys.add(resources.getString(R.string.country_code_Turkey));
        countrys.add(resources.getString(R.string.country_code_Nepal));
        countrys.add(resources.getString(R.string.country_code_Cuba));
        countrys.add(resources.getString(R.string.country_code_Pakistan));

        countrys.add(resources.getString(R.string.country_code_Rwanda));
        countrys.add(resources.getString(R.string.country_code_Georgia));
        countrys.add(resources.getString(R.string.country_code_Burkina_Faso));
        countrys.add(resources.getString(R.string.country_code_Ireland));
        countrys.add(resources.getString(R.string.country_code_India));
        countrys.add(resources.getString(R.string.country_code_Laos));
        countrys.add(resources.getString(R.string.country_code_Venezuela));
        countrys.add(resources.getString(R.string.country_code_Monaco));

        countrys.add(resources.getString(R.string.country_code_Luxembourg));
        countrys.add(resources.getString(R.string.country_code_Jamaica));
        countrys.add(resources.getString(R.string.country_code_Cyprus));
        countrys.add(resources.getString(R.string.country_code_Algeria));
        countrys.add(resources.getString(R.string.country_code_Afghanistan));
        countrys.add(resources.getString(R.string.country_code_Iraq));
        countrys.add(resources.getString(R.string.country_code_Tajikistan));
        countrys.add(resources.getString(R.string.country_code_Saint_Lucia));

        countrys.add(resources.getString(R.string.country_code_Panama));
        countrys.add(resources.getString(R.string.country_code_Virgin_Islands_British));
        countrys.add(resources.getString(R.string.country_code_Liechtenstein));
        countrys.add(resources.getString(R.string.country_code_Sierra_Leone));
        countrys.add(resources.getString(R.string.country_code_Belgium));
        countrys.add(resources.getString(R.string.country_code_Palestinian_Territory));
        countrys.add(resources.getString(R.string.country_code_United_Kingdom));
        countrys.add(resources.getString(R.string.country_code_Honduras));

        countrys.add(resources.getString(R.string.country_code_Lesotho));
        countrys.add(resources.getString(R.string.country_code_Senegal));
        countrys.add(resources.getString(R.string.country_code_New_Caledonia));
        countrys.add(resources.getString(R.string.country_code_Mauritania));
        countrys.add(resources.getString(R.string.country_code_Ethiopia));
        countrys.add(resources.getString(R.string.country_code_Cambodia));
        countrys.add(resources.getString(R.string.country_code_United_Arab_Emirates));
        countrys.add(resources.getString(R.string.country_code_Guinea_Bissau));

        countrys.add(resources.getString(R.string.country_code_Montenegro));
        countrys.add(resources.getString(R.string.country_code_Maldives));
        countrys.add(resources.getString(R.string.country_code_Liberia));
        countrys.add(resources.getString(R.string.country_code_Gambia));
        countrys.add(resources.getString(R.string.country_code_Spain));
        countrys.add(resources.getString(R.string.country_code_Saint_Pierre_and_Miquelon));
        countrys.add(resources.getString(R.string.country_code_Malaysia));
        countrys.add(resources.getString(R.string.country_code_Thailand));

        countrys.add(resources.getString(R.string.country_code_Equatorial_Guinea));
        countrys.add(resources.getString(R.string.country_code_French_Polynesia));
        countrys.add(resources.getString(R.string.country_code_Bahamas));
        countrys.add(resources.getString(R.string.country_code_Kiribati));
        countrys.add(resources.getString(R.string.country_code_Singapore));
        countrys.add(resources.getString(R.string.country_code_Australia));
        countrys.add(resources.getString(R.string.country_code_Mauritius));
        countrys.add(resources.getString(R.string.country_code_Sweden));

        countrys.add(resources.getString(R.string.country_code_Germany));
        countrys.add(resources.getString(R.string.country_code_French_Guiana));
        countrys.add(resources.getString(R.string.country_code_Uganda));
        countrys.add(resources.getString(R.string.country_code_Burundi));
        countrys.add(resources.getString(R.string.country_code_Ghana));
        countrys.add(resources.getString(R.string.country_code_Botswana));
        countrys.add(resources.getString(R.string.country_code_Slovakia));
        countrys.add(resources.getString(R.string.country_code_Virgin_Islands_US));

        countrys.add(resources.getString(R.string.country_code_Greece));
        countrys.add(resources.getString(R.string.country_code_Fiji));
        countrys.add(resources.getString(R.string.country_code_Israel));
        countrys.add(resources.getString(R.string.country_code_Martinique));
        countrys.add(resources.getString(R.string.country_code_Uruguay));
        countrys.add(resources.getString(R.string.country_code_Moldova));
        countrys.add(resources.getString(R.string.country_code_Central_African_Republic));
        countrys.add(resources.getString(R.string.country_code_Benin));

        countrys.add(resources.getString(R.string.country_code_Bulgaria));
        countrys.add(resources.getString(R.string.country_code_Egypt));
        countrys.add(resources.getString(R.string.country_code_Azerbaijan));
        countrys.add(resources.getString(R.string.country_code_Saint_Kitts_and_Nevis));
        countrys.add(resources.getString(R.string.country_code_Myanmar));
        countrys.add(resources.getString(R.string.country_code_Samoa));
        countrys.add(resources.getString(R.string.country_code_Somalia));
        countrys.add(resources.getString(R.string.country_code_Gibraltar));

        countrys.add(resources.getString(R.string.country_code_Mexico));
        countrys.add(resources.getString(R.string.country_code_El_Salvador));
        countrys.add(resources.getString(R.string.country_code_Zimbabwe));
        countrys.add(resources.getString(R.string.country_code_Malawi));
        countrys.add(resources.getString(R.string.country_code_Czech_Republic));
        countrys.add(resources.getString(R.string.country_code_Bolivia));
        countrys.add(resources.getString(R.string.country_code_Slovenia));
        countrys.add(resources.getString(R.string.country_code_New_Zealand));

        countrys.add(resources.getString(R.string.country_code_Seychelles));
        countrys.add(resources.getString(R.string.country_code_Austria));
        countrys.add(resources.getString(R.string.country_code_Mongolia));
        countrys.add(resources.getString(R.string.country_code_Lithuania));
        countrys.add(resources.getString(R.string.country_code_Cook_Islands));
        countrys.add(resources.getString(R.string.country_code_Greenland));
        countrys.add(resources.getString(R.string.country_code_South_Sudan));
        countrys.add(resources.getString(R.string.country_code_Papua_New_Guinea));

        countrys.add(resources.getString(R.string.country_code_Denmark));
        countrys.add(resources.getString(R.string.country_code_Ecuador));
        countrys.add(resources.getString(R.string.country_code_Morocco));
        countrys.add(resources.getString(R.string.country_code_Vanuatu));
        countrys.add(resources.getString(R.string.country_code_Solomon_Islands));
        countrys.add(resources.getString(R.string.country_code_Brunei));
        countrys.add(resources.getString(R.string.country_code_Sudan));
        countrys.add(resources.getString(R.string.country_code_Albania));

        countrys.add(resources.getString(R.string.country_code_Barbados));
        countrys.add(resources.getString(R.string.country_code_Sao_Tome_and_Principe));
        countrys.add(resources.getString(R.string.country_code_Finland));
        countrys.add(resources.getString(R.string.country_code_Grenada));
        countrys.add(resources.getString(R.string.country_code_Jordan));
        countrys.add(resources.getString(R.string.country_code_Malta));
        countrys.add(resources.getString(R.string.country_code_France));
        countrys.add(resources.getString(R.string.country_code_Namibia));

        countrys.add(resources.getString(R.string.country_code_Serbia));
        countrys.add(resources.getString(R.string.country_code_Chad));
        countrys.add(resources.getString(R.string.country_code_Ivory_Coast));
        countrys.add(resources.getString(R.string.country_code_Réunion_Island));
        countrys.add(resources.getString(R.string.country_code_Gabon));
        countrys.add(resources.getString(R.string.country_code_Dominica));
        countrys.add(resources.getString(R.string.country_code_Trinidad_and_Tobago));
        countrys.add(resources.getString(R.string.country_code_Ukraine));

        countrys.add(resources.getString(R.string.country_code_Tanzania));
        countrys.add(resources.getString(R.string.country_code_Turkmenistan));
        countrys.add(resources.getString(R.string.country_code_Lebanon));
        countrys.add(resources.getString(R.string.country_code_Oman));
        countrys.add(resources.getString(R.string.country_code_Italy));
        countrys.add(resources.getString(R.string.country_code_Croatia));
        countrys.add(resources.getString(R.string.country_code_Puerto_Rico));
        countrys.add(resources.getString(R.string.country_code_Haiti));

        countrys.add(resources.getString(R.string.country_code_Zambia));
        countrys.add(resources.getString(R.string.country_code_Peru));
        countrys.add(resources.getString(R.string.country_code_Hungary));
        countrys.add(resources.getString(R.string.country_code_Iceland));
        countrys.add(resources.getString(R.string.country_code_Cameroon));
        countrys.add(resources.getString(R.string.country_code_Kazakhstan));
        countrys.add(resources.getString(R.string.country_code_Nicaragua));
        countrys.add(resources.getString(R.string.country_code_Netherlands));

        countrys.add(resources.getString(R.string.country_code_Bangladesh));
        countrys.add(resources.getString(R.string.country_code_Belize));
        countrys.add(resources.getString(R.string.country_code_Bermuda));
        countrys.add(resources.getString(R.string.country_code_Aruba));
        countrys.add(resources.getString(R.string.country_code_Latvia));
        countrys.add(resources.getString(R.string.country_code_San_Marino));
    }

    /**
     * Converts density-independent pixels to pixels, adding 0.5 so positive values round to
     * nearest: at density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, cast to 21.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Inverse of dip2px with the same rounding: 45 px at density 3.0 gives 15.0 + 0.5, cast to 15.
     */
    public static int px2dip(Activity context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }


    /**
     * Sizes two adjacent ranges of the text in absolute pixels: sp1 covers num1 up to num2, sp2
     * covers num2 to the end. With "12.5GB", sizes 40 and 20, num1 0 and num2 4, "12.5" shows at
     * 40 px and "GB" at 20 px.
     */
    public static SpannableString strSpannable(String str,int sp1,int sp2,int num1,int num2)
    {
        SpannableString ss = new SpannableString(str);
        // A zero or negative size for either range returns the text unstyled rather than applying
        // only one span.
        if (sp1<=0||sp2<=0) {
            return ss;
        }
        // The AbsoluteSizeSpan(int) constructor treats the value as pixels, and setSpan throws
        // IndexOutOfBoundsException if num1 or num2 lie outside the text.
        AbsoluteSizeSpan ss1=new AbsoluteSizeSpan(sp1);
        ss.setSpan(ss1, num1, num2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan ss2=new AbsoluteSizeSpan(sp2);
        ss.setSpan(ss2, num2, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }



    /**
     * 根据pkg跳转其他应用
     */
    public static void openOtherAppByPkg(String pkg) {
        // Starts the launcher activity of the given package from the application context; an empty
        // name or a package with no launch intent does nothing.
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        Context context = SFlyApplication.getInstance().getAppContext();
        PackageManager mPackageManager = context.getPackageManager();
        Intent intent = mPackageManager.getLaunchIntentForPackage(pkg);
        if (intent!=null){
            context.startActivity(intent);
        }
    }

    /**
     * Packages left out of the app lists built by getAppInfo; a few names appear twice, which the
     * set built in getSkipApps collapses.
     */
    static private String[] skipPackages = {
            "com.cyngn.logger",
            "org.cyanogenmod.cmsettings",
            "com.qualcomm.qcrilmsgtunnel",
            "com.qualcomm.timeservice",
            "com.cyngn.dialer",
            "com.android.printspooler",
            "com.cyanogen.app.suggest",
            "com.cyngn.devicemanager",
            "cyanogenmod.platform",
            "org.cyanogenmod.resolver",
            "com.google.android.apps.cloudprint",
            "com.android.server.telecom",
            "com.cyngn.stats",
            "com.android.development",
            "com.google.android.partnersetup",
            "com.android.htmlviewer",
            "com.android.phone",
            "com.android.mms",
            "com.cyanogenmod.settings.device",
            "com.qualcomm.location",
            "com.android.nfc",
            "com.android.pacprocessor",
            "com.android.proxyhandler",
            "com.qapp.quickboot",
            "com.android.stk",
            "htmt.changedns",
            "com.android.calculator2",
            "com.android.bluetooth",
            "org.codeaurora.bluetooth",
            "com.android.soundrecorder",
            "com.android.keychain",
            "com.android.managedprovisioning",
            "com.android.settings",
            "com.android.providers.settings",
            "com.cyanogenmod.setupwizard",
            "com.android.inputdevices",
            "com.cyngn.incallui",
            "com.android.mms.service",
            "com.android.location.fused",
            "com.google.android.feedback", // Google Feedback
            "com.google.android.apps.cloudprint",
            "com.google.android.androidforwork",
            "com.android.phone",
            "com.android.contacts",
            "com.android.captiveportallogin",
            "com.android.providers.contacts"
    };

    /**
     * Starts empty and is filled on first use by getSkipApps.
     */
    static private HashSet<String> skipPackageSet = new HashSet<String>();
    /**
     * Fills the set from skipPackages when it is null or empty and returns the same shared
     * instance each time, so changes a caller makes to it affect every later filter.
     */
    public static HashSet<String> getSkipApps() {
        if (skipPackageSet == null || skipPackageSet.size() == 0) {
            skipPackageSet = new HashSet<String>();
            for (String aPackage : skipPackages) {
                skipPackageSet.add(aPackage);
            }
        }
        return skipPackageSet;
    }

    /**
     * Reads one meta-data entry from this app's manifest; a missing package, missing meta-data
     * bundle or missing key gives "".
     */
    public static String getMetaData(String name) {
        Context context = SFlyApplication.getInstance().getAppContext();
        PackageManager mPackageManager = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = mPackageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // String.valueOf turns non-string meta-data, such as an integer value, into its text form.
        Object obj = (info == null || info.metaData == null) ? null : info.metaData.get(name);
        return obj == null ? "" : String.valueOf(obj);
    }


    /**
     * Treats the tunnel as connected when any up interface that has addresses is named tun0 to
     * tun9 after trimming and reports an MTU of exactly 1475; any exception while scanning gives
     * false.
     */
    public static boolean isVpnRealConnected(){
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                if (intf.isUp() && intf.getInterfaceAddresses().size() != 0) {
                    Logger2.logV("intf.getName().trim()=" + intf.getName().trim());
                    Logger2.logV("intf.getMTU().trim()=" + intf.getMTU());

                    // Both parts must match: "tun0" with MTU 1500 fails, and "tun10" fails
                    // whatever its MTU.
                    if (("tun0".equals(intf.getName().trim())
                            || "tun1".equals(intf.getName().trim())
                            || "tun2".equals(intf.getName().trim())
                            || "tun3".equals(intf.getName().trim())
                            || "tun4".equals(intf.getName().trim())
                            || "tun5".equals(intf.getName().trim())
                            || "tun6".equals(intf.getName().trim())
                            || "tun7".equals(intf.getName().trim())
                            || "tun8".equals(intf.getName().trim())
                            || "tun9".equals(intf.getName().trim()))
                            && (1475 == intf.getMTU())){
                        Logger2.logV("vpn connected true");
                        return true;
                    }
                }
            }
        } catch (Exception ex) {}
        Logger2.logV("vpn connected false");
        return false;
    }

    /**
     * Asks the system to open the file as an APK install from the application context.
     */
    public static void notifyUserInstall(String paths) {

        Logger2.logV("filePath=" + paths);
        final Uri currentUri = Uri.fromFile(new File(paths));
        final Intent it = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setDataAndType(currentUri, "application/vnd.android.package-archive");
        Context context = SFlyApplication.getInstance().getAppContext();
        context.startActivity(it);
    }

    /**
     * Scans all installed packages for an exact package-name match; an empty name gives false
     * without querying.
     */
    public static boolean isAppInstalled(String uri) {

        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        PackageManager pm = SFlyApplication.getInstance().getAppContext().getPackageManager();
        boolean installed =false;
        List<PackageInfo>list = pm.getInstalledPackages(0);
        if (list != null) {
            for(int i=0 ;i<list.size();i++) {
                if (uri.equals(list.get(i).packageName)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    /**
     * Compares the channel meta-data entry, ignoring case, with one fixed channel value; a missing
     * entry reads as "" and gives false.
     */
    public static boolean isBenefitChannel(){
        String channel = getMetaData("UMENG_CHANNEL");
        if ("qq".equalsIgnoreCase(channel)){
            return true;
        }
        return false;
    }

    /**
     * Returns the Base64 form of a SHA-1 digest of this app's signing certificate, or an error
     * text prefixed with the exception name; an empty signature array leaves the result "".
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = "";
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            // The loop breaks after the first signature, so with several signers only the first is
            // hashed.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT wraps lines and ends the text with a newline, so callers
                // comparing the hash with a plain value must trim it.
                key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                break;
            }

        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e1) {
            // Errors come back as text such as "NameNotFoundException:..." rather than as
            // exceptions, so callers can tell a failure from a hash only by this prefix.
            if (e1 instanceof PackageManager.NameNotFoundException) {
                key = "NameNotFoundException:" + e1.getMessage();
            } else if (e1 instanceof NoSuchAlgorithmException) {
                key = "NoSuchAlgorithmException:" + e1.getMessage();
            }
        }

        return key;

    }

    /**
     * Delegates to NetworkUtils with the application context.
     */
    public static boolean isWifi() {
        Context context = SFlyApplication.getInstance().getAppContext();
        return NetworkUtils.isWifi(context);
    }

    public static boolean isConnected() {
        return NetworkUtils.isNetworkConnected();
    }

    /**
     * Reads key from the bundled property.properties asset, loading the file afresh on every call.
     */
    public static String getPropertiesURL(Context context,String key){
        InputStream in = null;
        try {
            Properties properties = new Properties();
            in = context.getAssets().open("property.properties");
            properties.load(in);
            // Returns null when the file loads but lacks the key; "" is returned only when opening
            // or loading throws.
            return properties.getProperty(key);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (in != null)
                try {
                    in.close();
                }catch (Exception ignored){}
        }
        return "";
    }

    /**
     * Keeps packages without FLAG_SYSTEM; unlike type 2 in getAppInfo, updated system apps still
     * carry that flag and are left out here.
     */
    public static List<PackageInfo> getOtherAppList(){
        List<PackageInfo> list = new ArrayList<>();

        for (PackageInfo packageInfo : getAppList()) {
            //判断是否为非系统预装的应用程序
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)  == 0) {
                list.add(packageInfo);
            }
        }
        return list;

    }

    /**
     * Returns every installed package with no extra flags, so only basic fields such as
     * packageName and applicationInfo are filled.
     */
    public static List<PackageInfo> getAppList(){
        Context context = SFlyApplication.getInstance().getAppContext();
        PackageManager pm = context.getPackageManager();
        return pm.getInstalledPackages(0);
    }

    /**
     * Returns a JSON object with three keys: device model, SDK level as the legacy string field,
     * and release name; a JSONException stops the filling, leaving any keys already added.
     */
    public static JSONObject collectCrashDeviceInfo() {
        JSONObject device = new JSONObject();
        Field[] fields = null;
        StringBuilder deviceInfo = new StringBuilder();
        fields = Build.class.getDeclaredFields();
        try {
            device.put("MODEL", Build.MODEL);
            device.put("mobilversion", Build.VERSION.SDK);
            device.put("androidversion", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return device;
    }


    //读取指定TXT文件的内容
    public static String readTxtFile(String path) {
        // Returns the file's text with each line followed by "\n", so non-empty content always
        // ends with a newline; a directory, a missing file or a read error gives "" or the lines
        // read so far.
        Logger2.logI("NetworkUtils.getDnsConf() = " + path);
        String content = "";
        File file = new File(path);
        // A directory is rejected before opening, since FileInputStream cannot read one.
        if (file.isDirectory()) {
            Log.d("TestFile", "The File doesn't not exist.");
        } else {
            try {
                InputStream instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                //分行读取
                while ((line = buffreader.readLine()) != null) {
                    // Lines are decoded with the platform default charset and joined by string
                    // concatenation.
                    content += line + "\n";
                }
                instream.close();
            } catch (FileNotFoundException e) {
                Log.d("TestFile", "The File doesn't not exist.");
            } catch (IOException e) {
                Log.d("TestFile", e.getMessage());
            }
        }
        return content;
    }

    /**
     * Sends one DNS query for domain, with record type such as org.xbill.DNS.Type.A, to the server
     * dns on port, over TCP when tcp is true, and records every answer record's data in the bean;
     * any failure returns a bean marked not connected.
     */
    public static CheckDNSrouteBean checkDNS(String dns,int port,String domain, boolean tcp,int type){
        CheckDNSrouteBean bean = new CheckDNSrouteBean();
        try {
            Logger2.logI("updateconfig CHECKDNS START DNS");
            // SimpleResolver takes a host name or address text; a name it cannot resolve throws
            // here and ends in the failure path.
            SimpleResolver res = new SimpleResolver(dns);
            Logger2.logI("updateconfig CHECKDNS START 1");
            res.setPort(port);
            Logger2.logI("updateconfig CHECKDNS START 2");
            if (tcp){
                // UDP is the resolver's default, so setTCP is called only to switch to TCP.
                res.setTCP(tcp);
            }
            Logger2.logI("updateconfig CHECKDNS START 3");
            Name name = Name.fromString(domain, Name.root);
            Logger2.logI("updateconfig CHECKDNS START 4");
            // Name.fromString with Name.root makes the domain absolute, so "example.com" is
            // queried as "example.com.".
            Record rec = Record.newRecord(name, type, DClass.IN);
            Logger2.logI("updateconfig CHECKDNS START 5");
            Message query = Message.newQuery(rec);
            Logger2.logI("updateconfig CHECKDNS STOP DNS QUERY" + query);
            Message msg = res.send(query);
            bean.setReIp(dns);
            // In dnsjava section 1 is the answer section, so only answers are recorded; authority
            // and additional records are ignored.
            for (int i = 0; i < msg.getSectionRRsets(1).length; i++) {
                String answer = msg.getSectionRRsets(1)[i].rrs().toString();
                Iterator iterator = msg.getSectionRRsets(1)[i].rrs();
                while (iterator.hasNext()) {
                    // setConnect(true) is reached only when at least one answer record exists, so
                    // a reply with an empty answer section leaves the bean's connect flag at its
                    // initial value.
                    bean.addIp(((Record) iterator.next()).rdataToString());
                    bean.setConnect(true);
                }
                Logger2.logI("updateconfigip CHECKDNS STOP DNS QUERY  " + answer);
            }
            return bean;
        }catch (Exception e){
            Log.e("updateconfigip: ","updateconfigip: error  ip = " + dns + "  address = " + domain + "  port = " + port, e);
            e.printStackTrace();
        }
        // Failure result: the server address is still recorded so callers can tell which server
        // failed.
        bean.setReIp(dns);
        bean.setConnect(false);
        return bean;
    }


    /**
     * Builds a 9-character id from the last five digits of the current millisecond time and the
     * first four characters of the login UUID: a time ending in 12345 and a UUID starting "abcd"
     * give "12345abcd". The UUID must have at least four characters or substring throws.
     */
    public static String getId(){
        String randow = System.currentTimeMillis() + "";
        String sub1 = randow.substring(randow.length() - 5 ,randow.length());
        String id = LoginState.getInstance().getUUID();
        String sub2 = id.substring(0 ,4);
        return sub1 + sub2;
    }

    /**
     * Measures how long a TCP connect to port 443 of ip takes, with a 3,000 ms timeout per
     * attempt, retrying through recursion until one succeeds or size attempts have been made.
     */
    public static CheckDNSrouteBean TCP(String ip,int size){
        Logger2.logI("check tcp ip = " + ip + "  size = " + size);
        CheckDNSrouteBean bean = new CheckDNSrouteBean();
        bean.setReIp(ip);
        Socket socket = new Socket();
        long time = System.currentTimeMillis();
        if (ip.equals("0.0.0.0")) {
            return bean;
        }
        try {
            // A timeout or refused connection is caught below, so the finally block decides the
            // outcome from isConnected alone.
            socket.connect(new InetSocketAddress(ip ,443), 3000);
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("check tcp ", "check tcp error ip = " + ip + "  size = " + size, e);
            e.printStackTrace();
        }finally {

            // The elapsed time is set only on success; each recursive attempt starts its own clock
            // and uses a new socket.
            if (socket.isConnected()){
                bean.setTime(System.currentTimeMillis() - time);
                bean.setConnect(true);
            }
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // With size 3 and an unreachable host this makes three attempts, about 9 seconds in the
        // worst case; size 1 or less means one attempt.
        if (!bean.isConnect() && size > 1){
            return TCP(ip, size - 1);
        }
        return bean;
    }
    /**
     * Checks that every file named in the semicolon-separated "key.for.dnsconfig.name" property
     * exists in the given directory, returning false at the first missing one.
     */
    public static boolean checkFiles(Context context , File files) {

        String results = getPropertiesURL(context, "key.for.dnsconfig.name");
        String[] names = results.split(";");
        for (int i = 0; i < names.length; i++) {
            File file2 = new File(files.getPath() + "/" + names[i]);
            Logger2.logI("updateconfig configfile = " + file2.getPath() + "====" + file2.exists());
            if (!file2.exists()){
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the external storage root as text when its state is MEDIA_MOUNTED.
     */
    public static String getSDPath(){
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if(sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory();//获取跟目录
        }
        return sdDir.toString();
    }

    /**
     * Resolves host and returns the text of the first address the resolver lists, which may be
     * IPv4 or IPv6 depending on its order; an unknown host gives "".
     */
    public static String getIp(String host) {

        String hostAddress = "";
        try {
            InetAddress address[] = InetAddress.getAllByName(host);
            hostAddress = address[0].getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            hostAddress = "";
        }
        Log.i("IP Address",hostAddress);
        return hostAddress;

    }

    /**
     * Returns the full stack trace of ex, including causes, as text by printing it into a
     * StringWriter.
     */
    public static String getErrorMessage(Throwable ex) {
        StringBuffer buffer = new StringBuffer();
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            // 将出错的栈信息输出到printWriter中
            ex.printStackTrace(pw);
            pw.flush();
            sw.flush();
        }finally {
            if (sw != null) {
                try {
                    sw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (pw != null) {
                pw.close();
            }
        }
        // Calling toString after close is fine, because closing a StringWriter has no effect on
        // its buffer.
        return sw.toString();
    }


    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name and returns it in pixels,
        // or 0 when the identifier is not found.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * 弹出分享框
     */
    public static void shareContentNoUs(Context context,String subject,String content) {
        // The context must be an Activity, since it is cast here; the method shows a share chooser
        // for subject and content built from explicit per-app intents.
        Activity mActivity = (Activity)context;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Lists every activity that accepts plain-text ACTION_SEND, which becomes the set of
        // candidate share targets.
        List<ResolveInfo> infos = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        //        解析意图
        if (!infos.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList();
            for (ResolveInfo info : infos) {
                        //        创建一个分享的意图
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                ActivityInfo activityInfo = info.activityInfo;
                        //屏蔽蓝牙的分享
                if (activityInfo.packageName.contains("bluetooth") || activityInfo.name.contains("bluetooth") || activityInfo.packageName.contains("com.suning.netdisk")) {
                    continue;
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, content);
                intent.setPackage(activityInfo.packageName);
                intent.setClassName(activityInfo.packageName,activityInfo.name);
                targetedShareIntents.add(intent);
            }

            try {
                if(targetedShareIntents.size() == 0){
                    Toast.makeText(mActivity, context.getString(R.string.share_to), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The first targeted intent is the chooser's main entry and the rest are passed as
                // EXTRA_INITIAL_INTENTS, so every kept handler appears once.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), context.getString(R.string.share_to));
                if (chooserIntent == null)
                    return;
                    //拉起分享意图
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                mActivity.startActivity(chooserIntent);
            } catch (Exception e) {
                Toast.makeText(mActivity, "不存在分享组件", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, "不存在分享组件", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 通知栏收缩
     * @param context
     */
    public static void collapseStatusBar(Context context) {
        // Collapses the notification shade through reflection on the "statusbar" service; any
        // failure, including a null service, is printed and ignored.
        Object statusBarManager = context.getSystemService("statusbar");
        Method collapse;

        try {
            // API 16 and lower expose the method as collapse; later releases name it
            // collapsePanels.
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarManager);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * 是否中文
     * @param context
     */
    public static boolean isZh(Context context) {
        // True when the locale language ends with "zh"; language codes such as "zh" match here as
        // they do in getLanSettings.
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        // Same lookup as the Context overload; Java picks this overload at compile time whenever
        // the argument's static type is Activity.
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * 是否是小米隐身 隐藏应用权限
     * @param context
     * @return
     */
    public static boolean iFXiaoMiSenyin(Context context) {
        // Returns true when either of two fixed vendor power-management activities resolves on
        // this device, checking the older component name first.
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.PowerHideModeActivity"));
        if (CommonUtils.isIntentAvailable(context, intent)) {
             return true;
        }

        final Intent intent1 = new Intent();
        intent1.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.poweroptimize.hidemode.PowerHideModeActivity"));
        if (CommonUtils.isIntentAvailable(context, intent1)) {
              return true;
        }
        return false;
    }


    /**
     * 是否华为手机
     */
    public static boolean isHUAWEI() {
        // Exact, case-sensitive comparison of Build.MANUFACTURER against one fixed value.
        String manufacturer = Build.MANUFACTURER;
        if ("HUAWEI".equals(manufacturer)) {
            return true;
        }
        return false;
    }

    /**
     * Opens a vendor permission screen: an editor for this app's permissions by uid unless the
     * vendor version from getMIUIVersion is V6, V7 or V8, in which case the auto-start manager
     * opens instead; launch failures are ignored.
     */
    public static void goTrustList(Activity activity) {
        Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        // getMIUIVersion rereads build.prop on each call, so this check can read the file up to
        // three times; a null version falls into the first branch.
        if (!(("V6".equals(CommonUtils.getMIUIVersion()) ||"V7".equals(CommonUtils.getMIUIVersion()) || "V8".equals(CommonUtils.getMIUIVersion())))) {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(SFlyApplication.getInstance().getPackageName(),
                        0);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            localIntent.setClassName("com.android.settings",
                    "com.miui.securitycenter.permission.AppPermissionsEditor");
            // The editor receives this app's uid, taken from its own PackageInfo, as the
            // extra_package_uid extra.
            localIntent.putExtra("extra_package_uid", packageInfo.applicationInfo.uid);
            try {
                activity.startActivity(localIntent);
            } catch (Exception e) {
            }

        } else {

            // Both launches are wrapped so a missing vendor activity does nothing instead of
            // throwing.
            try {
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity");
                intent.setComponent(componentName);
                activity.startActivity(intent);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Tries the first vendor power-management activity and, only if starting it throws, tries the
     * alternative component.
     */
    public static void goPowerkeeper(Activity activity) {
        boolean exception = false;
        try {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.miui.powerkeeper",
                    "com.miui.powerkeeper.ui.PowerHideModeActivity");
            intent.setComponent(componentName);
            activity.startActivity(intent);
        } catch (Exception e) {
            exception = true;
        }

        // The flag is set only by the first launch's catch, so a successful first launch skips the
        // fallback.
        if (exception) {
            try {
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName("com.miui.powerkeeper",
                        "com.miui.poweroptimize.hidemode.PowerHideModeActivity");
                intent.setComponent(componentName);
                activity.startActivity(intent);
            } catch (Exception e) {

            }
        }
    }


    /**
     * Opens a vendor startup-control screen whose component depends on the platform level; any
     * failure is ignored.
     */
    public static void jumppHuawei(Context context) {
        try {
            Intent intent = new Intent();
            // NEW_TASK lets the launch work when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.i("jumppHuawei", "jumppHuawei: " + Build.VERSION.SDK_INT);
            // From Android O (API 26) on, the app-control activity is used; earlier versions get
            // the protection activity.
            ComponentName componentName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    new ComponentName("com.huawei.systemmanager","com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity") :
                    new ComponentName("com.huawei.systemmanager","com.huawei.systemmanager.optimize.process.ProtectActivity");
            intent.setComponent(componentName);
            context.startActivity(intent);
        }catch (Exception e){}
    }


    /**
     * Returns the serial number of the current user profile, found by reflection, as text; a null
     * UserManager or any of the caught reflection errors gives "".
     */
    public static String getUserSerial(Context context)
    {
        Object userManager = context.getSystemService(Context.USER_SERVICE);
        if (null == userManager)
            return "";

        try
        {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            // myUserHandle is static, so the Class object passed as receiver is ignored by invoke.
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);

            // The method is looked up with the handle's runtime class as parameter type, and its
            // long result is unboxed from the reflective call.
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);

            return String.valueOf(userSerial);
        } catch (NoSuchMethodException e)
        {
            return "";
        } catch (IllegalArgumentException e)
        {
            return "";
        } catch (IllegalAccessException e)
        {
            return "";
        } catch (InvocationTargetException e)
        {
            return "";
        }

    }

    /***
     * 获取屏幕宽度
     * @param context
     * @return
     */
    public static int getMobileWidth(Context context) {
        // Returns the default display's width in pixels through the deprecated Display.getWidth
        // and logs it.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //测试方法二：已过时
        int widthh = wm.getDefaultDisplay().getWidth();
        Log.e("ScreenLog", "状态栏-方法2:" + widthh);
        return widthh;
    }

    /***
     * 获取屏幕高度
     * @param context
     * @return
     */
    public static int getMobileHeight(Context context) {
        // Returns the default display's height in pixels through the deprecated Display.getHeight
        // and logs it.
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        //测试方法二：已过时
        int heightt = wm.getDefaultDisplay().getHeight();
        Log.e("ScreenLog", "状态栏-方法2:" + heightt);
        return heightt;
    }

    /***
     * 获取statusBar高度
     * @param context
     * @return
     */
    public static int getStatusHeight(Context context) {
        // Reads status_bar_height from the internal framework dimen class by reflection and
        // converts it to pixels; any failure leaves -1, unlike getStatusBarHeight's 0.
        int statusHeight = -1;
        try {
            // The reflected field holds a resource id, which is parsed from its text and then
            // resolved against this context's resources.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources()
                    .getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("ScreenLog", "状态栏-方法2:" + statusHeight);
        return statusHeight;
    }

    /**
     * 跳转网页
     * @param context
     * @param url
     */
    public static void jumpWeb(Context context,String url) {
        // Opens url with ACTION_VIEW; nothing here catches a missing handler, so the exception
        // from startActivity reaches the caller.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * 发送email
     * @param context
     */
    public static void jumpEmail(Context context) {
        // Opens a mail composer addressed to the contact address from resources; if no app handles
        // mailto, the address is copied to the clipboard and a toast says so.
        try {
            final Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            final Uri mailUri = Uri.parse("mailto:" + context.getString(R.string.contact_email_content));
            mailIntent.setData(mailUri);
            context.startActivity(mailIntent);
        }catch (Exception e){
            // The fallback copies the same resource address the intent used, so the user can paste
            // it elsewhere.
            ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            copy.setText(context.getString(R.string.contact_email_content));
            Toast.makeText(context ,context.getString(R.string.copy_email), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Opens a composer with no recipient; the fallback still copies the contact address from
     * resources.
     */
    public static void jumpEmail1(Context context) {
        try {
            final Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            final Uri mailUri = Uri.parse("mailto:");
            mailIntent.setData(mailUri);
            context.startActivity(mailIntent);
        }catch (Exception e){
            ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            copy.setText(context.getString(R.string.contact_email_content));
            Toast.makeText(context ,context.getString(R.string.copy_email), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 获取当前进程名
     */
    public static String getPageName()  {
        // Returns the name of the current process by matching this pid against the running
        // processes, or "" when no entry matches.
        String packageName = "";
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) SFlyApplication.getInstance().getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The process name can differ from the package name, for example with a ":name" suffix
            // for a secondary process.
            if (appProcess.pid == pid) {
                packageName = appProcess.processName;
            }
        }
        return packageName;
    }

    /**
     * 检测是否具有权限
     * @param activity
     * @return
     */
    public static boolean isPermission(Activity activity) {
        // True only when phone-state, read-storage and write-storage permissions are all granted;
        // the same log line is written in both branches.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE")
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
                Logger2.logI("isPermission = " + getPageName()+ "   version = " + android.os.Build.VERSION.RELEASE);
            return false;

        } else {
            Logger2.logI("isPermission = " + getPageName() + "   version = " + android.os.Build.VERSION.RELEASE);
            return true;
        }
    }

    /**
     * Opens a payment web page built from the base web URL in AppPrefs; a logged-in user's link
     * carries the token and goods id, a logged-out one gets an empty token and no goods id.
     */
    public static void jumpWebToPay(Context context , String vip_id) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");

        String urlPay = "";
        if (LoginState.getInstance().isLoginStatus()) {
            urlPay = AppPrefs.getInstance().getWebUrl() + "/gk/web/v1.0/pay/mobile/alipay/bytoken/?token=" + LoginState.getInstance().getToken() + "&goods_id=" + vip_id;
        }else {
            urlPay = AppPrefs.getInstance().getWebUrl() + "/gk/web/v1.0/pay/mobile/alipay/bytoken/?token=";
        }
        Uri uri = Uri.parse(urlPay);
        intent.setData(uri);
        context.startActivity(intent);
    }

    // 将秒数格式化为 HH:mm:ss
    public static String FormatMiss(long seconds) {
        // Formats seconds as HH:mm:ss with no upper cap: 3,725 gives hour 1, rest 125, minute 2,
        // second 5, so "01:02:05"; 360,000 gives "100:00:00", where getDateBySeconds2 would return
        // "00:00:00".
        long hour = seconds / 3600;
        String hh = hour > 9 ? hour + "" : "0" + hour;
        long rest = seconds % 3600;
        long minute = rest / 60;
        String mm = minute > 9 ? minute + "" : "0" + minute;
        long second = rest % 60;
        String ss = second > 9 ? second + "" : "0" + second;
        return hh + ":" + mm + ":" + ss;
    }

    /**
     * Returns the constant false whatever the device state.
     */
    public static boolean isNeedUnlock() {
        return false;
    }

    public static void setUmengForVpn(Context context) {
    }

}
