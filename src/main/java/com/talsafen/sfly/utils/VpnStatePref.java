/*
 * Keeps two VPN state values, a connected flag and a state string, in static fields shared by
 * every instance. Each instance's key picks which field its accessors reach. The boolean getter
 * and setter act only for "is_vpn_connected", the string ones only for "local_vpn_state". Any
 * other pairing returns false or null, or does nothing. The values exist only in memory.
 */
package com.talsafen.sfly.utils;

import android.content.Context;

public class VpnStatePref {
	private static boolean vpnConnected;
	private static String localVpnState;


	private final String key;

	public VpnStatePref(Context ctx, String prefName) {
		this(ctx, prefName, prefName);
	}

	public VpnStatePref(Context ctx, String prefName, String key) {
		this.key = key;
	}

	public static VpnStatePref isVpnConnected(Context ctx) {
		return new VpnStatePref(ctx, "is_vpn_connected");
	}

	public static VpnStatePref localVpnState(Context ctx) {
		return new VpnStatePref(ctx, "local_vpn_state");
	}

	public boolean getBoolean() {
        // Matches only when key is the same String object as this literal, as it is for instances
        // built by the factory methods.
        if(key=="is_vpn_connected"){
            return vpnConnected;
        }
        return false;
	}

	public String getString() {
        if(key=="local_vpn_state"){
            return localVpnState;
        }
        return null;
	}


	public void setBoolean(boolean value) {
        if(key=="is_vpn_connected"){
            vpnConnected = value;
        }
	}

	public void setString(String value) {
        if(key=="local_vpn_state"){
            localVpnState = value;
        }
	}
}
