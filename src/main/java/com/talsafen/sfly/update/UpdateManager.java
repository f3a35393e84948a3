/*
 * Checks a server for a newer build of the app, downloads its APK to external storage and opens
 * the system installer on it. checkUpdate and downloadPackage each start a background thread that
 * writes results into shared fields such as hasUpdate, newVersionName, downloadUrl and
 * downloadProgress, then posts a message code to handler. handler runs on the thread that built
 * the manager and turns each code into an UpdateListener call. Calls are expected in the order
 * checkUpdate, then downloadPackage once downloadUrl is filled, then update after the download
 * finishes; cancelDownload stops a running download through a flag.
 */
package com.talsafen.sfly.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.talsafen.sfly.network.RequestManager;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class UpdateManager {

    /**
     * Static, so the URL found by one instance's check is the one that any instance's
     * downloadPackage fetches.
     */
    public static String downloadUrl = "";
    /**
     * Polled by the download loop after each chunk; once it is true the loop stops writing and
     * cancellation is reported.
     */
    private Boolean cancelled;

    /**
     * 下载保存路径
     */
    private String downloadDir = null;
    // 服务器版本号
    private int newVersionCode;
    private String newVersionName;
    // 版本更新信息
    private String updateInfo;
    /**
     * 上下文
     */
    private Context context;

    /**
     * 下载回调监听
     */
    private UpdateListener listener;
    /**
     * 是否安静的检测更新
     */
    private boolean silentCheck = false;

    /**
     * Guards against overlapping checks; it is set before the worker starts and cleared at the end
     * of the worker's run.
     */
    private boolean isChecking = false;

    // 下载状态码
    private static final int DOWNLOADING = 2;
    private static final int DOWNLOAD_FINISH = 4;
    private static final int DOWNLOAD_FAIL = 3;
    private static final int DOWNLOAD_CANCELED = 5;
    // 检查状态码
    private static final int CHECK_UPDATE_COMPLETED = 1;

    // 是否有新版本
    private Boolean hasUpdate;

    /**
     * Percent complete, written by the download thread and read by handler when a DOWNLOADING
     * message arrives.
     */
    private int downloadProgress;


    private String currentVersionName;
    private int currentVersionCode;

    /**
     * 初始化
     *
     * @param context
     */
    public UpdateManager(Context context, UpdateListener listener) {
        this.context = context;
        this.listener = listener;
        this.cancelled = false;
        // downloadPackage writes sFly.apk inside this directory and update opens it from there, so
        // both depend on this one path.
        downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/";
        // Needs context already assigned, because it queries the package manager.
        loadLocalVersion();
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public String getUpdateInfo() {
        return this.updateInfo;
    }

    /**
     * 加载本地版本
     */
    private void loadLocalVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            this.currentVersionName = info.versionName;
            this.currentVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("update", e.getMessage());
            // Fallback values keep the later version comparison working when the package lookup
            // fails.
            this.currentVersionName = "1.0.0";
            this.currentVersionCode = 1;
        }

    }

    /**
     * 检查更新
     */
    public void checkUpdate(boolean silentCheck) {
        // Reset before the isChecking guard, so a call made while a check is running still clears
        // the flag and replaces silentCheck, then returns without starting a new thread.
        hasUpdate = false;
        this.silentCheck = silentCheck;
        if (!isChecking) {
            isChecking = true;
        } else {
            return;
        }
        new Thread() {
            public void run() {
                try {
                    Log.i("F", "getServerVerCode() ");
                    Log.i("UpdateManager", ApiConstants.getDouUrlList().get(0)
                            + ApiConstants.updatePath);

                    // The future serves as both the success and the error listener for the
                    // request; get blocks this worker thread until Volley delivers, and an error
                    // surfaces as an exception caught below.
                    RequestFuture<String> future = RequestFuture.newFuture();
                    StringRequest request = new StringRequest(ApiConstants.getDouUrlList().get(0) + ApiConstants.updatePath, future, future);
                    RequestManager.getInstance().addQueue(request);
                    String serverJson = future.get();
                    future.get(3000, TimeUnit.SECONDS);
                    Log.i("UpdateManager", serverJson);
                    JSONObject mJOb = new JSONObject(serverJson);
                    // An empty object leaves the version fields untouched and hasUpdate false.
                    if (mJOb.length() > 0) {
                        try {
                            newVersionCode = Integer.parseInt(mJOb
                                    .getString("verCode"));
                            newVersionName = mJOb.getString("verName");
                            downloadUrl = mJOb.getString("url");
                            updateInfo = "";
                            Log.i("newVerCode", "UpdateManager  newVersionCode"
                                    + String.valueOf(newVersionCode));
                            Log.i("newVerName", "UpdateManager  newVersionCode"
                                    + newVersionName);
                            // A server verCode of "12" against an installed code of 11 sets
                            // hasUpdate; equal or lower codes leave it false. Because the flag is
                            // set last, a missing key or a non-numeric code jumps to the catch
                            // with hasUpdate still false.
                            if (newVersionCode > currentVersionCode) {
                                hasUpdate = true;
                            }

                        } catch (Exception e) {
                            newVersionCode = -1;
                            newVersionName = "";
                            updateInfo = "";
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.logE("update", e);
                    Log.e("update", e.getMessage());
                }
                // Posted on every path, including failures, so the listener receives
                // checkUpdateCompleted for every check that started.
                handler.sendEmptyMessage(CHECK_UPDATE_COMPLETED);
                isChecking = false;
            }
        }.start();
    }



    /**
     * 更新最新版
     */
    public void update() {
        // Opens the system package installer on the downloaded APK; FLAG_ACTIVITY_NEW_TASK lets
        // this start from a non-activity context, and the process then kills itself.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(downloadDir, "sFly.apk")),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 下载文件
     */
    public void downloadPackage() {

        new Thread() {
            public void run() {
                try {
                    URL url = new URL(downloadUrl);

                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // Server-reported size, used as the denominator for progress: with 2560 of
                    // 10240 bytes read, (2560 / 10240) * 100 gives 25.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();

                    File file = new File(downloadDir, "sFly.apk");
                    Log.i("update", "save apk to :" + downloadDir);
                    if (file.exists()) {
                        file.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    int count = 0;
                    byte[] buffer = new byte[512];
                    do {
                        int numread = is.read(buffer);
                        count += numread;
                        // 计算进度条的当前位置

                        downloadProgress = (int) (((float) count / length) * 100);
                        // 更新进度
                        handler.sendMessage(handler.obtainMessage(DOWNLOADING));
                        // read returns -1 at end of stream; this posts DOWNLOAD_FINISH and leaves
                        // the loop without writing.
                        if (numread <= 0) {
                            // 下载完成
                            handler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        // 写入文件
                        fos.write(buffer, 0, numread);
                    } while (!cancelled);// 取消后就停止下载

                    if (cancelled) {
                        handler.sendEmptyMessage(DOWNLOAD_CANCELED);
                    }
                    fos.close();
                    is.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(DOWNLOAD_FAIL,
                            e.getMessage()));
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(DOWNLOAD_FAIL,
                            e.getMessage()));
                }

            }
        }.start();
    }

    /**
     * Created during construction with no Looper argument, so it is bound to the constructing
     * thread's Looper, and every listener call below runs on that thread, not on the workers.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING: {
                    // Reads the field when the message is handled, so it may already hold a later
                    // value than when the message was posted.
                    listener.downloadProgressChanged(downloadProgress);
                }
                break;
                case DOWNLOAD_FINISH: {
                    listener.downloadCompleted(true, "");
                }
                break;
                case DOWNLOAD_FAIL: {
                    listener.downloadCompleted(false, msg.obj.toString());
                }
                break;
                case CHECK_UPDATE_COMPLETED: {
                    // A silent check with no update only adds a log line; the listener is called
                    // in either case.
                    if (!hasUpdate && silentCheck) {
                        Log.i("Update", "update done");
                    }

                    listener.checkUpdateCompleted(hasUpdate, newVersionName);
                }
                break;
                case DOWNLOAD_CANCELED: {
                    listener.downloadCanceled();
                }
                break;
                default:
                    break;
            }
        }; // end handle
    };

    /**
     * 取消下载
     */
    public void cancelDownload() {
        // Takes effect when the download loop next tests the flag, after the current chunk is
        // written.
        this.cancelled = true;
    }

    /**
     * 升级回调
     *
     */
    public static interface UpdateListener {
        /**
         * 下载进度改变
         *
         * @param progress 当前下载进度
         */
        void downloadProgressChanged(int progress);

        /**
         * 下载完成
         *
         * @param success 是否成功
         * @param msg     消息
         */
        void downloadCompleted(Boolean success, CharSequence msg);

        /**
         * 检查更新完成
         *
         * @param hasUpdate   是否有更新
         * @param versionName 服务器版本名称
         */
        void checkUpdateCompleted(Boolean hasUpdate, CharSequence versionName);

        /**
         * 下载取消
         */
        void downloadCanceled();
    }
}
