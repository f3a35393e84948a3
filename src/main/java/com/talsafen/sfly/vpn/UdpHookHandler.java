/*
 * Runs the native UDP handler on its own thread against a tunnel file descriptor and logs any
 * exception it throws; terminate signals the native side to stop.
 */
package com.talsafen.sfly.vpn;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.talsafen.sfly.utils.ExceptionLogger;

/**
 * Thread that runs the native UDP handler on the tunnel file descriptor.
 */
public class UdpHookHandler extends Thread {
	
	private final int fd;
	
	public UdpHookHandler(ParcelFileDescriptor fd) {
		// Only the integer descriptor is kept, so the ParcelFileDescriptor must stay open
		// elsewhere while the native handler uses it.
		this.fd = fd.getFd();
	}
	
	@Override
	public void run() {
		try {
			handleUDP(fd);
			Log.i("UdpHookHandler", "UdpHookHandler Thread is shutting down gracefully..");
		} catch (Exception e) {
			Log.w("UdpHookHandler", "Critical Error! Exception thrown from native UDP handler! Going Down..");
			ExceptionLogger.logException(e);
		}
	}

	private native void handleUDP(int tunnelFd);
	
	private native void stopServer();
	
	private static final byte [] ZERO_BYTE = new byte [] { 0 };
	private static final byte [] ONE_BYTE = new byte [] { 1 };
	
	/**
	 * Signal the native handler to stop.
	 */
	public void terminate() {
		try {
			Log.i("UdpHookHandler", "Signalling native UdpHookHandler to stop..");
			// Exceptions from stopServer are logged rather than rethrown to the caller.
			stopServer();
		} catch (Exception e) {
			Log.w("UdpHookHandler", "Failed signaling the native UdpHookHandler to stop!");
			ExceptionLogger.logException(e);
		}
	}
	
}
