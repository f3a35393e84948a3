/*
 * Port-to-uid table stored as a flat array indexed by port 0 to 65535, with -1 meaning no entry;
 * clear allocates a fresh array, and keys outside that range throw.
 */
package com.talsafen.sfly.proxy.appid;

public class PortUidMap {

    private int[] uidByPort;

    public PortUidMap() {
        reset();
    }

    private void reset() {
        uidByPort = new int[65536];
        for (int i = 0; i < uidByPort.length; i++) {
            uidByPort[i] = -1;
        }
    }

    public void clear() { reset(); }

    public boolean containsKey(int key) {
        return uidByPort[key] != -1;
    }

    public int get(int key) {
        return uidByPort[key];
    }

    public void put(int key, int value) {
        uidByPort[key] = value;
    }

    public void remove(int key) {
        uidByPort[key] = -1;
    }
}
