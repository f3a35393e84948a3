/*
 * Runs a device-wide VPN that is driven by intents: the action string picks start, stop, SOCKS
 * proxy start or stop, DNS restart or DNS server update, and the extras carry settings that
 * onStartCommand copies into VpnPreferences before it acts. A VPN start checks the user's status
 * on a background thread, launches a DnsProxy thread and a VpnWatchdogThread, and then lets
 * ConnectionDecisions decide whether to build the tun interface on a serial executor; the watchdog
 * receives the interface's descriptor. Connection state is kept in RemoteVpnSettings and announced
 * through VPN_STATE_CHANGE broadcasts. A handler rechecks the user every minute and can stop the
 * VPN, and stopping ends by killing the process. Static helpers on the sending side build the
 * intents from AppPrefs and LoginState, and bound clients get an AIDL binder for routing and proxy
 * control.
 */
package com.talsafen.sfly.vpn;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.IVpnService;
import com.talsafen.sfly.config.ConfigManager;
import com.talsafen.sfly.data.bean.UserStatusToCBean;
import com.talsafen.sfly.data.config.ServerConfigParser;
import com.talsafen.sfly.dnsconfig.DnsCheckHelper;
import com.talsafen.sfly.dnsconfig.FileHashUtil;
import com.talsafen.sfly.manager.RemoteVpnSettings;
import com.talsafen.sfly.manager.UserHandler;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.proxy.Core;
import com.talsafen.sfly.proxy.DnsProxy;
import com.talsafen.sfly.proxy.PdnsdCtl;
import com.talsafen.sfly.utils.NetworkType;
import com.talsafen.sfly.utils.ExceptionLogger;
import com.talsafen.sfly.utils.VpnStatePref;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.utils.NetworkChecker;
import com.talsafen.sfly.utils.AccelSettings;
import com.talsafen.sfly.utils.SerialExecutor;
import com.talsafen.sfly.utils.VpnPreferences;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.common14.NetworkStateListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Much of the state is static so that static helpers such as protectSocket and isVpnConnected can
 * reach the running service through instance, which onCreate sets.
 */
public class LocalVpnService extends VpnService implements Handler.Callback, NetworkStateListener {

    private static final String TAG = "LocalVpnService";

    /**
     * Created in onStartVpn only when null, started by startWatchDog and set back to null by
     * stopWatchDog. isConnected treats any non-null value as connected.
     */
    public static VpnWatchdogThread watchdogThread;

    /**
     * Compared against UserStatusToCBean.ret in the periodic user check; a match triggers the
     * loginerror broadcast.
     */
    public static final String TOKEN_INVALID_CODE = "102";

    public static String ip;
    public static String uuid;
    public static String mac;
    public static String channel = "gen";
    private static String local;
    /**
     * Set to true by onStartVpn and to false by onStopVpn. It records that a start was requested,
     * not that the tun interface exists.
     */
    public static boolean isRunning = false;
    /**
     * connect and disconnect both queue their blocking work on this one executor instead of
     * running it on the caller's thread.
     */
    private static final Executor vpnActionsExecutor = SerialExecutor.createWithDefaultExecutor();

    public static enum VpnState {
        CONNECTED,
        DISCONNECTED
    }

    private static enum HotspotState {
        UP,
        DOWN,
        UNKNOWN
    }

    /**
     * The tun descriptor returned by establish(). It is closed and cleared before each rebuild and
     * again in disconnectBlocking.
     */
    private ParcelFileDescriptor vpnFD;
    private static LocalVpnService instance = null;
    private VpnService.Builder vpnBuilder;
    /**
     * These extra keys are written by sendIntentToVpnWithAction and read back by onStartCommand,
     * so both sides must use the same constant for a value to arrive.
     */
    private static final String KEY_SEND_TIME = "key_send_time";
    private static final String KEY_IS_VIP = "key_is_vip";
    private static final String KEY_IS_UNLOCK = "key_is_unlock";
    private static final String KEY_HOST_IP = "key_host_ip";
    private static final String KEY_PROXY_PORT = "key_proxy_port";

    private static final String KEY_SELECT_COUNTRY = "key_select_country";
    private static final String KEY_DNS_CONFIG = "key_dns_config";
    private static final String KEY_SERVICE_CONFIG = "key_service_config";
    private static final String KEY_SERVICE_DNS_CONFIG = "key_service_dns_config";
    private static final String KEY_USER_COUNTRY = "key_user_country";
    private static final String KEY_SERVER_CONFIG = "key_server_config";
    private static final String KEY_SERVICE_SERVIER_CONFIG = "key_service_server_config";
    private static final String KEY_ROAD_SET = "key_road_set";
    private static final String KEY_CLIENT_IP_LIST = "key_client_ip_list";
    private static final String KEY_VIP_CLIENT_IP_LIST = "key_vip_client_ip_list";
    private static final String KEY_IS_OPEN_AD = "key_is_open_ad";
    private static final String KEY_IS_HIGH_SPEED_DOWNLOAD = "key_is_high_speed_download";
    private static final String KEY_ROUT_DOMAIN = "key_rout_domain";
    private static final String KEY_REGION_DOMAIN = "key_local_region";
    /**
     * Used only by logState, so state descriptions are written to VpnStatePref from this executor
     * rather than from the calling thread.
     */
    private static final Executor vpnStateExecutor = SerialExecutor.createWithDefaultExecutor();
    /**
     * Overwritten on every onStartCommand from KEY_SELECT_COUNTRY. getStringExtra yields null when
     * the extra is absent, so this can become null.
     */
    public static String mSelectedCountry = "";

    /**
     * Reset to UNKNOWN by the constructor and by onCreate. ConnectionDecisions counts a hotspot as
     * available only for UP.
     */
    private HotspotState tetherOrWifiHotspotState;
    private static ConfigManager confMgr;

