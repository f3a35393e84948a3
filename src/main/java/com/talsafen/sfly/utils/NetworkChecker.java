/*
 * Reports the device's current network type and collects DNS server addresses. An instance holds a
 * snapshot of the active network taken at construction; isConnected reads that snapshot and
 * getNetworkInfo refreshes it. The static getNetWorkType maps the active network and its mobile
 * subtype to a NetworkType. The Wi-Fi DNS helpers call getNetWorkType and, on Wi-Fi, read the DHCP
 * DNS entries, formatting them either as "ip = x;" lines or as a comma-separated list.
 */
package com.talsafen.sfly.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talsafen.sfly.SFlyApplication;

public class NetworkChecker {
	/**
	 * Set in the constructor and replaced on each getNetworkInfo call; isConnected reads whatever
	 * was stored last.
	 */
	NetworkInfo activeNetworkInfo;
	private Context context;

	public NetworkChecker(Context context) {
		this.context = context;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	}

	public boolean isConnected() {
		Logger2.logI("networkInfo" + this.activeNetworkInfo);
		return this.activeNetworkInfo != null
				&& this.activeNetworkInfo.isConnected();
	}

	/**
	 * Returns only MOBILE, WIFI or UNKNOWN, without any subtype; a null active network gives
	 * UNKNOWN.
	 */
	public NetworkType getNetworkInfo() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo == null)
			return NetworkType.UNKNOWN;
		if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return NetworkType.MOBILE;
		}
		if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkType.WIFI;
		} else
			return NetworkType.UNKNOWN;
	}

	public static NetworkType getNetWorkType(Context c) {
		ConnectivityManager conn = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		if (networkInfo != null) {
			Logger2.logV("networkInfo.getType()=" + networkInfo.getType()
					+ ", networkInfo.getSubtype()=" + networkInfo.getSubtype());
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Listed subtypes map to 2G, 3G or 4G, and unlisted or unknown subtypes fall back
				// to MOBILE. Types other than mobile, Wi-Fi and VPN give UNKNOWN, as does having
				// no active network.
				switch (networkInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return NetworkType.MOBILE_2G;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return NetworkType.MOBILE_3G;
				case TelephonyManager.NETWORK_TYPE_LTE:
					return NetworkType.MOBILE_4G;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				default:
					return NetworkType.MOBILE;
				}
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return NetworkType.WIFI;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
				return NetworkType.VPN;
			}
		}
		return NetworkType.UNKNOWN;
	}

	public static String getDnsConf() {
		String dnsString = "";
		// On Wi-Fi the servers come from DHCP; otherwise the method returns the text of
		// etc/resolv.conf under the system root directory.
		if (CommonUtils.isWifi()) {
			dnsString = getWifiDnsConf();
		} else {
			dnsString = CommonUtils
					.readTxtFile(Environment.getRootDirectory()
							+ "/etc/resolv.conf");
		}
		return dnsString;
	}

	public static String getWifiDnsConf() {
		String dns1 = getWifiDns1();
		String dns2 = getWifiDns2();
		String resultString = "";
		if (!TextUtils.isEmpty(dns1)
				&& !"0.0.0.0".equals(dns1))
			resultString += "ip = " + dns1 + ";\n";
		if (!TextUtils.isEmpty(dns2)
				&& !"0.0.0.0".equals(dns2)) {
			if (!TextUtils.isEmpty(dns1)
					&& !"0.0.0.0".equals(dns1)) {
				resultString += "ip = " + dns2 + ";\n";
			} else {
				resultString = "ip = " + dns2 + ";\n";
			}
		}
		return resultString;
	}

	/**
	 * Each call checks the network type again and reads DhcpInfo afresh; it returns "" when the
	 * active network is not Wi-Fi, and callers skip that value just as they skip 0.0.0.0.
	 */
	public static String getWifiDns1() {
		Context context = SFlyApplication.getInstance().getAppContext();
		if (NetworkType.WIFI == NetworkChecker.getNetWorkType(context)) {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo d = wifi.getDhcpInfo();
			Logger2.logV("dns1=" + CommonUtils.intToIp(d.dns1));
			Logger2.logV("dns2=" + CommonUtils.intToIp(d.dns2));
			return CommonUtils.intToIp(d.dns1);
		} else {
			Logger2.logV("dns1, the network is not wifi ");
			return "";
		}
	}

	public static String getWifiDns2() {
		Context context = SFlyApplication.getInstance().getAppContext();
		if (NetworkType.WIFI == NetworkChecker.getNetWorkType(context)) {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo d = wifi.getDhcpInfo();
			Logger2.logV("dns1=" + CommonUtils.intToIp(d.dns1));
			Logger2.logV("dns2=" + CommonUtils.intToIp(d.dns2));
			return CommonUtils.intToIp(d.dns2);
		} else {
			Logger2.logV("dns1, the network is not wifi ");
			return "";
		}
	}

	/**
	 * Uses the same filtering as getWifiDnsConf but joins the servers with a comma: two usable
	 * servers give "a,b", one gives just that address, and none gives "".
	 */
	public static String getWifiDnsConfForCmd() {
		String dns1 = getWifiDns1();
		String dns2 = getWifiDns2();
		String resultString = "";
		if (!TextUtils.isEmpty(dns1)
				&& !"0.0.0.0".equals(dns1))
			resultString = dns1;
		if (!TextUtils.isEmpty(dns2)
				&& !"0.0.0.0".equals(dns2)) {
			if (!TextUtils.isEmpty(dns1)
					&& !"0.0.0.0".equals(dns1)) {
				resultString += "," + dns2;
			} else {
				resultString = dns2;
			}
		}
		return resultString;
	}

}
