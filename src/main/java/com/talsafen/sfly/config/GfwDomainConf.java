/*
 * Manages the domain lists used for include and exclude rules. The constructor fixes the static
 * local paths and loads four lists into memory: the include and exclude lists from local files,
 * seeded from bundled assets when missing, and the two Fr variants straight from the assets.
 * Downloads through updateInclude or updateExclude overwrite the local file, reload that list and
 * report to ConfigManager. The include and exclude getters prefer the lists stored in
 * RemoteVpnSettings, which setGfw2Shared builds from a newline-separated domain string.
 */
package com.talsafen.sfly.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talsafen.sfly.manager.RemoteVpnSettings;
import com.talsafen.sfly.utils.HttpClient;
import com.talsafen.sfly.utils.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class GfwDomainConf {
    /**
     * Latest constructed object, which the download callbacks also use to reload the lists.
     */
    private static GfwDomainConf instance = null;
    private Context context;
    private String includeFileName = "gfw.domain4include.conf";
    private String excludeFileName = "gfw.domain4exclude.conf";
    private String includeFrFileName = "gfw.domain4include-fr.conf";
    private String excludeFrFileName = "gfw.domain4exclude-fr.conf";
    /**
     * Static, so the newest instance's paths are the ones the callbacks write to.
     */
    private static String includeFilePath;
    private static String excludeFilePath;
    /**
     * These versions live only in memory, start at 0 and are only logged by the load methods.
     */
    private int includeVersion = 0;
    private int excludeVersion = 0;

    /**
     * Filled by the load methods, and stays null if loading failed before reaching it.
     */
    private String includeList = null;
    private String excludeList = null;
    private String includeListFr = null;
    private String excludeListFr = null;

    /**
     * Writes a downloaded exclude list to disk, reloads it into excludeList, then clears
     * ConfigManager's exclude flag and calls allUpdateDone; a null response does nothing.
     * includeCallback does the same for the include list.
     */
    private HttpClient.ResultCallback excludeCallback = new HttpClient.ResultCallback(){
        public void callBack(int code, String response){
            if (response != null) {
                try{
                    if (excludeFilePath == null) {
                        Log.e("GfwDomainConf", "gfw domain conf exclude  file path is nil.");
                        return;
                    }
                    File file = new File(excludeFilePath);
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(response.getBytes());
                    fos.close();
                    // An IOException while reloading skips both the flag reset and allUpdateDone.
                    if (instance != null) {
                        instance.loadConf4exclude();
                    }
                    ConfigManager.getInstance().gfwExcludeUpdated = 0;
                    ConfigManager.getInstance().allUpdateDone();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private HttpClient.ResultCallback includeCallback = new HttpClient.ResultCallback(){
        public void callBack(int code, String response){
            if (response != null) {
                try{
                    if (includeFilePath == null) {
                        Log.e("GfwDomainConf", "gfw domain conf include file path is nil.");
                        return;
                    }
                    File file = new File(includeFilePath);
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(response.getBytes());
                    fos.close();
                    if (instance != null) {
                        instance.loadConf4include();
                    }
                    ConfigManager.getInstance().gfwIncludeUpdated = 0;
                    ConfigManager.getInstance().allUpdateDone();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public GfwDomainConf(Context context) {
        Log.i("GfwDomainConf", "Constructed");
        this.context = context;
        includeFilePath = this.context.getFilesDir() + "/" + includeFileName;
        excludeFilePath = this.context.getFilesDir() + "/" + excludeFileName;
        instance = this;
        // All four loads share one try, so an exception in one skips every load after it. For
        // example, a missing include-fr asset leaves excludeListFr null.
        try {
            loadConf4include();
            loadConf4exclude();
            loadConf4includeFr();
            loadConf4excludeFr();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static GfwDomainConf getInstance() {
        return instance;
    }
    public String getIncludeList() {
        String sharepref_include = RemoteVpnSettings.getIncludeShared();
        Logger2.logD("clude RemoteVpnSettings.getIncludeShared(); = " + sharepref_include);
        // A non-empty stored list wins, while null or empty falls back to the list loaded from
        // file.
        if (!TextUtils.isEmpty(sharepref_include)) {
            return sharepref_include;
        }
        return this.includeList;
    }
    public String getExcludeList() {
        String sharepref_exclude = RemoteVpnSettings.getExcludeShared();
        Logger2.logD("clude RemoteVpnSettings.getExcludeShared(); = " + sharepref_exclude);
        if (!TextUtils.isEmpty(sharepref_exclude)) {
            return sharepref_exclude;
        }
        return this.excludeList;
    }

    /**
     * The Fr lists have no stored override and are never refreshed by a download.
     */
    public String getIncludeListFr() {
        return this.includeListFr;
    }

    public String getExcludeListFr() {
        return this.excludeListFr;
    }

    public void setLastVerion4Exclude(int version) {
        excludeVersion = version;
    }

    public int getLastVerion4Exclude() {
        return excludeVersion;
    }

    public void setLastVerion4Include(int version) {
        includeVersion = version;
    }

    public int getLastVerion4Include() {
        return includeVersion;
    }

    /**
     * The headers ask caches not to serve a stored copy, and the reply is handled by
     * includeCallback.
     */
    public void updateInclude(String url) {
        HttpClient httpClient = new HttpClient();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cache-control", "no-cache, no-store, max-age=0, must-revalidate");
        httpClient.get(url, includeCallback, headers);
        Log.i("GfwDomainConf", "update gfw include domain conf:" + url);
    }

    public void updateExclude(String url) {
        HttpClient httpClient = new HttpClient();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cache-control", "no-cache, no-store, max-age=0, must-revalidate");
        httpClient.get(url, excludeCallback, headers);
        Log.i("GfwDomainConf", "update gfw exclude domain conf:" + url);
    }

    /**
     * Sizes the buffer from available() and writes the asset's bytes to the local include path.
     * IOExceptions are printed and swallowed, so a missing asset leaves no file and the following
     * FileInputStream throws.
     */
    public void copyAcc2Local4Include() {
        try {
            InputStream mInput = context.getResources().getAssets().open(includeFileName);
            int size = mInput.available();
            byte[] buffer = new byte[size];
            mInput.read(buffer);
            mInput.close();
            File file = new File(includeFilePath);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void copyAcc2Local4Exclude() {
        try {
            InputStream mInput = context.getResources().getAssets().open(excludeFileName);
            int size = mInput.available();
            byte[] buffer = new byte[size];
            mInput.read(buffer);
            mInput.close();
            File file = new File(excludeFilePath);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadConf4include() throws IOException {
        // The bundled asset is written to the local path only when no list has been saved there.
        if (!new File(includeFilePath).exists()) {
            copyAcc2Local4Include();
        }
        InputStream is = new FileInputStream(includeFilePath);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        // The bytes are decoded with the platform's default charset.
        includeList = new String(buffer);
        Log.i("GfwDomainConf", "load gfw domain include conf version:" + String.valueOf(includeVersion));
    }

    public void loadConf4exclude() throws IOException {
        if (!new File(excludeFilePath).exists()) {
            copyAcc2Local4Exclude();
        }
        InputStream is = new FileInputStream(excludeFilePath);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        excludeList = new String(buffer);
        Log.i("GfwDomainConf", "load gfw domain exclude conf version:" + String.valueOf(excludeVersion));
    }

    public void loadConf4includeFr() throws IOException {
        // Read directly from the assets each time; no local copy is made or checked.
        InputStream is = context.getResources().getAssets().open(includeFrFileName);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        includeListFr = new String(buffer);
        Log.i("GfwDomainConf", "load gfw domain include conf version:" + String.valueOf(includeVersion));
    }

    public void loadConf4excludeFr() throws IOException {
        InputStream is = context.getResources().getAssets().open(excludeFrFileName);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        excludeListFr = new String(buffer);
        Log.i("GfwDomainConf", "load gfw domain exclude conf version:" + String.valueOf(excludeVersion));
    }

    /**
     * Turns newline-separated domains into rule lines and stores both forms, returning false and
     * storing nothing for null or empty input. For example, "a.com\nb.com" becomes
     * "include=.a.com;\ninclude=.b.com;", and likewise with exclude=.
     */
    public boolean setGfw2Shared(String domainstrs, int version) {
        if(TextUtils.isEmpty(domainstrs)){
            return false;
        }
        // The added final newline makes every domain, including the last, end up followed by ';'.
        if (!domainstrs.endsWith("\n")) {
            domainstrs += "\n";
        }
        String excludeLines = "exclude=."+domainstrs;
        // replaceAll treats "\n" as a regex that matches a newline, and each one becomes ";\n"
        // plus the prefix. So "exclude=.a.com\nb.com\n" turns into
        // "exclude=.a.com;\nexclude=.b.com;\nexclude=.".
        excludeLines = excludeLines.replaceAll("\n",";\n"+"exclude=.");
        // Trims everything after the last ';', which drops the dangling prefix added after the
        // final newline.
        final int excludeEnd = excludeLines.lastIndexOf(";");
        excludeLines = excludeLines.substring(0,excludeEnd+1);
        Logger2.logD("result clude config version = " + excludeLines);

        String includeLines = "include=."+domainstrs;
        includeLines = includeLines.replaceAll("\n",";\n"+"include=.");
        final int includeEnd = includeLines.lastIndexOf(";");
        includeLines = includeLines.substring(0,includeEnd+1);
        Logger2.logD("result clude config version = " + includeLines);
        // Both lists are stored under the same version.
        RemoteVpnSettings.setIncludeShared(includeLines,version);
        RemoteVpnSettings.setExcludeShared(excludeLines,version);
        return true;
    }

}
