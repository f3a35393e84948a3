/*
 * Runs a native ss-local on its own thread. The constructor writes a fixed JSON config to
 * local.conf and throws IOException if that write fails. run passes the config's absolute path to
 * sslocalMain. terminate calls the native Terminate and then interrupts the thread.
 */
package com.talsafen.sfly.proxy;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SSLocal extends Thread {
	private Context context;
	private String configPath;
	public static native int sslocalMain(String[] argv);
	public static native void Terminate();
	public static native void Reload();

	private void writeConfig() throws IOException {
		configPath = context.getFilesDir() +  "/local.conf";
		OutputStream os = new FileOutputStream(configPath);
		// Listens on all interfaces at port 80 and forwards to loopback port 8888 using the table
		// method.
		String content = "{\n"+
		"\"local_address\":\"0.0.0.0\",\n"+
		"\"local_port\":\"80\",\n"+
		"\"server\":\"127.0.0.1\",\n"+
		"\"server_port\":\"8888\",\n"+
		"\"password\":\"adfasdf\",\n"+
		"\"method\":\"table\",\n"+
		"}\n";
		os.write(content.getBytes());
		os.flush();
		os.close();
	}

	public SSLocal (Context context) throws IOException {
		this.context = context;
		writeConfig();
		// Recomputed as an absolute path for the argv used by run.
		configPath =  this.context.getFilesDir().getAbsolutePath() + "/local.conf";
	}

    public void run() {
        sslocalMain(new String[]{"ss-local", "-c", configPath});
    }

    public void terminate() {
        Terminate();
        interrupt();
   }
}
