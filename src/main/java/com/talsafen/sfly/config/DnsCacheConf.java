/*
 * Keeps a DNS cache config file in the app's files directory. Constructing it fixes the static
 * path and registers the instance that getInstance returns. update downloads a fresh copy with
 * no-cache headers, and the callback overwrites the file and reports completion to ConfigManager.
 * When no file exists, transConf copies the bundled asset of the same name into place.
 */
package com.talsafen.sfly.config;

import android.content.Context;
import android.util.Log;

import com.talsafen.sfly.utils.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DnsCacheConf {
    /**
     * Holds the most recently constructed object, and is null until the constructor runs.
     */
    private static DnsCacheConf instance = null;
    private Context context;
    private String fileName = "dnscache.conf";
    /**
     * Static and shared, so constructing another instance also changes the path used by the
     * download callback.
     */
    private static String filePath;
    /**
     * Kept in memory only, and starts at 0 for every new instance.
     */
    private int lastVersion = 0;
    private HttpClient.ResultCallback updateCallback = new HttpClient.ResultCallback(){
        public void callBack(int code, String response){
            // A null response leaves the file untouched and does not clear the update flag in
            // ConfigManager.
            if (response != null) {
                try{
                    if (filePath == null) {
                        Log.e("DnsCacheConf", "dns cache conf file path is nil.");
                        return;
                    }
                    File file = new File(filePath);
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(response.getBytes());
                    fos.close();
                    if (DnsCacheConf.getInstance() != null) {
                        // The file was just written, so this copies the asset only if the write
                        // left no file behind.
                        DnsCacheConf.getInstance().transConf();
                    }
                    // Clearing this flag marks the DNS cache part as done before allUpdateDone is
                    // called.
                    ConfigManager.getInstance().dnsCacheUpdated = 0;
                    ConfigManager.getInstance().allUpdateDone();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    public DnsCacheConf(Context context) {
        Log.i("DnsCacheConf", "Constructed");
        this.context = context;
        filePath = this.context.getFilesDir() + "/" + fileName;
        instance = this;
    }

    public static DnsCacheConf getInstance() {
        return instance;
    }
    public String getFilePath() {
        return filePath;
    }

    public void setLastVerion(int version) {
        lastVersion = version;
    }

    public int getLastVerion() {
        return lastVersion;
    }

    public void update(String url) {
        HttpClient httpClient = new HttpClient();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cache-control", "no-cache, no-store, max-age=0, must-revalidate");
        httpClient.get(url, updateCallback, headers);
        Log.i("DnsCacheConf", "update dns cache conf:" + url);
    }

    public void copyAcc2Local() {
        try {
            InputStream mInput = context.getResources().getAssets().open(fileName);
            int size = mInput.available();
            byte[] buffer = new byte[size];
            mInput.read(buffer);
            mInput.close();
            File file = new File(filePath);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void transConf() {
        // An existing file, whether downloaded or copied earlier, is never replaced by the asset.
        if (!new File(filePath).exists()) {
            copyAcc2Local();
        }
    }
}
