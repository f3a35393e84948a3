/*
 * Runs the native tunnel handler on its own thread and offers per-port lookups: which app owns a
 * port, which route index that app uses, whether its traffic goes to the TCP proxy, and whether it
 * may use the network. run blocks in handleTun until native code returns, and terminate asks
 * native code to stop.
 */
package com.talsafen.sfly.vpn;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.talsafen.sfly.config.ConfigManager;
import com.talsafen.sfly.config.PktAclConf;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.proxy.appid.AppIdentifier;
import com.talsafen.sfly.utils.ExceptionLogger;
import com.talsafen.sfly.utils.Logger2;

/**
 * Thread that hands the tunnel file descriptor to the native packet handler.
 */
public class TunPacketHandler extends Thread {
	private static final String TAG = "TunPacketHandler";

	private ParcelFileDescriptor tunFd;
	private AppIdentifier appIdentifier;


	public TunPacketHandler(ParcelFileDescriptor fd, Context con) {
		this.tunFd = fd;
		this.appIdentifier = new AppIdentifier(con);
	}

	public String getAppNameByPort(int port) {
		return appIdentifier.getAppNameByPort(port);
	}

	public int getPacketRegionIndex(int port) {
		// With auto-route, every port gets index 0. Otherwise an unknown app, or an app missing
		// from the route map, also gets 0, and a mapped app gets its stored index.
		if(LoginState.getInstance().isAutoRoute()) {
			return 0;
		}else {
			String appName = getAppNameByPort(port);
			if (appName == null) {
				return 0;
			}
			if(ConfigManager.getInstance().getAppRouteMap().get(appName) == null) {
				return 0;
			}

			Logger2.logV("getPacketRegion: appName [" + appName + "]" + ", index = " + ConfigManager.getInstance().getAppRouteMap().get(appName));

			return ConfigManager.getInstance().getAppRouteMap().get(appName);	
		}
	}

	public boolean shouldPassToTcpProxy(int port){
		// Returns true when no ACL config exists or the app is not in the ACL, and false only for
		// apps the ACL lists.
		String appName = getAppNameByPort(port);
		//noinspection SimplifiableIfStatement
		if ((PktAclConf.getInstance() == null) || ( PktAclConf.getInstance().isInAcl(appName) == false )) {
			return true;
		}else{
			return false;
		}
	}

	public boolean isAllowToVisitNetByPort(int port){
		return appIdentifier.isAllowToVisitNetByPort(port);
	}
	
	@Override
	public void run() {
		try {
			// This call blocks while the native handler runs, so the log line after it is reached
			// only when handleTun returns normally.
			handleTun(tunFd.getFd());
			Log.i(TAG, "TunPacketHandler Thread is shutting down gracefully");
		} catch (Exception e) {
			Log.w(TAG, "Critical Error! Exception thrown from native TunPacketHandler! Going Down..");
			ExceptionLogger.logException(e);
			Log.i(TAG, "TunPacketHandler Thread is exiting");
		}
	}
	
	private native void createGlobalRef();
	
	private native void stopServer();

	/**
	 * Runs the native tunnel handler on the given file descriptor.
	 * 
	 * @param tunFd A file descriptor of the TUN interface
	 */
	private native void handleTun(int tunFd);

	/**
	 * Signal the native TunPacketHandler to stop.
	 */
	public void terminate() {
		Log.i(TAG, "Signalling native TunPacketHandler to stop..");
		// Unlike UdpHookHandler.terminate, this does not catch an exception from stopServer, so it
		// reaches the caller.
		stopServer();
	}

}
