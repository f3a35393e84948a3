/*
 * Runs the native pdnsd-ctl once on its own thread to mark the "114-dns" server up with dnsIps,
 * using the files directory as its control location. setDnsIps must be called before start,
 * because run reads dnsIps into argv. terminate only interrupts the thread and calls no native
 * Terminate.
 */
package com.talsafen.sfly.proxy;

import android.content.Context;
import android.util.Log;

import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.utils.Logger2;

public class PdnsdCtl extends Thread {
	private String dnsIps;
	private Context context;
	
	public PdnsdCtl(Context context){
		this.context = context;
		Log.e("pdnsd-ctl", "new PdnsdCtl");
	}
	
	public void setDnsIps(String dnsIps){
		this.dnsIps = dnsIps;
	}
	
	public String getDnsIps(){
		return dnsIps;
	}
	
	public static native int pdnsdCtlMain(String[] args);
	
	public static native void Terminate();
	public static native void Reload();
	
	public void run() {
		SFlyApplication.getInstance().getAppContext();
		String[] argv = new String[] { "pdnsd-ctl", "-c", context.getFilesDir().getAbsolutePath(), "server", "114-dns", "up", dnsIps};
		Logger2.logD("PdnsdCtl.pdnsdCtlMain start. ");
		Log.e("pdnsd-ctl", "PdnsdCtl" + argv.toString());
		Logger2.logD("PdnsdCtl.pdnsdCtlMain return =" + String.valueOf(pdnsdCtlMain(argv)));
	}
	
	public void terminate() {
        interrupt();
    }

}
