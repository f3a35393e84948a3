/*
 * Reacts to two broadcasts. The custom job action refreshes the host addresses and then, through a
 * chain of callbacks, the location config and the DNS config, restarting the VPN once new DNS
 * config is downloaded and validated. Connectivity changes are checked against the last seen
 * network state and type, and a real change triggers a region lookup unless the user chose a
 * region. The context from the latest onReceive is kept in a field because the network callbacks
 * fire later and use it.
 */
package com.talsafen.sfly.analysys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.callback.AuthJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.data.bean.AppConfigBean;
import com.talsafen.sfly.dnsconfig.ConfigUpdater;
import com.talsafen.sfly.dnsconfig.UpdateError;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.HashConfigManager;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.vpn.LocalVpnService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobAlarmReceiver extends BroadcastReceiver {
    public static String TYPE_EXTRA="TYPE";
    /**
     * Set on each onReceive and read by the asynchronous callbacks, so they use whichever context
     * arrived last.
     */
    private Context context;
    /**
     * Together with lastNetworkType, records the last connectivity broadcast that was acted on, so
     * repeated broadcasts for the same state can be ignored. It is null until the first
     * connectivity broadcast on this instance.
     */
    private NetworkInfo.State lastNetworkState;
    private int lastNetworkType;
    /**
     * Handles the region reply. The VPN is restarted only when the region differs from the stored
     * one and the VPN is actually connected; failures are ignored.
     */
    AuthJsonListener regionCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject result, int returnCode) {
            String region = result.optString("region");
            Logger2.logI("JobAlarmReceiver region  " + region + "  oldregion = " + LoginState.getInstance().getRegion());
            // optString yields an empty string when the key is missing, and that also counts as a
            // change when a region is stored.
            if (!region.equals(LoginState.getInstance().getRegion())) {
                LoginState.getInstance().setRegion(region);
                if(CommonUtils.isVpnRealConnected()){
                    LocalVpnService.restartVpn(context);
                }
            }
        }

        @Override
        public void onFail(VolleyError error, String errorString, int returnCode) {

        }
    });
    /**
     * First step of the job chain. On success and on failure alike it continues with
     * refreshLocation, so the location request runs either way.
     */
    AuthJsonListener hostCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject result, int returnCode) {
            Logger2.logI("getHostName111  " + result);
            if(result != null) {
                JSONArray servers =  result.optJSONArray("servers");
                Logger2.logI("getHostName111  " + servers);
                if(servers != null && servers.length() > 0){
                    // Joins the server entries with HOST_SEPARATOR. An entry that throws on get
                    // is skipped, but its separator is still added.
                    String str = "";
                    // For example, servers ["a","b","c"] give "a", separator, "b", separator, "c";
                    // no separator follows the last entry.
                    for(int i = 0; i < servers.length(); i++){
                        try {
                            str += servers.get(i);
                        } catch (JSONException e) {
                        }
                        if(i < servers.length() - 1){
                            str += ApiConstants.HOST_SEPARATOR;
                        }
                    }
                    Logger2.logI("whileRequeststartstartaaa str"+ "+ " + str);
                    // Only written when the list has at least one entry, so an empty or missing
                    // list keeps the previously saved hosts.
                    AppPrefs.getInstance().setHostIps(str);
                }
            }
            // Set even when the result is null or holds no servers.
            HashConfigManager.getInstance().setHashHost(true);
            refreshLocation();
        }

        @Override
        public void onFail(VolleyError error, String errorString, int returnCode) {
            Logger2.logI("getHostName  error");
            refreshLocation();
        }
    });

    /**
     * Handles the location reply. The update-IPs intent is sent on every success, before the DNS
     * config part is examined.
     */
    AuthJsonListener configCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject result, int returnCode) {
            Logger2.logI("whileRequeststart update localvpnservice ips ture" + result.toString());
            LocalVpnService.sendUpdateIpsIntent(SFlyApplication.getInstance().getAppContext());

            JSONObject object = result.optJSONObject("pdnsd");
            if (object == null) {
                return;
            }
           int version = object.optInt("version");
            // optInt returns 0 when version is missing, so only a version above the stored one
            // starts a download. With 3 stored, a received 4 downloads and a received 3 does
            // nothing.
            if(version > AppPrefs.getInstance().getDNSConfigVersion()) {
                JSONArray url = object.optJSONArray("url_list");
                String md5 = object.optString("md5");
                Logger2.logI("updateconfig clude config version = " + version + "gfw_txt_url = " + url);
                final AppConfigBean bean = new AppConfigBean();
                bean.setMd5(md5);
                // The flag is set before the download starts, whether or not the download later
                // succeeds.
                HashConfigManager.getInstance().setHashConfig(true);
                if(url != null && url.length() > 0){
                    // Each entry of url_list is passed to setUrls in order, and entries that throw
                    // are skipped.
                    for(int i = 0; i <url.length(); i++){
                        try {
                            bean.setUrls(url.get(i).toString());
                        } catch (JSONException e) {
                        }
                    }
                }
                bean.setVersion(version);
                Logger2.logI("updateconfig bean version" + bean.getVersion());
                // The download runs on a new thread so the network callback does not wait on it;
                // its result reaches configListener.
                Thread thread = new Thread() {

                    @Override
                    public void run() {
                        super.run();

                        ConfigUpdater configUpdater = new ConfigUpdater(configListener);

                        configUpdater.startDownLoadConfig(bean);
                    }

                };
                thread.start();
            }
        }

        @Override
        public void onFail(VolleyError error, String errorString, int returnCode) {
            Logger2.logI("whileRequeststart update localvpnservice ips false");
        }
    });

    /**
     * After a successful download the VPN is restarted only if it is connected and the downloaded
     * config passes checkConfig. Otherwise nothing happens, and failures are ignored.
     */
    UpdateError.Callback<UpdateError> configListener = new UpdateError.Callback<UpdateError>() {
        @Override
        public void onSuccess() {
            if(CommonUtils.isVpnRealConnected()) {
                if(!ConfigUpdater.checkConfig(context)){
                    Logger2.logI("updateconfig checkc onfig error");
                    return;
                }
                LocalVpnService.restartVpn(context);
            }


        }

        @Override
        public void onFailure(UpdateError error) {

        }
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.logI("JobAlarmReceiver = " + intent.getAction());
        // Stored before any request is made, so the callbacks below have a context.
        this.context = context;
        if(intent != null && "com.talsafen.sfly.job.action".equals(intent.getAction())){
            if(CommonUtils.isVpnRealConnected()) {
                // Asks the VPN service to refresh its DNS address only when the VPN is actually
                // connected; the host request below runs regardless.
                LocalVpnService.sendUpdateDnsIpIntent(context);

            }
            Logger2.logI("JobAlarmReceiver getRegionSelect = start get ips");
            UserApi.getHostName(hostCallback);
            Logger2.logI("JobAlarmReceiver getRegionSelect = " + AppPrefs.getInstance().getRegionSelect());
        }

        else if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                Logger2.logI("JobAlarmReceiver = return");
                return;
            }
            // The extra is read under the key "networkInfo".
            NetworkInfo networkInfo = (NetworkInfo) bundle.get("networkInfo");
            NetworkInfo.State state = networkInfo.getState();
            int type = networkInfo.getType();
            // The first connectivity broadcast seen is only recorded and is then handled as a
            // change.
            if (lastNetworkState == null) {
                lastNetworkState = state;
                lastNetworkType = type;
            } else {
                // Same state and same type as last recorded means a repeated broadcast, which is
                // dropped without a region request.
                if (lastNetworkState == state && lastNetworkType == networkInfo.getType()) {
                    //      不处理
                    Log.i("MyReceiver", "state : " + state.name() + " -- " + networkInfo.getTypeName() + " : " + networkInfo.getType());
                    Log.i("MyReceiver", " 相同 状态广播  ");
                    return;
                }
            }

            //  当前状态
            //  判断网络切换
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                Log.i("MyReceiver", "ConnectivityManager == null");
                return;
            }
            // The broadcast's network is compared with the currently active one to tell a settled
            // change from one still in progress.
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                //  说明已连接
                int currentType = activeNetInfo.getType();
                Log.i("MyReceiver", activeNetInfo.getTypeName() + " : " + activeNetInfo.getType());
                // The active network is of another type than the broadcast, so the switch is still
                // in progress. The last state is not updated here, so a later broadcast for this
                // network is not treated as a repeat.
                if (currentType != type) {
                    Log.i("MyReceiver", "类型不同 判断处于中间状态  ：  不处理 ");
                    return;
                } else {
                    lastNetworkState = state;
                    lastNetworkType = type;
                    // The region lookup is skipped when getRegionSelect is true, that is, when a
                    // region was selected manually.
                    if(!AppPrefs.getInstance().getRegionSelect()){
                        UserApi.getRegionConfig(regionCallback);
                    }
                    Log.i("MyReceiver", "当前操作1   state : " + state.name() + " -- " + networkInfo.getTypeName() + " : " + networkInfo.getType());
                }
            } else {
                // With no active network, for example after a disconnect, the state is still
                // recorded and a region lookup is made when allowed.
                lastNetworkState = state;
                lastNetworkType = type;
                if(!AppPrefs.getInstance().getRegionSelect()){
                    UserApi.getRegionConfig(regionCallback);
                }

                Log.i("MyReceiver", "activeNetInfo == null ");
                Log.i("MyReceiver", "当前操作2   state : " + state.name() + " -- " + networkInfo.getTypeName() + " : " + networkInfo.getType());
            }
        }
    }

    /**
     * Re-initialises ApiConstants before requesting the location, whose reply goes to
     * configCallback.
     */
    private void refreshLocation(){
        ApiConstants.initStatic();
        UserApi.getLocation(configCallback);
    }
}
