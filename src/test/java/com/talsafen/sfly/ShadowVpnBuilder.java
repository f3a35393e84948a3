package com.talsafen.sfly;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's side of VpnService.Builder (Robolectric has none): records what the app asks for
 * and, on establish(), opens a real tunN interface with the address and MTU (stubs/native/tundev.c),
 * which is how the app itself tells that the VPN is up. Closing the descriptor removes it.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {

	static {
		// Loaded when the class is first used; without the library, attach fails with
		// UnsatisfiedLinkError.
		System.loadLibrary("tundev");
	}

	/**
	 * Shared by every builder and not cleared in this class; establish reads the last address
	 * added.
	 */
	public static final List<String> addresses = new ArrayList<>();
	public static final List<String> routes = new ArrayList<>();
	public static final List<String> dnsServers = new ArrayList<>();
	public static int mtu;
	public static String session;
	public static String tunName;

	@RealObject
	private VpnService.Builder builder;

	private static native String attach(int fd, int mtu, String address);

	@Implementation
	protected VpnService.Builder addAddress(String address, int prefixLength) {
		addresses.add(address + "/" + prefixLength);
		// Returns the real builder so the app's chained calls keep working.
		return builder;
	}

	@Implementation
	protected VpnService.Builder addRoute(String address, int prefixLength) {
		routes.add(address + "/" + prefixLength);
		return builder;
	}

	@Implementation
	protected VpnService.Builder addDnsServer(String address) {
		dnsServers.add(address);
		return builder;
	}

	@Implementation
	protected VpnService.Builder setMtu(int value) {
		mtu = value;
		return builder;
	}

	@Implementation
	protected VpnService.Builder setSession(String value) {
		session = value;
		return builder;
	}

	@Implementation
	protected ParcelFileDescriptor establish() throws IOException {
		// The host must provide /dev/net/tun and grant access to it; otherwise open throws.
		ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File("/dev/net/tun"),
				ParcelFileDescriptor.MODE_READ_WRITE);
		String address = addresses.get(addresses.size() - 1);
		tunName = attach(fd.getFd(), mtu, address.substring(0, address.indexOf('/')));
		// When attach reports no interface, the descriptor is closed and establish returns null.
		if (tunName == null) {
			fd.close();
			return null;
		}
		return fd;
	}
}
