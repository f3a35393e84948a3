/*
 * Holds, as a lazily created singleton, the remotely updatable config sets, the routing-region
 * tables and the per-app route and network-block maps. The constructor fills the region tables,
 * creates the config objects, and loads their version numbers from conf_version.json in the files
 * directory. If that file does not exist yet, the bundled asset is copied there first. It then
 * builds the blocked-app and app-route maps from JSON strings held by RemoteVpnSettings. The
 * version-check callback compares server versions with the stored ones, starts downloads and
 * raises update flags; allUpdateDone writes the versions back only once all the flags are 0.
 */
package com.talsafen.sfly.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.manager.RemoteVpnSettings;
import com.talsafen.sfly.utils.HttpClient;
import com.talsafen.sfly.utils.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

	private static ConfigManager instance;
	
	/**
	 * These objects are created in the constructor before loadVersion runs, because loadVersion
	 * passes the stored versions into them.
	 */
	public DnsCacheConf dnsCache = null;
	public GfwDomainConf gfwDomains = null;
	public SpeedAppList speedAppList = null;
	public PktAclConf localConfig = null;
	
	private Context context;

	/**
	 * Versions last saved to conf_version.json. A server version is acted on only when it is
	 * strictly greater than the matching value here.
	 */
	public int dnsCacheVersion = 0;
	public int gfwIncludeVersion = 0;
	public int gfwExcludeVersion = 0;
	public int appSetVersion = 0;

	/**
	 * Set to 1 by the version callback when a download starts; allUpdateDone does nothing while
	 * any of the four is nonzero.
	 */
	public int appSetUpdated = 0;
	public int dnsCacheUpdated = 0;
	public int gfwIncludeUpdated = 0;
	public int gfwExcludeUpdated = 0;

	/**
	 * Parallel arrays: index i in roadNames is the display name for roadIds[i], and index 0 is the
	 * automatic choice.
	 */
	public String[] roadNames = null;
	public String[] roadIds = null;

	/**
	 * Maps a package name to a road index. initOrUpdateAppRouteMap adds or replaces entries and
	 * never removes any.
	 */
	private HashMap<String, Integer> appRouteMap = new HashMap<String, Integer>();
	public HashMap<String, Integer> roadIndexMap = null;
	private static String versionFilePath;
	private String versionFileName = "conf_version.json";
	/**
	 * Keys are packages barred from the network. The value is always true, and only the presence
	 * of a key is checked.
	 */
	private HashMap<String, Boolean> netControlMap = new HashMap<String, Boolean>();
	
	/**
	 * Handles a version-check response. Each getInt or getString throws JSONException when its key
	 * is missing, so the first missing key ends processing and the later entries are skipped.
	 */
	private HttpClient.ResultCallback callback = new HttpClient.ResultCallback () {
		public void callBack (int status, String result) {
			if(result == null)
				return;
			Log.i("listenBackCheckHttp", result);
			try {
				JSONObject json = new JSONObject(result);
				int version = json.getInt("version_dnscache");
				// Example: stored dnsCacheVersion 3 and server version 4 set dnsCacheUpdated to 1,
				// give dnsCache version 4, and start the download; a server version of 3 does
				// nothing.
				if (version > dnsCacheVersion) {
					Log.i("ConfMgr", "Found new dns cache conf.");
					dnsCacheUpdated = 1;
					dnsCache.setLastVerion(version);
					dnsCache.update(json.getString("url_dnscache"));
				}

				version = json.getInt("version_gfwdomain4include");
				if (version > gfwIncludeVersion) {
					Log.i("ConfMgr", "Found new gfw domain conf.");
					gfwIncludeUpdated = 1;
					gfwDomains.setLastVerion4Include(version);
					gfwDomains.updateInclude(json.getString("url_gfwdomain4include"));
				}

				version = json.getInt("version_gfwdomain4exclude");
				if (version > gfwExcludeVersion) {
					Log.i("ConfMgr", "Found new gfw domain conf.");
					gfwExcludeUpdated = 1;
					gfwDomains.setLastVerion4Exclude(version);
					gfwDomains.updateExclude(json.getString("url_gfwdomain4exclude"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	private ConfigManager(Context context) {
		instance = this;
		this.context = context;
		
		Context ctx = SFlyApplication.getInstance().getAppContext();
		roadNames = new String[11];
		// temp is reordered into roadNames so that its positions line up with roadIds; road_arr
		// must hold at least 12 entries, because temp[11] is read.
		String [] temp= ctx.getResources().getStringArray(R.array.road_arr);
		
		roadNames[0] = ctx.getString(R.string.netroad_set_road);
		roadNames[1] = temp[4];
		roadNames[2] = temp[3];
		roadNames[3] = temp[1];
		roadNames[4] = temp[5];
		roadNames[5] =temp[8];
		roadNames[6] = temp[2];
		roadNames[7] = temp[6];
		roadNames[8] = temp[0];
		roadNames[9] = temp[7];
		roadNames[10] = temp[11];
		
		roadIds = new String[11];
		roadIds[0] = "auto";
		roadIds[1] = "jp";
		roadIds[2] = "hk";
		roadIds[3] = "us";
		roadIds[4] = "de";
		roadIds[5] = "uk";
		roadIds[6] = "sg";
		roadIds[7] = "au";
		roadIds[8] = "cn";
		roadIds[9] = "br";
		roadIds[10] = "in";

		// Reverse lookup from display name to index. If two names were equal, the later index
		// would win.
		roadIndexMap = new HashMap<String, Integer>();
		for(int i=0; i<roadNames.length; i++){
			roadIndexMap.put(roadNames[i], i);
		}
		
		versionFilePath = this.context.getFilesDir() + "/" + versionFileName;
		dnsCache = new DnsCacheConf(context);
		speedAppList = new SpeedAppList(context);
		gfwDomains = new GfwDomainConf(context);
		localConfig = new PktAclConf(context);

		// A missing or unparsable version file is only logged, so any version not yet read stays
		// 0.
		try {
			loadVersion();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        // 初始化禁网应用
        initNetControl();
        
        initOrUpdateAppRouteMap();
	}

	/**
	 * Creates the instance on first use with the application context; there is no locking around
	 * the null check.
	 */
	public static ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager(SFlyApplication.getInstance().getAppContext());
		}
		return instance;
	}

	public HashMap<String, Integer> getAppRouteMap() {
		return appRouteMap;
	}
	
	/**
	 * Expects JSON shaped {"key_route_apps":[{"key_pkg_name":..., "key_road_name":...}]}. For
	 * example, an entry whose road name equals roadNames[3] stores pkgName mapped to 3.
	 */
	public void initOrUpdateAppRouteMap() {
		if (appRouteMap == null) {
			appRouteMap = new HashMap<String, Integer>();
		}
		
        String routeAppsJson = RemoteVpnSettings.getRouteApps();
        if (!TextUtils.isEmpty(routeAppsJson)) {
        	Logger2.logV("routeApps="+routeAppsJson);
        	try {
    			JSONObject json = new JSONObject(routeAppsJson);
    			JSONArray array = json.optJSONArray("key_route_apps");
    			if (array != null) {

	    			int size = array.length();
	    			for (int i = 0; i < size; i++) {
	    				JSONObject tmpJson = (JSONObject)array.get(i);
	    				if (tmpJson != null) {
	    					String pkgName = tmpJson.optString("key_pkg_name");
	    					String roadName = tmpJson.optString("key_road_name");
	    					Logger2.logV("pkgName="+pkgName+", roadName="+roadName);
	    					// index stays 0 for an empty road name, and a name not in roadIndexMap
	    					// gives null. The check below skips both cases, so entries for the
	    					// automatic road and unknown names never enter the map.
	    					Integer index = 0;
	    					if (!TextUtils.isEmpty(roadName)) {
	    						index = roadIndexMap.get(roadName);
	    					}
	    					if (!TextUtils.isEmpty(pkgName) && index != null && index != 0) {
	    						appRouteMap.put(pkgName, index);
	    					}
	    				}
	    			}
    			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        } else {
        	Logger2.logV("routeApps is empty");
        }
	}

	/**
	 * Example: with versions 5, 2 and 7 this writes
	 * {"version_dnscache":5,"version_gfwdomain4include":2,"version_gfwdomain4exclude":7,"version_appset":0};
	 * the app-set version is always saved as 0.
	 */
	public void allUpdateDone() {
		if (appSetUpdated == 0 && dnsCacheUpdated == 0
			&& gfwIncludeUpdated == 0 && gfwExcludeUpdated == 0) {
			Log.i("ConfMgr", "allUpdateDone, now save conf and send brodecast.");
			// The saved versions are taken from the config objects, which the callback updated, so
			// the stored values advance only here.
			dnsCacheVersion = dnsCache.getLastVerion();
			gfwIncludeVersion = gfwDomains.getLastVerion4Include();
			gfwExcludeVersion = gfwDomains.getLastVerion4Exclude();
			appSetVersion = 0;
			String s = "{\"version_dnscache\":" + String.valueOf(dnsCacheVersion) + ",\"version_gfwdomain4include\":"
						 + String.valueOf(gfwIncludeVersion) + ",\"version_gfwdomain4exclude\":"
						 + String.valueOf(gfwExcludeVersion) + ",\"version_appset\":"
						 + String.valueOf(appSetVersion) + "}";
			Log.i("ConfMgr", "save conf_version:" + s);
			File file = new File(versionFilePath);
			try {
				// createNewFile does nothing when the file exists, and FileOutputStream truncates
				// it, so the file is fully replaced.
				file.createNewFile();
				FileOutputStream os;
				os = new FileOutputStream(file);
				os.write(s.getBytes());
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Overwrites any saved versions with the bundled asset's contents.
	 */
	public void copyAcc2Local() {
		InputStream bais;
		try {
			bais = context.getResources().getAssets().open(versionFileName);
			int iAvail = bais.available();
			byte[] data = new byte[iAvail];
			bais.read(data);
			bais.close();
			File file = new File(versionFilePath);
			file.createNewFile();
			FileOutputStream os = new FileOutputStream(file);
			os.write(data);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All four keys are required. A missing key throws JSONException after the earlier fields have
	 * already been assigned, and the constructor catches it.
	 */
	public void loadVersion() throws IOException, JSONException {
		// The bundled asset is copied only when no versions have been saved yet.
		if (!new File(versionFilePath).exists()) {
			copyAcc2Local();
		}
		InputStream is = new FileInputStream(versionFilePath);
		int available = is.available();
		byte[] b = new byte[available];
		is.read(b);
		is.close();
		JSONObject filecontent = new JSONObject(new String(b));
		dnsCacheVersion = filecontent.getInt("version_dnscache");
		gfwIncludeVersion = filecontent.getInt("version_gfwdomain4include");
		gfwExcludeVersion = filecontent.getInt("version_gfwdomain4exclude");
		appSetVersion = filecontent.getInt("version_appset");
		
		// Gives the loaded versions to dnsCache and gfwDomains so that their own records start
		// from the stored values.
		dnsCache.setLastVerion(dnsCacheVersion);
		gfwDomains.setLastVerion4Exclude(gfwExcludeVersion);
		gfwDomains.setLastVerion4Include(gfwIncludeVersion);
		Log.i("ConfMgr", "load applist version:" + String.valueOf(appSetVersion));
		Log.i("ConfMgr", "load dnscache version:" + String.valueOf(dnsCacheVersion));
		Log.i("ConfMgr", "load gfw include version:" + String.valueOf(gfwIncludeVersion));
		Log.i("ConfMgr", "load gfw exclude version:" + String.valueOf(gfwExcludeVersion));
	}
	
	/**
	 * True for packages that are not in the control list, and for every package when the map is
	 * null.
	 */
	public boolean isAllowToVisitNet(String pkgName) {
		if (netControlMap == null) {
			return true;
		}
		
		return !netControlMap.containsKey(pkgName);
	}

	/**
	 * Clears the map before reloading, so packages dropped from the remote list become allowed
	 * again.
	 */
	public void resetNetControl() {
		if (netControlMap == null) {
			netControlMap = new HashMap<String, Boolean>();
		}
		
		netControlMap.clear();
        
        // 初始化禁网应用
		Logger2.logV("Call initNetControl()");
        initNetControl();
	}
	
	/**
	 * Expects {"key_control_apps":[{"key_pkg_name":...}]}. It only adds entries and skips empty or
	 * duplicate names, so calling it without resetNetControl never unblocks a package.
	 */
	public void initNetControl() {
		String netControlAppsJson = RemoteVpnSettings.getNetControlApps();
		if (!TextUtils.isEmpty(netControlAppsJson)) {
	    	try {
				JSONObject json = new JSONObject(netControlAppsJson);
				JSONArray array = json.optJSONArray("key_control_apps");
				if (array != null) {
					int size = array.length();
					for (int i = 0; i < size; i++) {
						JSONObject tmpJson = (JSONObject)array.get(i);
						String pkgName = tmpJson.optString("key_pkg_name");
						if (!TextUtils.isEmpty(pkgName)
								&& !netControlMap.containsKey(pkgName)) {
							netControlMap.put(pkgName, true);
							Logger2.logV("packageName="+pkgName);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void update() {
	}
}
