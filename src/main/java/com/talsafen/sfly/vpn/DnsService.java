/*
 * Runs a VPN service whose start command creates and starts a DnsProxy, replacing any proxy from
 * an earlier start. Unlock and VIP flags are read from the intent and logged, and nothing else in
 * this class reads them. Destroying the service kills the whole app process.
 */
package com.talsafen.sfly.vpn;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import com.talsafen.sfly.config.ConfigManager;
import com.talsafen.sfly.proxy.DnsProxy;
import com.talsafen.sfly.utils.Logger2;

import java.io.IOException;

public class DnsService extends VpnService {


    private DnsProxy proxy;
    private static ConfigManager confMgr;
    private Boolean unlocked = false;
    private Boolean isVip = false;

    @Override
    public void onCreate()
    {
        Logger2.logV("DnsService.onCreate() called");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger2.logV("DnsService.onStartCommand() called");

        // A null intent keeps both flags at their earlier values (false on the first start); an
        // exception while reading extras resets both to false.
        if (intent != null) {
            try {
                unlocked = intent.getBooleanExtra("unlock", false);
                isVip = intent.getBooleanExtra("isvip", false);
            }
            catch (Exception e){
                unlocked = false;
                isVip = false;	
            }
        }

        Logger2.logV("User is unlock:" + unlocked);
        Logger2.logV("User is vip:" + isVip);
    	
        if(confMgr == null){
            confMgr = ConfigManager.getInstance();
        }
        // The proxy from an earlier start is terminated before a new one is built, so a repeated
        // start command replaces it rather than adding a second proxy.
        if (proxy != null) {
            proxy.terminate();
        }
        try {
            proxy = new DnsProxy(this);
        } catch (IOException e) {
            e.printStackTrace();   
        }
        proxy.start();
        Logger2.logV("DnsService.onStartCommand() done");

        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public void onDestroy()
    {
        Logger2.logV("DnsService.onDestroy() called");
        // Killing the process ends every thread and all static state of the app, not only this
        // service.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

}
