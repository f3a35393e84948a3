/*
 * Holds a set of package names, starting with this app's own package and the three fixed packages
 * that addLockPkt adds; delLockPkt removes those three again. The constructor registers the
 * instance for getInstance.
 */
package com.talsafen.sfly.config;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;

public class PktAclConf {
    private static PktAclConf instance = null;
    private Context context;
    /**
     * Public, so callers can change the set directly without going through addPkt or delPkt.
     */
    public HashSet<String> aclPackages;

    public static PktAclConf getInstance() {
        return instance;
    }

    public PktAclConf(Context context) {
        Log.i("PktAclConf", "Constructed");
        instance = this;
        this.context = context;
        aclPackages = new HashSet<String>();
        addPkt(context.getPackageName());  // add our package

        addLockPkt();

    }

    public void delLockPkt(){
        delPkt("com.twitter.android");
        delPkt("com.facebook.katana");
        delPkt("com.google.android.youtube");
    }

    public void addLockPkt(){
        addPkt("com.twitter.android");
        addPkt("com.facebook.katana");
        addPkt("com.google.android.youtube");
    }

    public void delPkt(String pkt) {
        if (isInAcl(pkt)) {
            aclPackages.remove(pkt);
        }
    }

    /**
     * Adding a name that is already present leaves the set unchanged.
     */
    public void addPkt(String pkt) {
        if (!isInAcl(pkt)) {
            aclPackages.add(pkt);
        }
    }

    public boolean isInAcl(String pkt) {
        return aclPackages.contains(pkt);
    }

}
