package com.talsafen.sfly.dnsconfig;

import android.content.Context;

import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.data.bean.AppConfigBean;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the pdnsd config bundle (a zip), checks its md5, unpacks it into the config directory
 * and stores its version. The files it must hold are listed in the asset property.properties,
 * key key.for.dnsconfig.name.
 */
public class ConfigUpdater {

    private static final String CONFIG_DIR = "dnsconfig";
    private static final int TIMEOUT = 15000;

    private UpdateError.Callback<UpdateError> callback;

    public ConfigUpdater(UpdateError.Callback<UpdateError> callback) {
        this.callback = callback;
    }

    /**
     * Blocking: tries the bean's urls in order until one gives a zip with the bean's md5, then
     * calls back onSuccess on this thread; onFailure when none does.
     */
    public void startDownLoadConfig(AppConfigBean bean) {
        Context context = SFlyApplication.getInstance().getAppContext();
        // Holds the last failure only. With an empty url list it stays "no config url".
        String error = "no config url";
        File zipFile = null;
        try {
            // One temp file is reused for every url; each download truncates and overwrites it.
            zipFile = File.createTempFile("dnsconfig", ".zip", context.getCacheDir());
            for (String url : bean.getUrls()) {
                try {
                    download(url, zipFile);
                    String md5 = FileHashUtil.md5(zipFile);
                    // The server's hex may differ in case from md5's lower-case output. A null
                    // bean md5 counts as a mismatch.
                    if (!md5.equalsIgnoreCase(bean.getMd5())) {
                        error = "md5 mismatch " + md5 + " " + url;
                        Logger2.logI("updateconfig " + error);
                        continue;
                    }
                    // Unpacking comes before the version is stored, so the version is only
                    // recorded once the files are in place. If unzip throws, the next url is
                    // tried.
                    ZipUtils.unzip(zipFile, getConfigDir(context));
                    AppPrefs.getInstance().setDNSConfigVersion(bean.getVersion());
                    // The temp file is removed before the callback on success. The failure path
                    // below removes it too.
                    zipFile.delete();
                    callback.onSuccess();
                    return;
                } catch (IOException e) {
                    error = "download failed " + url + " " + e.getMessage();
                    Logger2.logE("updateconfig " + error, e);
                }
            }
        } catch (IOException e) {
            error = "can not create temp file " + e.getMessage();
            Logger2.logE("updateconfig " + error, e);
        }
        if (zipFile != null) {
            zipFile.delete();
        }
        callback.onFailure(new UpdateError(error));
    }

    /**
     * True when every config file named in property.properties is in the config directory.
     */
    public static boolean checkConfig(Context context) {
        return CommonUtils.checkFiles(context, getConfigDir(context));
    }

    public static File getConfigDir(Context context) {
        return new File(context.getFilesDir(), CONFIG_DIR);
    }

    private static void download(String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int code = connection.getResponseCode();
            // Anything but 200, for example 204 or a redirect that is not followed, counts as a
            // failed download.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + code);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
