/*
 * Prepares and runs a native SOCKS redirector on its own thread. The constructor writes a
 * generated redsocks.conf into the app's files directory, copies the ipset_17mon.conf and
 * territory.conf assets beside it, and records the config path. run() then hands that path to the
 * native redsocksMain as argv-style arguments and finishes when that call returns; terminate()
 * calls the native terminate and interrupts the thread. Settings come from the VpnPreferences and
 * ConfigManager singletons when the config is built, and that only happens during construction, so
 * later preference changes reach the file only when another SocksClient is constructed.
 */
package com.talsafen.sfly.proxy;

import android.content.Context;

import com.talsafen.sfly.config.ConfigManager;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.utils.VpnPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SocksClient extends Thread {
    /**
     * Path passed to the native main after -c; the constructor sets it to the generated file, and
     * setConfPath can replace it.
     */
    private String redsocksConfPath;
    private Context context;

    /**
     * Accepts another config path only if a file exists there; otherwise it throws IOException and
     * keeps the previous path. Returns 0 on success. It must be called before start() to affect
     * run(), because run() reads the field once.
     */
    public int    setConfPath(String redsocksConfPath) throws IOException{
        File conf = new File(redsocksConfPath);
        if(conf.exists() == false){
            throw new IOException(redsocksConfPath + "not exist");
        }
        this.redsocksConfPath = redsocksConfPath;
        return 0;
    }

    /**
     * Builds the whole redsocks config as one string and overwrites redsocks.conf in the files
     * directory. The base section names the DNS cache file and the ipset and territory copies; the
     * constructor writes those copies after this method returns, before run() can start the native
     * main.
     */
    private void writeRedsocksConfig() throws IOException{
        String ipst = this.context.getFilesDir() + "/ipset_17mon.conf";
        String terr = this.context.getFilesDir() + "/territory.conf";
        Logger2.logI("VpnServiceSettings.getInstance().isHighSpeedDownload()" +VpnPreferences.getInstance().isHighSpeedDownload());
        // Only the first listener's type depends on the high-speed download preference:
        // socks5|http-accel when it is on, plain socks5 when it is off.
        String firstListenerType = VpnPreferences.getInstance().isHighSpeedDownload() ? "type = socks5|http-accel;\n" :  "type = socks5;\n";
        String config = 
        		"base {\n"
        		+"log_info = off;\n"
        		+"log_debug = off;\n"
        		+"log = \"syslog:daemon\";\n"
        		+"daemon = off;\n"
        		+"redirector = iptables;\n"
        		+"dnscache_file =  \"" + ConfigManager.getInstance().dnsCache.getFilePath()+ "\";\n"
        		+" ipset = \"" + ipst +"\";\n"
        		+"territory = \"" + terr  +"\";\n"
        		+"route_domain = \"" + VpnPreferences.getInstance().getRoutDomain()+"\";\n"		
        		+" }\n"
        		+" redsocks {\n"
				+" local_ip = 0.0.0.0;\n"
				+" local_port = 1337; \n"
				+" ip = 127.0.0.1; \n"
				+" port = " + VpnPreferences.getInstance().getProxyPort() + "; \n"
				+ firstListenerType
				+"route_domain = \"" + VpnPreferences.getInstance().getRoutDomain()+"\";\n"
                +"}\n"
                +" redsocks {\n"
				+" local_ip = 0.0.0.0;\n"
				+" local_port = 1344; \n"
				+" ip = 127.0.0.1; \n"
				+" port = 1342; \n"
				+"type = socks5;\n"
                +"region = jp;\n"
				+"route_domain = \"" + VpnPreferences.getInstance().getRoutDomain()+"\";\n"
                +"}\n"
                + " redsocks {\n"
                + " local_ip = 0.0.0.0;\n"
                + " local_port = 1345; \n"
                + " ip = 127.0.0.1; \n"
                + " port = 1342; \n"
                + "type = socks5;\n"
                + "region = hk;\n"
                + "route_domain = \"" + VpnPreferences.getInstance().getRoutDomain()+"\";\n"
                + "}\n"
                + " redsocks {\n"
                + " local_ip = 0.0.0.0;\n"
                + " local_port = 1346; \n"
                + " ip = 127.0.0.1; \n"
                + " port = 1342; \n"
                + "type = socks5;\n"
                + "region = us;\n"
                + "route_domain = \"" + VpnPreferences.getInstance().getRoutDomain()+"\";\n"
                + "}\n"
                + " redsocks {\n"
                + " local_ip = 0.0.0.0;\n"
                + " local_port = 1347; \n"
                + " ip = 127.0.0.1; \n"
                + " port = 1342; \n"
                + "type = socks5;\n"
                + "region = de;\n"
                + "route_domain = \"" + VpnPreferences.getInstance().getRoutDomain()+"\";\n"
                + "}\n"
                + " redsocks {\n"
                + " local_ip = 0.0.0.0;\n"
                + " local_port = 1348; \n"
                + " ip = 127.0.0.1; \n"
                + " port = 1342; \n"
                + "type = socks5;\n"
                + "region = uk;\n"
                + "route_domain = \"" + VpnPreferences.getInstance().getRoutDomain()+"\";\n"
                + "}\n"
                + " redsocks {\n"
                + " local_ip = 0.0.0.0;\n"
                + " local_port = 1349; \n"
                + " ip = 127.0.0.1; \n"
                + " port = 1342; \n"
                + "type = socks5;\n"
                + "region = sg;\n"
                + "route_domain = \"" + VpnPreferences.getInstance().getRoutDomain()+"\";\n"
                + "}\n"
                + " redsocks {\n"
                + " local_ip = 0.0.0.0;\n"
                + " local_port = 1350; \n"
                + " ip = 127.0.0.1; \n"
                + " port = 1342; \n"
                + "type = socks5;\n"
                + "region = au;\n"
                + "route_domain = \"" + VpnPreferences.getInstance().getRoutDomain()+"\";\n"
                + "}\n"
                + " redsocks {\n"
                + " local_ip = 0.0.0.0;\n"
                + " local_port = 1351; \n"
                + " ip = 127.0.0.1; \n"
                + " port = 1342; \n"
                + "type = socks5;\n"
                + "region = cn;\n"
                + "route_domain = \"" + VpnPreferences.getInstance().getRoutDomain()+"\";\n"
                + "}\n"
                + " redsocks {\n"
                + " local_ip = 0.0.0.0;\n"
                + " local_port = 1352; \n"
                + " ip = 127.0.0.1; \n"
                + " port = 1342; \n"
                + "type = socks5;\n"
                + "region = br;\n"
                + "route_domain = \"" + VpnPreferences.getInstance().getRoutDomain()+"\";\n"
                + "}\n"
				+" redsocks {\n"
				+" local_ip = 0.0.0.0;\n"
				+" local_port = 1339; \n"
				+"type = tcpc-connect;\n"
				+"}\n"
                +"redudp{\n"
                +"local_ip = 0.0.0.0;\n"
                +"local_port = 1340;\n"
                +"ip = 127.0.0.1; \n"
                +"port = 1342;\n"
                +"udp_timeout = 30;\n"
                +"udp_timeout_stream = 180;\n"
                +" }\n";

         // Recomputed here so the field names the file just written, even if setConfPath changed
         // it earlier.
         redsocksConfPath = this.context.getFilesDir() + "/redsocks.conf";
         Logger2.logI("updateconfig redsocks **************************** config file = " + config);
         // FileOutputStream truncates an existing file, so each call replaces the whole config.
         // The string is encoded with the platform default charset.
         FileOutputStream fileOutputStream =  new FileOutputStream(redsocksConfPath);
         fileOutputStream.write(config.getBytes());
         fileOutputStream.flush();
         fileOutputStream.close();
    }

    /**
     * Construction does real I/O on the calling thread: the config write, two asset copies and the
     * DNS cache step all happen before start(). An IOException from opening an asset or an output
     * file aborts construction.
     */
    public SocksClient(Context context) throws IOException {
         this.context = context;
         writeRedsocksConfig();
        Logger2.logV("Starting SocksClient thread10..");
        // Copies the ipset_17mon.conf asset to the files-directory path the config names. The
        // buffer is sized from available() and filled with one read. A failure inside the try
        // block is only logged, and the copy still goes ahead with whatever the buffer holds.
        InputStream inputStream = context.getResources().getAssets().open("ipset_17mon.conf");
        Logger2.logV("Starting SocksClient thread110.." + inputStream.available());
        byte[] buffer = new byte[inputStream.available()];
        try{
        Logger2.logV("Starting SocksClient thread15..");
        inputStream.read(buffer);
        Logger2.logV("Starting SocksClient thread16..");
        inputStream.close();
        }catch(Exception e){
            Logger2.logE("Starting SocksClient thread e..", e);
        }
        Logger2.logV("Starting SocksClient thread11..");
        Logger2.logV("Starting SocksClient thread11.." + context.getFilesDir() + "/ipset_17mon.conf");
        File outputFile = new File(context.getFilesDir() + "/ipset_17mon.conf");
        // createNewFile returns false and changes nothing when the file already exists; the stream
        // below overwrites it either way.
        outputFile.createNewFile();
        Logger2.logV("Starting SocksClient thread12..");
        FileOutputStream fileOutputStream =  new FileOutputStream(outputFile);
        fileOutputStream.write(buffer);
        fileOutputStream.close();

        // Same copy for territory.conf, but here a read failure is not caught and propagates out
        // of the constructor.
        inputStream = context.getResources().getAssets().open("territory.conf");
        buffer = new byte[inputStream.available()];
        inputStream.read(buffer);
        inputStream.close();
        outputFile = new File(context.getFilesDir() + "/territory.conf");
        outputFile.createNewFile();
        fileOutputStream =  new FileOutputStream(outputFile);
        fileOutputStream.write(buffer);
        fileOutputStream.close();
        ConfigManager.getInstance().dnsCache.transConf();

        // Final value of the path in absolute form; it names the same file that
        // writeRedsocksConfig set from the files directory's string form.
        redsocksConfPath = this.context.getFilesDir().getAbsolutePath() + "/redsocks.conf";
    }

    /**
     * Native entry points. Only redsocksMain and redsocksTerminate are called in this class, and
     * run() ignores the int that redsocksMain returns.
     */
    static public native void redsocksReload();
    static public native int redsocksMain(String[] cmdLineStr);
    static public native void redsocksTerminate();

    /**
     * Thread body: stays inside the native main for as long as it runs, then logs the exit. The
     * path is read once here, so a setConfPath call after start() has no effect on this run.
     */
    public void run() {
        final String[] myLocalArgs = { "redsocks" , "-c", redsocksConfPath };

        Logger2.logV("SocksClient Start. PID = " + android.os.Process.myPid() + ", TID= " + android.os.Process.myTid() + ", TName=" + android.os.Process.myTid());
        redsocksMain(myLocalArgs);
        Logger2.logV("SocksClient Exit.");
    }

    /**
     * Meant to be called from another thread to stop the redirector. It first logs every frame of
     * the caller's stack, then calls the native terminate and interrupts this thread.
     * Thread.interrupt by itself does not stop code running inside a native method.
     */
    public void terminate() {
        Logger2.logV("SocksClient terminate. PID = " + android.os.Process.myPid() + ", TID= " + android.os.Process.myTid());

        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        for (int i = 0; i < ste.length; i ++) {
            Logger2.logV("\n\n----  the " + i + " element  ----");
            Logger2.logV("toString: " + ste[i].toString());
            Logger2.logV("ClassName: " + ste[i].getClassName());
        }

        redsocksTerminate();
        this.interrupt();
    }

 
}