    /**
     * Copied from mIsVip in onStartCommand so other classes can read it statically.
     */
    public static boolean isVip;
    public static boolean isSS5Running;
    public static boolean usePrivateDNS = false;
    /**
     * mUnlock and mIsVip are read together in startDNSThread to choose between delLockPkt and
     * addLockPkt before the DNS proxy is built.
     */
    private static boolean mUnlock = false;
    private static boolean mIsVip = false;
    /**
     * Passed to Builder.setMtu when the tun interface is built.
     */
    public static final int SFLY_MTU = 1475;
    /**
     * Built lazily by startDNSThread and terminated and cleared by stopDNSThread. updateDnsIp does
     * nothing while it is null.
     */
    private DnsProxy mDnsProxyThread;
    /**
     * Holds the thread that runs Core.threeProxyMain. A non-null value means the proxy was
     * launched and stops onStartSS5 from starting a second one.
     */
    private Thread mSS5Thread;
    private Intent intent_pdnsd = null;
    private Intent intent_ss5 = null;
    /**
     * Parsed once from the service config in VpnPreferences and then reused. While it is non-null,
     * later config changes are not parsed again.
     */
    private static ServerConfigParser mServerConfigParser;
    private static final String UPDATE_DNS_IP_ACTION = "UPDATE_DNS_IP_ACTION";

    public LocalVpnService() {
        Logger2.logV(TAG + " Constructed");
        tetherOrWifiHotspotState = HotspotState.UNKNOWN;
    }

    /**
     * AIDL stub returned by onBind. Each bind gets a new instance, but every instance works on the
     * service's shared static fields.
     */
    private class ConfigBinder extends IVpnService.Stub {
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean,
                float aFloat, double aDouble, String aString) {
        }

        @Override
        public void updateNetControlApps() {
            ConfigManager.getInstance().resetNetControl();
            Logger2.logV("Call ConfMgr.getInstance().resetNetControl()");
        }

        /**
         * Starts the SOCKS proxy only when ss5_on is true and no proxy is running. It never stops
         * the proxy; that goes through the SS5_STOP action.
         */
        @Override
        public void setConfig(boolean isVip, boolean unlock, boolean ss5_on) {
            mIsVip = unlock;
            mUnlock = isVip;
            Logger2.logV(TAG + " setConfig() is called. mIsVip = " + mIsVip + ", mUnlock=" + mUnlock + ", isSS5Running=" + isSS5Running);

            // Don't restart SS5 every time.
            if(!isSS5Running && ss5_on) {
                onStartSS5();
            }
        }

        @Override
        public boolean isPcSpeedOn() {
            return isSS5Running;
        }

        @Override
        public void updateRouteApps() {
            ConfigManager.getInstance().initOrUpdateAppRouteMap();
            Logger2.logV("Call ConfMgr.getInstance().initOrUpdateAppRouteMap()");
        }

        /**
         * The LAST_CALL_TRANSACTION code is handled here: it clears the starting-VPN flag and
         * reports success without reaching the generated stub. Every other code goes through the
         * normal stub dispatch.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            Logger2.logV("onTransact called , code=" + code);
            if (code == IBinder.LAST_CALL_TRANSACTION) {
                RemoteVpnSettings.setStartingVpn(false);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

    }

    @Override
    public IBinder onBind(Intent arg0) {
        Logger2.logV(TAG+" onBind() called, mIsVip = " + mIsVip + ", mUnlock=" + mUnlock);
        return new ConfigBinder();
    }

    /**
     * Reports the isRunning flag only. Whether the tun interface is up comes from isVpnConnected.
     */
    public static boolean vpnIsRunning() {
        return isRunning;
    }

    public static void UsePrivateDNS(boolean usePrivate) {
        usePrivateDNS = usePrivate;
    }

    /**
     * Records the newest service object so that static callers such as protectSocket call
     * protect() on it.
     */
    private static void configure(LocalVpnService instance) {
        Logger2.logV("VPN Service configured (last one was " + LocalVpnService.instance + ")");
        LocalVpnService.instance = instance;
    }

