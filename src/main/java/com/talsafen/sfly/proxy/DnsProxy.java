/*
 * Runs a native pdnsd on its own thread. Before starting, it writes pdnsd.conf from the stored DNS
 * config and appends one local record for each line of bad_net_hosts.conf. It also makes sure the
 * cache and debug files exist and are writable. run writes the config first and returns without
 * starting pdnsd if any IOException occurs. terminate calls the native Terminate and then
 * interrupts the thread.
 */
package com.talsafen.sfly.proxy;

import android.content.Context;

import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.utils.VpnPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

public class DnsProxy extends Thread {

	private Context context;
	private String confPath;
	/**
	 * Throws if the file is absent. run later overwrites confPath with the path of the freshly
	 * written pdnsd.conf anyway.
	 */
	public int setConfPath(String confPath) throws IOException {
		if(!(new File(confPath)).exists()) {
			throw new IOException(confPath + "not exist");
		}
		this.confPath = confPath;
		return 0;
	}

	public static native int pdnsdMain(String[] argv);
	public static native void Terminate();
	public static native void Reload();

	private void writeConfigFiles() throws IOException {
		String content = VpnPreferences.getInstance().getDNSConfig();
		confPath = context.getFilesDir() + "/pdnsd.conf";
		OutputStream os = new FileOutputStream(confPath);
		// Rewrites a fixed absolute files-directory path in the stored config to this app's real
		// files directory. replaceAll treats the pattern as a regex.
		content = content.replaceAll("/data/data/com.goldenkey.netfly/files", context.getFilesDir().getAbsolutePath());
		Logger2.logI("updateconfig dnsporsy config file = "+content);
		os.write(content.getBytes());		
		
		StringBuilder hosts = new StringBuilder();
		Logger2.logV("badnet DnsProxy enter");
		File f = new File(context.getFilesDir() + "/bad_net_hosts.conf");
		if (f.exists()) {
			Logger2.logV("badnet DnsProxy enter badNetConf exists");
			FileReader fReader = null;
			BufferedReader bReader = null;
			try {
				int count = 0;
				fReader = new FileReader(
						context.getFilesDir() + "/bad_net_hosts.conf");
				bReader = new BufferedReader(fReader);
				String host = null;
				// Each line, trimmed, becomes an rr block that makes localhost the nameserver for
				// that host and gives it a fixed SOA.
				while ((host = bReader.readLine()) != null) {
					hosts.append("\nrr {\n" + "name = " + host.trim() + ";\n"
							+ "ns = localhost;\n"
							+ "soa = localhost, root.localhost, 42, 86400, 900, 86400, 86400;\n"
							+ "}\n");

					count++;
					// Records are flushed to the file every 1000 lines to limit the builder's
					// size. With 2500 hosts, two batches of 1000 are written here and the last 500
					// at the final write below.
					if (count >= 1000) {
						String content_tmp = hosts.toString();
						os.write(content_tmp.getBytes());
						hosts.delete(0, content_tmp.length());
						count = 0;
					}
				}
				bReader.close();
				fReader.close();
				Logger2.logV("badnet DnsProxy enter badNetConf exists end");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (bReader != null) {
						bReader.close();
					}
					if (fReader != null) {
						fReader.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		Logger2.logV("badnet DnsProxy after");
		content = hosts.toString();
		os.write(content.getBytes());
		os.flush();
		os.close();
		Logger2.logV("badnet DnsProxy pdnsd.conf after");
		// The cache and debug files are created if missing and marked writable before pdnsd
		// starts.
		File cacheFile = new File(context.getFilesDir() + "/pdnsd.cache");
		if(!cacheFile.exists()) {
                        cacheFile.createNewFile();
                }
		cacheFile.setWritable(true);

		File debugFile = new File(context.getFilesDir() + "/pdnsd.debug");
		if(!debugFile.exists()) {
			debugFile.createNewFile();
		}
		debugFile.setWritable(true);	
	}

	public void run() {
		if (!prepareConfigs()) {
			return;
		}
		String[] argv = new String[]{"pdnsd", "-c", confPath};
		Logger2.logD("DnsProxy.pdnsdMain start.");
		// pdnsdMain runs on this thread until the native code returns. Its return value is only
		// logged.
		Logger2.logD("DnsProxy.pdnsdMain return =" + String.valueOf(pdnsdMain(argv)));
	}

	public DnsProxy(Context context) throws IOException {
		this.context = context;
	}

	private boolean prepareConfigs() {
		try {
			Logger2.logV("RemoteVpnSettings.getSavedUserLocation()="+VpnPreferences.getInstance().getSavedUserLocation());
			writeConfigFiles();
			// Set again as an absolute path after the config has been written.
			confPath =  context.getFilesDir().getAbsolutePath() + "/pdnsd.conf";
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void terminate() {
		Terminate();
		interrupt();
	}
}
