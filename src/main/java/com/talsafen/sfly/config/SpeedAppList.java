/*
 * Tracks which installed apps appear in a package list kept as applist.conf in the app's files
 * directory. loadAppList reads that file into configuredApps, copying the bundled asset first if
 * the file does not exist. It then calls makeLocalAppList, which keeps only the installed packages
 * found in the list, and inSet answers lookups from that result. A download started by the version
 * check or by update overwrites the file and reloads it through the static instance.
 */
package com.talsafen.sfly.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.talsafen.sfly.utils.HttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedAppList {

	/**
	 * Static and set by the most recent constructor; the download callback writes here.
	 */
	public static String applistPath;
	
	private Context context;
	private PackageManager packageManager;
	private HashSet<String> configuredApps = null;
	private HashSet<String> speedUpApps = null;	
	private String fileName = "applist.conf";
	private int lastVersion = 0;
	
	/**
	 * The most recently constructed object; getInstance returns null until one exists.
	 */
	private static SpeedAppList instance;
	
	/**
	 * Writes the response body to the file unchanged and then reloads it. An IOException from
	 * writing or reloading is only logged, and the in-memory sets keep their previous contents if
	 * the failure comes before reassignment.
	 */
	private HttpClient.ResultCallback downloadCallback = new HttpClient.ResultCallback () {
		public void callBack (int status, String result) {
			if(result == null)
				return;
			Log.i("listenBackDownloadHttp", result);
			try {				
				if (applistPath == null){
					Log.e("AppSet", "app list file path is nil.");
					return;
				}
				File file = new File(applistPath);
				file.createNewFile();
				FileOutputStream os = new FileOutputStream(file);
				os.write(result.getBytes());
				os.close();
				
				if(SpeedAppList.getInstance()!=null){
					SpeedAppList.getInstance().loadAppList();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		};
	};
	
	private HttpClient.ResultCallback checkCallback = new HttpClient.ResultCallback () {
		public void callBack (int status, String result) {
			if(result == null)
				return;
			Log.i("listenBackCheckHttp", result);
			try {
				JSONObject json = new JSONObject(result);
				int appSetVersion = json.getInt("version");
				String url = json.getString("url");
				// Only a strictly newer version starts a download; this callback never changes
				// lastVersion.
				if (appSetVersion > lastVersion) {
					Log.i("AppSet", "Found new app list.");
					HttpClient httpClient = new HttpClient();
					HashMap<String, String> header = new HashMap<String,String>();
					// The no-cache header keeps intermediate caches from serving a stale list.
					header.put("Cache-control", "no-cache, no-store, max-age=0, must-revalidate");
					httpClient.get(url, downloadCallback, header);
					Log.i("AppSet", "start to download app list:" + url);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	
	public SpeedAppList(Context context) {
		Log.i("AppSet", "Constructed");
		this.context = context;
		this.packageManager = context.getPackageManager();
		applistPath = this.context.getFilesDir() + "/" + fileName;
		instance = this;
	}

	public static SpeedAppList getInstance() {
		return instance;
	}
	
	public void setLastVerion(int version) {
		lastVersion = version;
	}
	
	public int getLastVerion() {
		return lastVersion;
	}
	
	public void update(String url) {
		HttpClient httpClient = new HttpClient();
		HashMap<String, String> header = new HashMap<String,String>();
		header.put("Cache-control", "no-cache, no-store, max-age=0, must-revalidate");
		httpClient.get(url, downloadCallback, header);
		Log.i("AppSet", "list update app list:" + url);		
		
	}

	public void copyAcc2Local() {
		InputStream bais;
		try {
			bais = context.getResources().getAssets().open(fileName);
			int iAvail = bais.available();
			byte[] data = new byte[iAvail];
			bais.read(data);
			bais.close();
			File file = new File(this.context.getFilesDir() + "/" + fileName);
			file.createNewFile();
			FileOutputStream os = new FileOutputStream(file);
			os.write(data);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one package name per line; the bundled asset is copied only when no list has been
	 * saved yet.
	 */
	public void loadAppList() throws IOException {
		// Must run before makeLocalAppList or inSet, since it is what sets configuredApps.
		HashSet<String> ret = new HashSet<String>();
		if (!new File(applistPath).exists()) {
			copyAcc2Local();
		}
		InputStream is = new FileInputStream(context.getFilesDir() + "/" + fileName);
		int ava = is.available();
		byte[] b = new byte[ava];
		is.read(b);
		is.close();
		// Example: the text "a\n b \n\n" becomes {"a","b"}; trim also removes a trailing carriage
		// return.
		for (String line : new String(b).split("\n")) {
			if (!line.trim().isEmpty()) {
				ret.add(line.trim());
			}
		}
		configuredApps = ret;
		
		makeLocalAppList();
	}

	public void makeLocalAppList() {
    	HashSet<String> ret = new HashSet<String>();
    	List<ApplicationInfo> applications = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
    	// The switch value is the constant 0, so execution starts at case 0 and, with no break,
    	// continues through cases 1 and 2. Case 0 has already added every package, so ret holds
    	// every installed package, and case 3 and default are never reached.
    	switch (0) {
    	case 0: {
    		//all
    		for (ApplicationInfo app : applications) {
    			ret.add(app.packageName);
    		}
    	}
    	case 1: {
    		//system
    		for (ApplicationInfo app : applications) {
    			if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
    				ret.add(app.packageName);		
    			}
    		}
    	}
    	case 2: {
    		//user or updated system
    		for (ApplicationInfo app : applications) {
    			if ((app.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
    				if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
    					ret.add(app.packageName);		
    				}
    			} else {
    				ret.add(app.packageName);
    			}    			
    		}
    		break;
    	}
    	case 3: {
    		//external
    		for (ApplicationInfo app : applications) {
    			if ((app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
    				ret.add(app.packageName);		
    			}
    		}
    		break;
    	}
    	default:
    		break;
    	}
		// Example: with configured {"a","b"} and installed {"a","c"}, only "a" remains in
		// speedUpApps.
		Iterator<String> it = ret.iterator();
		while (it.hasNext()) {
			String p = it.next();
			if (!configuredApps.contains(p)) {
					Log.i("AppSet", "app not need to speed up:" + p);
				it.remove();
			} else {
					Log.i("AppSet", "find app for speed up:" + p);
			}
		}
		speedUpApps = ret;

	}

	/**
	 * speedUpApps is null until makeLocalAppList has run, so an earlier call throws
	 * NullPointerException.
	 */
	public boolean inSet(String app) {
		return speedUpApps.contains(app);
	}
}