    /**
     * If RemoteVpnSettings already reports a connection, only CONNECTED is rebroadcast and nothing
     * is rebuilt. Any exception from the queued task is printed and swallowed.
     */
    private void connect() {
        Logger2.logV("connect() called");
        vpnActionsExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean vpnConnected = isVpnConnected(LocalVpnService.this);
                            if (vpnConnected ) {
                                LocalVpnService.this.setVpnConnected(true);
                            } else {
                                connectBlocking();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Sets the starting flag first so that onStartVpn ignores repeated starts while the interface
     * is being built. The success path and every catch branch clear it again.
     */
    private void connectBlocking() {
        try {
            Logger2.logV("Establishing VPN...");

            Logger2.logV("call RemoteVpnSettings.setStartingVpn(true)");
            RemoteVpnSettings.setStartingVpn(true);

            // The previous interface is closed before a new Builder is created, so a rebuild does
            // not leave the old descriptor open.
            if (vpnFD != null) {
                try {
                    vpnFD.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            vpnFD = null;
            vpnBuilder = new Builder();
            // Create a new interface using the builder and save the parameters.
            vpnBuilder.addAddress("198.51.100.10", 32);
            vpnBuilder.addRoute("0.0.0.0", 0);

            // local is the user country that onStartCommand saved from KEY_USER_COUNTRY. A null
            // value or "CN" takes the second branch.
            local = VpnPreferences.getInstance().getSavedUserLocation();
            if (local != null && !local.equals("CN")) {
                vpnBuilder.addDnsServer("8.8.4.4");

                Logger2.logV("Start VPN for not china...");
            } else {
                vpnBuilder.addDnsServer("8.8.4.4");

                Logger2.logV("Start VPN for china...");
            }

            vpnBuilder.setMtu(SFLY_MTU);
            String vpnStr = SFlyApplication.getInstance().getAppContext().getString(R.string.netSpeed);

            // establish() returns null when the app has not been prepared, which is the case
            // handled just below.
            vpnFD = vpnBuilder.setSession(vpnStr).establish();
            if (vpnFD == null) {
                // A non-null prepare intent means the user still has to approve the VPN. It is
                // launched as a new task because it comes from a service, the setup is torn down,
                // and startWatchDog is skipped. A null prepare intent here throws, which sends
                // control into the generic catch.
                Intent prepareVpnIntent = LocalVpnService.getPrepareVpnIntent(this);
                if (prepareVpnIntent == null) {
                    Logger2.logV("this.vpnFD is null");
                    throw new Exception("Failed establishing the VPN connection!");
                }
                else {
                    Logger2.logV("VPN prepare intent is not null");
                }
                prepareVpnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(prepareVpnIntent);
                disconnect();
                setVpnConnected(false);
                Logger2.logV("LocalVpn service [connectBlocking] call setVpnConnected(false)");
                return; // Important to return!
            }
            else
            {
                // The vpnFD is now available
                watchdogThread.startTunPacketHandler(vpnFD);
                // The watchdog already holds the descriptor by this point, because onStartVpn
                // creates watchdogThread before ConnectionDecisions calls connect.
                setVpnConnected(true);
                Logger2.logV("LocalVpn service [connectBlocking]"+" call setVpnConnected(true)");
                RemoteVpnSettings.setStartingVpn(false);
            }
        } catch (IllegalArgumentException e1) {
            // Argument and security failures, and any other exception, log the error, tear down,
            // mark the VPN disconnected and broadcast ERROR with vpn_state 1.
            Logger2.logV("Exception throw on Setting Up VPN! IllegalArgumentException if a parameter is not accepted by the operating system");
            ExceptionLogger.logException(e1);
            disconnect();
            setVpnConnected(false);
            Logger2.logV("Done aborting. Going down..");
            sendBroadcast(new Intent("com.talsafen.sfly.vpn.LocalVpnService.ERROR").putExtra("vpn_state", 1));
            RemoteVpnSettings.setStartingVpn(false);
            return; // Important to return!
        } catch (IllegalStateException e2) {
            // An IllegalStateException only clears the starting flag. It does not disconnect and
            // does not broadcast.
            Logger2.logV("Exception throw on Setting Up VPN! IllegalStateException if a parameter cannot be applied by the operating system.");
            RemoteVpnSettings.setStartingVpn(false);
            return; // Important to return!
        } catch (SecurityException e3) {
            Logger2.logV("Exception throw on Setting Up VPN! SecurityException if the service is not properly declared in AndroidManifest.xml.");
            ExceptionLogger.logException(e3);
            disconnect();
            setVpnConnected(false);
            Logger2.logV("Done aborting. Going down..");
            sendBroadcast(new Intent("com.talsafen.sfly.vpn.LocalVpnService.ERROR").putExtra("vpn_state", 1));
            RemoteVpnSettings.setStartingVpn(false);
            return; // Important to return!
        } catch (Exception e) {
            Logger2.logV("Uh-Oh! Exception throw on Setting Up VPN! Aborting..");
            ExceptionLogger.logException(e);
            disconnect();
            setVpnConnected(false);
            Logger2.logV("Done aborting. Going down..");
            sendBroadcast(new Intent("com.talsafen.sfly.vpn.LocalVpnService.ERROR").putExtra("vpn_state", 1));
            RemoteVpnSettings.setStartingVpn(false);
            return; // Important to return!
        }
        // Reached only on success, because every failure branch above returns.
        Logger2.logV("Call startWatchDog()");
        startWatchDog();
    }

    /**
     * Counts as connected whenever a watchdog object exists, even if no tun interface has been
     * established.
     */
    private boolean isConnected() { return watchdogThread != null; }

    /**
     * Exact, case-sensitive match of the saved region against "cn"; "CN" returns false.
     */
    public static boolean isMainlandUser()
    {
        if(VpnPreferences.getInstance().getRegion().equals("cn")){
            return true;
        }

        return false;
    }

    public void sendUpdateOK() {
        sendBroadcast(new Intent("com.talsafen.sfly.vpn.LocalVpnService.CONF_UPDATE").putExtra("update_ok", 1));
    }

    /**
     * Starts the thread only when it is not alive, then polls through waitForWatchdogStart. A
     * failed start is logged and swallowed, so callers get no error.
     */
    public void startWatchDog() {
        try {
            if (watchdogThread != null && !watchdogThread.isAlive()) {
                watchdogThread.start();
                boolean upAndRunning = waitForWatchdogStart();
                if (!upAndRunning)
                    throw new Exception("Failed starting the VPN watchdogThread!");
                Logger2.logV("VPN watchdogThread is up and running");
            } else {
                Logger2.logV("WatchDog already started!");
            }
        } catch (Exception e) {
            Logger2.logV("Uh-Oh! Exception throw on start watchdog! Aborting..");
            Logger2.logV("Done aborting. Going down..");
            return;
        }
    }

    /**
     * shutDownThreads runs before terminate, and the field is cleared so that the next onStartVpn
     * builds a fresh thread. If either call throws, the field keeps the old thread.
     */
    public void stopWatchDog() {
        if (watchdogThread == null) {
            Logger2.logV("watchdog is null.");
            return;
        }
        try {
            watchdogThread.shutDownThreads();
            watchdogThread.terminate();
            watchdogThread = null;
        } catch (Exception e) {
            Logger2.logV("Uh-Oh! Exception throw on Stop watchdog! Aborting..");
            Logger2.logV("Done aborting. Going down..");
        }
    }

    /**
     * Receivers registered with this filter get the vpn_state extra as a VpnState enum, which
     * setVpnConnected puts in as a Serializable.
     */
    public static IntentFilter createVpnStateChangeFilter() {
        return new IntentFilter("com.talsafen.sfly.vpn.LocalVpnService.VPN_STATE_CHANGE");
    }

    /**
     * DISCONNECTED is broadcast at once on the caller's thread, before the queued task closes the
     * descriptor, so listeners see the change without waiting for the close.
     */
    private void disconnect() {
        Logger2.logV("disconnect() called");
        setVpnConnected(false, true);
        vpnActionsExecutor.execute(
            new Runnable() {
                @Override
                public void run() {
                    disconnectBlocking();
                }
            }
        );
    }

    /**
     * A failed close is logged and the state is still set to disconnected.
     */
    private void disconnectBlocking() {
        Logger2.logV("disconnectBlocking Started");
        try {
            Logger2.logV("Making sure the VPN FD is closed..");
            if (vpnFD != null) {
                vpnFD.close();
                vpnFD = null;
            }
        } catch (IOException e1) {
            Logger2.logV("Failed closing the VPN!");
            ExceptionLogger.logException(e1);
        }
        getConnectionDecisions().updateApprovalNotificationState();
        setVpnConnected(false, true);
        Logger2.logV("LocalVpn service [disconnectBlocking]" + " call setVpnConnected(false)");
        Logger2.logV("Done");
    }

    /**
     * Each call builds a new snapshot, so approval, registration and network state are evaluated
     * at that moment.
     */
    private ConnectionDecisions getConnectionDecisions() {
        return new ConnectionDecisions();
    }

    /**
     * Returns the service object that onCreate registered. If none is registered, one is built
     * directly through the constructor.
     */
    public static LocalVpnService getInstance() {
        if(instance==null) {
            try {
                Logger2.logV("call new LocalVpnService()");
                instance = new LocalVpnService();
            }catch (Exception e)
            {
                ExceptionLogger.logException(e);
            }
        }
        return instance;
    }

    /**
     * VpnService.prepare returns null once the app is approved. An exception is also mapped to
     * null, so a null result does not tell the two cases apart.
     */
    public static Intent getPrepareVpnIntent(Context context) { // we return null if no intent is needed, else - returns the prepare intent.
        Logger2.logV("getPrepareVpnIntent is called");
        try {
            return VpnService.prepare(context);
        }catch (Exception e)
        {
            Logger2.logV("getPrepareVpnIntent is error");
            return null;
        }
    }

    /**
     * True only when a network is connected and its type is MOBILE.
     */
    private boolean isMobileNetworkUp() {
        NetworkChecker networkChecker = new NetworkChecker(this);
        return networkChecker.isConnected() && networkChecker.getNetworkInfo() == NetworkType.MOBILE;
    }


    /**
     * Approval means prepare() returned null. Any exception counts as not approved.
     */
    public static boolean isVpnApproved(Context context) {
        Logger2.logV("isVpnApproved() is called");
        try {
            return VpnService.prepare(context) == null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The context is not used; the answer is the flag that setVpnConnected writes to
     * RemoteVpnSettings.
     */
    public static boolean isVpnConnected(Context context) {
        return RemoteVpnSettings.isVpnConnected();
    }

    /**
     * The preference write runs on vpnStateExecutor while the log line is written at once, so the
     * two can happen in either order.
     */
    private void logState() {
        vpnStateExecutor.execute(new Runnable() {

            @Override
            public void run() {
                VpnStatePref.localVpnState(getApplicationContext()).setString(getStateDescription());
            }

        });
        Logger2.logV("State Description: " + getStateDescription());
    }

    /**
     * Stopping first lets startDNSThread build a new DnsProxy that uses the current mIsVip and
     * mUnlock values.
     */
    public void onRestartDNS() {
        Logger2.logV("Restart pdnsd");
        stopDNSThread();
        startDNSThread();
    }

    /**
     * Ignored while connectBlocking has the starting flag set. dnsCon is cleared so that
     * updateDnsIp applies the DNS list again. The DNS proxy starts before the connection decision,
     * and updateDnsIp runs last because it does nothing unless mDnsProxyThread is non-null.
     */
    private void onStartVpn() {
        if(RemoteVpnSettings.isStartingVpn()) {
            Logger2.logV("VPN starting, do not need start again");
            return;
        }

        dnsCon = "";
        Logger2.logV("Starting VPN start");
        isRunning = true;
        stopDNSThread();
        startDNSThread();
        if(null == watchdogThread){
            watchdogThread = new VpnWatchdogThread(this);
        }
        watchdogThread.startThreads();
        getConnectionDecisions().possiblyConnectOrRestartConnection("onStartVpn");
        Logger2.logV("Starting VPN done");
        updateDnsIp();
    }

    /**
     * Hashes each signing certificate with "SHA", the standard Java name for SHA-1, and renders
     * the digest as uppercase hex with colons between bytes. Only the last signature's string is
     * returned, and any exception yields "". For example, the bytes 0x0A, 0xFF become "0A:FF": the
     * one-digit "a" is zero-padded, and the final byte gets no trailing colon.
     */
    public static String getKeyHash() {

        Context context = SFlyApplication.getInstance().getAppContext();
        String packageName = SFlyApplication.getInstance().getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES);

            String key = "";
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                byte[] publicKey = md.digest(signature.toByteArray());
                StringBuilder hexString = new StringBuilder();
                for (int i =0; i < publicKey.length; i++) {
                    String appendString = Integer.toHexString(0xFF & publicKey[i]);
                    if (appendString.length() == 1) {
                        hexString.append("0" + appendString.toUpperCase()+":");
                    }else if(i < publicKey.length -1){
                        hexString.append(appendString.toUpperCase()+":");
                    }else{
                        hexString.append(appendString.toUpperCase());
                    }
                }
                key = hexString.toString();
            }

            return key;
        } catch (Exception e) {
            return "";
        }
    }

    /*
     * Override VpnService functions
     */
    @Override
    public void onCreate() {
        Logger2.logV(TAG+ ".onCreate() called");
        if (confMgr == null) {
            confMgr = ConfigManager.getInstance();
        }
        configure(this);
        tetherOrWifiHotspotState = HotspotState.UNKNOWN;
        setVpnConnected(false, false);
        RemoteVpnSettings.setPcSpeed(false);
        RemoteVpnSettings.setStartingVpn(false);
        Logger2.logV("LocalVpn service [onCreate]"+" call setVpnConnected(false)");
        Logger2.logV("onCreate() finished");
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 60 * 1000);

        isSS5Running = false;
    }

    /**
     * Polls isUP up to 10 times at 500 ms intervals, about 5 seconds in all. An interrupt skips
     * count++, so interrupts lengthen the wait.
     */
    private boolean waitForWatchdogStart() {
        if(watchdogThread == null) {
            return false; // failed
        }
        int count = 0;
        while (count < 10) {
            try {
                if (watchdogThread != null && watchdogThread.isUP())
                    return true; // successfully started
                Thread.sleep(500);
                count++;
            } catch (InterruptedException e) { /* do nothing */ }
        }
        return false; // failed
    }

    /**
     * Mirror of waitForWatchdogStart: it succeeds as soon as the watchdog is gone or not UP,
     * within the same budget of 10 polls of 500 ms.
     */
    private boolean waitForWatchdogStop() {
        if(watchdogThread == null) {
            return true; // stopped already
        }
        int count = 0;
        while (count < 10) {
            try {
                if (watchdogThread == null || watchdogThread.isUP() == false)
                    return true; // successfully stopped
                Thread.sleep(500);
                count++;
            } catch (InterruptedException e) { /* do nothing */ }
        }
        return false; // failed
    }

    private String getStateDescription() {
        return "stub for getStateDescription()";
    }

    /**
     * Stops only the SOCKS proxy and the DNS proxy here. The tun descriptor and the watchdog are
     * torn down through onStopVpn.
     */
    @Override
    public void onDestroy() {
        Logger2.logV("onDestroy - disconnecting the VPN");
        onStopSS5();
        stopDNSThread();
    }

    /**
     * The system calls onRevoke when VPN permission is taken away. onStopVpn ends by killing the
     * process, so the log line after it may not be written.
     */
    @Override
    public void onRevoke() {
        Logger2.logV("Revoke!");
        super.onRevoke();
        onStopVpn();
        Logger2.logV("VPN Revoke completed successfully!");
    }

    public static String getSelectedCountry(){
        Logger2.logI("mSelectedCountry="+mSelectedCountry);
        return mSelectedCountry;
    }

    /**
     * This is where the real work gets initiated
     *
     * @param intent
     * @param unusedFlags
     * @param startId
     */
    @Override
    public int onStartCommand(final Intent intent, int unusedFlags, int startId) {
        if(intent == null) {
            Logger2.logV("onStartCommand received command with intent null.");
            return Service.START_STICKY;
        }

        String action = intent.getAction();
        Logger2.logV("onStartCommand received command:" + action);

        mIsVip = intent.getBooleanExtra(KEY_IS_VIP, false);
        isVip =mIsVip;
        mUnlock = intent.getBooleanExtra(KEY_IS_UNLOCK, false);

        mSelectedCountry = intent.getStringExtra(KEY_SELECT_COUNTRY);
        VpnPreferences.getInstance().setSelectedLineCountry(mSelectedCountry);
        VpnPreferences.getInstance().setDnsConfig(intent.getStringExtra(KEY_DNS_CONFIG));

        //保存服务器端用户所属国家
        VpnPreferences.getInstance().setSavedUserLocation(intent.getStringExtra(KEY_USER_COUNTRY));

        Logger2.logI("SettingsManager.getInstance().getSelectedLineCountry() = " + mSelectedCountry + "  Location :" + VpnPreferences.getInstance().getSavedUserLocation());

        VpnPreferences.getInstance().setServerConfig(intent.getStringExtra(KEY_SERVER_CONFIG));
        VpnPreferences.getInstance().setRoadSet(intent.getStringExtra(KEY_ROAD_SET));
        VpnPreferences.getInstance().setClientIpList(intent.getStringExtra(KEY_CLIENT_IP_LIST));
        VpnPreferences.getInstance().setKeyForAD(intent.getBooleanExtra(KEY_IS_OPEN_AD, true));
        VpnPreferences.getInstance().setHighSpeedDownload(intent.getBooleanExtra(KEY_IS_HIGH_SPEED_DOWNLOAD, false));
        VpnPreferences.getInstance().setRoutDomain(intent.getStringExtra(KEY_ROUT_DOMAIN));
        VpnPreferences.getInstance().setRegion(intent.getStringExtra(KEY_REGION_DOMAIN));

        VpnPreferences.getInstance().setHostIp(intent.getStringExtra(KEY_HOST_IP));
        Logger2.logI("KEY_SERVICE_CONFIG " + intent.getStringExtra(KEY_SERVICE_CONFIG));
        VpnPreferences.getInstance().setServiceConfig(intent.getStringExtra(KEY_SERVICE_CONFIG));
        VpnPreferences.getInstance().setDNSConfig(intent.getStringExtra(KEY_SERVICE_DNS_CONFIG));

        VpnPreferences.getInstance().setProxyPort(intent.getStringExtra(KEY_PROXY_PORT));

        Logger2.logV("mIsVip=" + mIsVip + ", mUnlock=" + mUnlock);

        long currentTime = System.currentTimeMillis();
        long sendTime = intent.getLongExtra(KEY_SEND_TIME, 0);
        // The user lookup runs on a new thread. An empty ret starts the VPN, and any ret value
        // stops it, which kills the process.
        if ("VPN_START".equals(action) == true){
            new Thread(){
                public void run() {
                    super.run();
                    UserHandler userHandler = new UserHandler();
                    UserStatusToCBean userToC = userHandler.getUserInfo();
                    Logger2.logI("UserHandler token start  "+userToC.ret);
                    if (TextUtils.isEmpty(userToC.ret)) {
                        onStartVpn();
                    } else {
                        onStopVpn();
                    }
                };
            }.start();
        }else if ("VPN_STOP".equals(action) == true) {
            Logger2.logV("VPN_STOP currentTime - sendTime=" + (currentTime - sendTime));
            // Stop requests older than 3000 ms are ignored. For example, a request sent at 10000
            // and received at 14000 is 4000 ms old and is dropped. A missing send time reads as 0,
            // so such a request is always dropped.
            if(currentTime - sendTime > 3*1000)
            {
                return Service.START_STICKY;
            }
            onStopVpn();
        }else if ("SS5_START".equals(action) == true){
            onStartSS5();
        }else if ("SS5_STOP".equals(action) == true) {
            onStopSS5();
        } else if ("DNS_RESTART".equals(action) == true) {
            onRestartDNS();
        } else if ("UPDATE_NOTIFICATION_ACTION".equals(action) == true) {
            getConnectionDecisions().updateApprovalNotificationState();
        } else if (UPDATE_DNS_IP_ACTION.equals(action) == true) {
            updateDnsIp();
        }
        return Service.START_STICKY;
    }

    /**
     * Writes a config with the single line "socks -p1400", then runs the native proxy main on its
     * own thread until threeProxyTerminate. If the file write fails, it returns before setting
     * isSS5Running. If a thread already exists, only the flags are set.
     */
    private void onStartSS5() {
        Logger2.logV("Starting SS5");
        if (mSS5Thread == null) {
            final String conf = getFilesDir().getAbsolutePath() + "/3proxy.cfg";
            try (FileOutputStream out = new FileOutputStream(conf)) {
                out.write("socks -p1400\n".getBytes());
            } catch (IOException e) {
                Logger2.logE("write " + conf, e);
                return;
            }
            mSS5Thread = new Thread() {
                public void run() {
                    Logger2.logV("Core.threeProxyMain return = " + Core.threeProxyMain(new String[]{"3proxy", conf}));
                }
            };
            mSS5Thread.start();
        }
        isSS5Running = true;
        RemoteVpnSettings.setPcSpeed(true);

        Logger2.logV("isSS5Running = " + isSS5Running);
    }

    /**
     * Terminates the native proxy only when a thread was launched, but always clears the flags in
     * both places.
     */
    private void onStopSS5() {
        Logger2.logV("Stopping SS5");
        if (mSS5Thread != null) {
            Core.threeProxyTerminate();
            mSS5Thread = null;
        }
        isSS5Running = false;
        RemoteVpnSettings.setPcSpeed(false);
    }

    /**
     * isRunning is cleared first, then disconnect broadcasts DISCONNECTED on this thread, and the
     * watchdog and DNS proxy are stopped before killProcess ends the whole process.
     */
    public void onStopVpn() {
        Logger2.logV("Disconnecting VPN");
        isRunning = false;
        disconnect();
        stopWatchDog();

        stopDNSThread();
        Logger2.logV("call android.os.Process.killProcess(android.os.Process.myPid())");
        Process.killProcess(Process.myPid());
    }

    /**
     * protect() takes the socket out of the VPN's routing, so the service's own upstream traffic
     * does not loop back into the tun interface. A failure is logged and returned to the caller.
     */
    public static boolean protectSocket(int fd) {
        boolean protectedOk = getInstance().protect(fd);
        if (!protectedOk) {
            Logger2.logV("Why this happened? protectSocket fd:" + fd + ",ret:" + protectedOk);
        }
        return protectedOk;
    }

    public static boolean protectSocket(Socket socket) {
        return getInstance().protect(socket);
    }

    public void setVpnConnected(boolean VpnConnected) {
        setVpnConnected(VpnConnected, true);
    }

    /**
     * The RemoteVpnSettings flag is always updated. The VPN_STATE_CHANGE broadcast is sent only
     * when broadcast is true, as onCreate's initial reset passes false.
     */
    public void setVpnConnected(boolean VpnConnected, boolean broadcast) {
        RemoteVpnSettings.setVpnConnected(VpnConnected);
        VpnState state = VpnConnected ? VpnState.CONNECTED : VpnState.DISCONNECTED;
        if (broadcast) {
            sendBroadcast(new Intent("com.talsafen.sfly.vpn.LocalVpnService.VPN_STATE_CHANGE").putExtra("vpn_state", state));
            Logger2.logV("broadcast intent, action=(VPN_STATE_CHANGE), vpnState=" + state);
        }
    }

    @Override
    public void onConnectedToWifi() {
    }

    @Override
    public void onNotConnectedToWifi() {
    }

    @Override
    public void onConnectedToMobile() {
    }

    @Override
    public void onNotConnectedToMobile() {
    }

    @Override
    public void onConnectedToTetheringOrHotspot() {
    }

    @Override
    public void onNotConnectedToTetheringOrHotspot() {
    }

    /**
     * All decisions are computed once in the constructor. shouldConnect needs both approval and
     * registration because activeOnWifi is fixed at true, and shouldRequestApproval is true
     * exactly when the app is not approved.
     */
    private class ConnectionDecisions {

        private final boolean shouldConnect;
        private final boolean shouldRequestApproval;
        private final boolean activeOnWifi;

        public ConnectionDecisions() {
            logState();

            boolean vpnIsConnected = isConnected();
            Logger2.logV("isConnected=" + vpnIsConnected);

            boolean vpnIsApproved = isVpnApproved(LocalVpnService.this);
            Logger2.logV("isVpnApproved=" + vpnIsApproved);

            boolean isMobileNetworkAvailable = isMobileNetworkUp();
            Logger2.logV("isMobileNetworkUp=" + isMobileNetworkAvailable);

            Logger2.logV("tetherOrWifiHotspotState=" + tetherOrWifiHotspotState);
            boolean isHotspotAvailable = tetherOrWifiHotspotState == HotspotState.UP;

            // The setting is read, but the VPN is always active on Wi-Fi.
            AccelSettings.getInstance().shouldActiveOnWifi();
            activeOnWifi = true;

            boolean isRegistered = AccelSettings.getInstance().isRegistered();

            Logger2.logV("isRegistered=" + isRegistered);

            shouldConnect = vpnIsApproved && activeOnWifi && isRegistered;
            shouldRequestApproval = !vpnIsApproved && activeOnWifi;
        }

        private void connectWithReason(String connectionReason) {
            Logger2.logV("connecting VPN, reason: %s" + connectionReason);
            connect();
        }

        /**
         * Connects only when the VPN is not already reported connected and shouldConnect holds.
         */
        public void possiblyConnect(String connectionReason)
        {
            boolean vpnIsConnected = isVpnConnected(LocalVpnService.this);
            if (vpnIsConnected == false && shouldConnect) {
                connectWithReason(connectionReason);
            }
            updateApprovalNotificationState();
        }

        /**
         * When shouldConnect holds this calls connect, which rebuilds nothing if a connection is
         * already reported. Otherwise a connected VPN is torn down.
         */
        public void possiblyConnectOrRestartConnection(String connectionReason) {
            if (shouldConnect) {
                connectWithReason(connectionReason);
            } else {
                boolean vpnConnected = isVpnConnected(LocalVpnService.this);
                Logger2.logV("vpnConnected=" + vpnConnected);
                if (vpnConnected) {
                    Logger2.logV("possiblyConnectOrRestartConnection(): Should NOT connect VPN, disconnecting the VPN..");
                    disconnect();
                }
            }
            updateApprovalNotificationState();
        }

        public void updateApprovalNotificationState() {
        }

    }

    public static void downloadCallback(String notifyContent, int done_blocks_, int total_blocks_, int cur_speed_, int avg_speed_, int hours_, int minutes_) {
    }

    /**
     * msg.what is passed to Toast.makeText as a string resource id. This callback is separate from
     * mHandler, which has its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if(msg != null) {
            Toast.makeText(this, msg.what, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Compares each running service's class name exactly with className and stops at the first
     * match.
     */
    public static boolean isServiceRunning(Context context,String className){

        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);

        for(ActivityManager.RunningServiceInfo serviceInfo : serviceInfos){
            Logger2.logV("service:" + serviceInfo.service.getClassName());
            if(className.equals(serviceInfo.service.getClassName())){
                isRunning = true;
                break;
            }
        }

        return isRunning;

    }

    /**
     * When connected, the stop intent goes out first and the start follows 3 seconds later on a
     * new thread. The stop intent is stamped when it is sent, so it passes the 3-second freshness
     * check in onStartCommand.
     */
    public static void restartVpn(final Context context){
        if(isVpnConnected(context)) {
            Logger2.logI("restartvpn to stop");
            sendVpnStopIntent(context);
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Logger2.logI("restartvpn to start");
                    sendVpnStartIntent(context);
                }
            }.start();
        }else{
            Logger2.logI("restartvpn to start");
            sendVpnStartIntent(context);
        }
    }

    /**
     * Runs once a minute. On a new thread it fetches the user status: with an empty ret, it stops
     * the VPN when both vipLife and uuidLife are 0 or less, and a ret equal to TOKEN_INVALID_CODE
     * broadcasts loginerror. removeMessages before rescheduling keeps only one check pending, and
     * after onStopVpn kills the process no further check is queued.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            new Thread(){
                @Override
                public void run() {
                    super.run();

                    UserHandler userHandler = new UserHandler();

                    UserStatusToCBean userToC = userHandler.getUserInfo();

                    Logger2.logI("UserHandler token start  "+userToC.ret+"  "+userToC.vipLife+"  "+userToC.uuidLife);

                    if (TextUtils.isEmpty(userToC.ret)) {
                        Logger2.logI("UserHandler token start  1");
                        if(userToC.vipLife <=0 && userToC.uuidLife <= 0) {
                            Logger2.logI("UserHandler token start  2");
                            onStopVpn();
                        }
                    } else {
                        Logger2.logI("UserHandler token start  3");
                        if(userToC.ret.equals(TOKEN_INVALID_CODE)){
                            Logger2.logI("UserHandler token start  4");
                            sendBroadcast(new Intent("com.talsafen.sfly.vpn.LocalVpnService.loginerror").putExtra("vpn_state", 1));
                        }
                    }

                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 60 * 1000);
                }
            }.start();
        }
    };

    /**
     * The lock-packet choice is made before the DnsProxy is built. An IOException leaves the field
     * null, so the start below is skipped. An existing thread that is not alive is started; a live
     * one is left running.
     */
    private void startDNSThread() {
        if (mDnsProxyThread == null) {
          if (mUnlock&&mIsVip) {
            ConfigManager.getInstance().localConfig.delLockPkt();
          } else {
            ConfigManager.getInstance().localConfig.addLockPkt();
          }
          Logger2.logV("LocalVpnService startDNSThread() called, new DnsProxy" + " , mIsVip = " + mIsVip + ", mUnlock=" + mUnlock);
          try {
              mDnsProxyThread = new DnsProxy(this);
          } catch (IOException e) {
              e.printStackTrace();
          }
        }
        if (mDnsProxyThread != null && mDnsProxyThread.isAlive() != true) {
            mDnsProxyThread.start();
        }
    }

    /**
     * Clearing the field lets the next startDNSThread build a new proxy and makes updateDnsIp skip
     * its work until then.
     */
    private void stopDNSThread() {
        if (mDnsProxyThread != null) {
            mDnsProxyThread.terminate();
            mDnsProxyThread = null;
        }
    }

    /**
     * static helpers
     */

    private static Intent sendIntentToVpnWithAction(Context context, final String action) {
        // The DNS config file is found from the region, the selected line country and the ad
        // setting. If reading it fails, KEY_SERVICE_DNS_CONFIG is sent as null. The send time is
        // stamped for the VPN_STOP age check, and startService goes through the application
        // context.
        Logger2.logV("sendIntentToVpnWithAction() is called: " + action);
        Logger2.logI("updateconfig select location= "+AppPrefs.getInstance().getSavedUserLocation());

        String dnsConfigFileAddress = DnsCheckHelper.getConfigPath(AppPrefs.getInstance().getRegion(), AppPrefs.getInstance().getSelectedLineCountry() , AppPrefs.getInstance().getKeyForAD());

        Logger2.logI("updateconfig localvpn config path = " + dnsConfigFileAddress);
        String dnsFileConfig = null;
        try {
            dnsFileConfig = FileHashUtil.readFile(dnsConfigFileAddress);
        }catch (IOException e)
        {
            Logger2.logE("updateconfig localvpn config file = " + dnsConfigFileAddress,e);
        }
        Logger2.logI("updateconfig localvpn config file = " + dnsFileConfig + " version =======");
        Logger2.logI("updateconfig localvpn config version =======" + AppPrefs.getInstance().getDNSConfigVersion());

        final Intent vpnIntent = new Intent(context, LocalVpnService.class).setAction(action);
        vpnIntent.putExtra(KEY_IS_VIP, LoginState.getInstance().isVip());
        vpnIntent.putExtra(KEY_IS_UNLOCK, LoginState.getInstance().isUnlocked());
        vpnIntent.putExtra(KEY_SEND_TIME, System.currentTimeMillis());

        Logger2.logI("SettingsManager.getInstance().getSelectedLineCountry() = " + AppPrefs.getInstance().getSelectedLineCountry() + " Location :" +AppPrefs.getInstance().getSavedUserLocation());
        vpnIntent.putExtra(KEY_SELECT_COUNTRY, AppPrefs.getInstance().getSelectedLineCountry());
        vpnIntent.putExtra(KEY_DNS_CONFIG, AppPrefs.getInstance().getDnsConfig());
        vpnIntent.putExtra(KEY_USER_COUNTRY, AppPrefs.getInstance().getSavedUserLocation());

        vpnIntent.putExtra(KEY_SERVER_CONFIG, AppPrefs.getInstance().getServerConfig());
        vpnIntent.putExtra(KEY_ROAD_SET, AppPrefs.getInstance().getRoadSet());
        vpnIntent.putExtra(KEY_CLIENT_IP_LIST, AppPrefs.getInstance().getClientIpList());
        vpnIntent.putExtra(KEY_VIP_CLIENT_IP_LIST, AppPrefs.getInstance().getVipClientIpList());
        vpnIntent.putExtra(KEY_IS_OPEN_AD, AppPrefs.getInstance().getKeyForAD());
        vpnIntent.putExtra(KEY_IS_HIGH_SPEED_DOWNLOAD, AppPrefs.getInstance().isHighSpeedDownload());
        vpnIntent.putExtra(KEY_ROUT_DOMAIN, AppPrefs.getInstance().getRoutDomain());
        vpnIntent.putExtra(KEY_REGION_DOMAIN, AppPrefs.getInstance().getRegion());

        vpnIntent.putExtra(KEY_SERVICE_CONFIG, RemoteVpnSettings.getServerConfig());

        vpnIntent.putExtra(KEY_HOST_IP, AppPrefs.getInstance().getHostIpString());
        Logger2.logI("getHostName0  "+AppPrefs.getInstance().getHostIp());

        vpnIntent.putExtra(KEY_SERVICE_DNS_CONFIG, dnsFileConfig);

        vpnIntent.putExtra(KEY_PROXY_PORT, AppPrefs.getInstance().getProxyPort());

        Logger2.logI("KEY_SERVICE_CONFIG 11" + RemoteVpnSettings.getServerConfig());

        context.getApplicationContext().startService(vpnIntent);

        Logger2.logI("111111UserStatusManager.getInstance().isVip()=" + LoginState.getInstance().isVip() +", UserStatusManager.getInstance().isUnlocked()=" + LoginState.getInstance().isUnlocked());

        return vpnIntent;
    }

    public static Intent sendUpdateNotificationIntent(Context context) {
        return sendIntentToVpnWithAction(context, "UPDATE_NOTIFICATION_ACTION");
    }

    /**
     * Returns null without sending anything when CommonUtils reports a real connection. Before
     * sending, it saves the Wi-Fi state and Wi-Fi DNS servers as they were at start. The DNS list
     * comes from Wi-Fi when on Wi-Fi and from the parsed server config otherwise.
     */
    public static Intent sendVpnStartIntent(Context context) {
        if(CommonUtils.isVpnRealConnected()) {
            Logger2.logV("start vpn repeat");
            return null;
        }

        AppPrefs.getInstance().setIsWifiWhenStartVpn(CommonUtils.isWifi());
        AppPrefs.getInstance().setWifiDns1WhenStartVpn(NetworkChecker.getWifiDns1());
        AppPrefs.getInstance().setWifiDns2WhenStartVpn(NetworkChecker.getWifiDns2());

        if (CommonUtils.isWifi()) {
            RemoteVpnSettings.setDnsConf(NetworkChecker.getWifiDnsConfForCmd());
        } else {
            if(null == mServerConfigParser){
                mServerConfigParser = new ServerConfigParser(VpnPreferences.getInstance().getServiceConfig());
                mServerConfigParser.parse();
            }
            RemoteVpnSettings.setDnsConf(mServerConfigParser.getLocalDnsCNIpsForCmd());
        }

        return  sendIntentToVpnWithAction(context, "VPN_START");
    }

    public static void sendSS5StartIntent(Context context) {
        sendIntentToVpnWithAction(context, "SS5_START");
    }

    public static void sendSS5StopIntent(Context context) {
        sendIntentToVpnWithAction(context, "SS5_STOP");
    }

    public static void sendRestartDNSIntent(Context context) {
        sendIntentToVpnWithAction(context, "DNS_RESTART");
    }

    public static void sendVpnStopIntent(Context context) {
        sendIntentToVpnWithAction(context, "VPN_STOP");
    }

    /**
     * Sends the same UPDATE_DNS_IP_ACTION as sendUpdateIpsIntent, so both end up in updateDnsIp.
     */
    public static Intent sendUpdateDnsIpIntent(Context context) {
        return sendIntentToVpnWithAction(context, UPDATE_DNS_IP_ACTION);
    }

    public static Intent sendUpdateIpsIntent(Context context) {
        return sendIntentToVpnWithAction(context, UPDATE_DNS_IP_ACTION);
    }

    /**
     * The DNS list last sent to pdnsd. An identical list is not sent again, and onStartVpn clears
     * it so the first update after a start is applied.
     */
    private String dnsCon = "";
    /**
     * Works only while the DNS proxy exists. A non-empty list that differs from dnsCon is pushed
     * to pdnsd only when the region is "cn" and isAutoRoad is true. On Wi-Fi the list comes from
     * the Wi-Fi DNS servers; on other networks it comes from the lazily parsed server config.
     */
    private void updateDnsIp() {
        Logger2.logI("updateDnsIp");
        if (mDnsProxyThread != null) {
            Logger2.logI("updateDnsIp iswif="+CommonUtils.isWifi());
            if (CommonUtils.isWifi()) {
                String con = NetworkChecker.getWifiDnsConfForCmd();

                Logger2.logI("updateDnsIp wifi conf=" + con);
                if (TextUtils.isEmpty(con)) {
                    return;
                }

                if (con.equals(dnsCon)) {
                    return;
                }

                if(VpnPreferences.getInstance().getRegion().equals("cn") && ServerConfigParser.isAutoRoad()) {
                    Logger2.logI("updateDnsIp wifi RemoteVpnSettings.getDnsConf() =" + RemoteVpnSettings.getDnsConf());
                    dnsCon = con;
                    PdnsdCtl pdnsdCtl = new PdnsdCtl(this);
                    pdnsdCtl.setDnsIps(con);
                    pdnsdCtl.start();
                }
            } else {
                if(null == mServerConfigParser){
                    mServerConfigParser = new ServerConfigParser(VpnPreferences.getInstance().getServiceConfig());
                    mServerConfigParser.parse();
                }
                String con = mServerConfigParser.getLocalDnsCNIpsForCmd();
                Logger2.logI("updateDnsIp not wifi conf=" + con + "|||||");

                if(!TextUtils.isEmpty(con) && !con.equals(dnsCon)
                        && ServerConfigParser.isAutoRoad() && VpnPreferences.getInstance().getRegion().equals("cn")) {
                    Logger2.logI("updateDnsIp not wifi RemoteVpnSettings.getDnsConf() =" + VpnPreferences.getInstance().getServiceConfig());
                    dnsCon = con;
                    PdnsdCtl pdnsdCtl = new PdnsdCtl(this);
                    pdnsdCtl.setDnsIps(con);
                    pdnsdCtl.start();
                } else {
                    Logger2.logI("updateDnsIp pdateDnsIp not wifi not set");
                }
            }
        } else {
            Logger2.logI("updateDnsIp mDnsProxyThread is null");
        }
    }
}
