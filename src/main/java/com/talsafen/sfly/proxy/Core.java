/*
 * JNI entry points for two native programs, each with a main taking argv plus terminate and reload
 * calls.
 */
package com.talsafen.sfly.proxy;

public class Core {
    public static native int threeProxyMain(String[] argv);
    public static native void threeProxyTerminate();
    public static native void threeProxyReload();
    public static native int redsocksMain(String[] argv);
    public static native void redsocksTerminate();
    public static native void redsocksReload();
}
