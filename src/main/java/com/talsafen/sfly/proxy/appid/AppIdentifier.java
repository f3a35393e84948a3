/*
 * Maps a local TCP port to the package name of the app that owns it, and asks the config whether
 * that app may use the network. A port is looked up in a port-to-uid table that is refilled from
 * the kernel's TCP tables when the port is missing or the table is older than five seconds. The
 * uid is then turned into a package name. The last uid and its name are kept, so a burst of
 * lookups for the same app skips the package manager.
 */
package com.talsafen.sfly.proxy.appid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.talsafen.sfly.config.ConfigManager;
import com.talsafen.sfly.utils.ExceptionLogger;
import com.talsafen.sfly.vpn.ErrorStorage;

import java.net.Socket;

public class AppIdentifier {
    private NetstatFetcher netstatFetcher;
    private PortUidMap portUidMap;
    private PackageManager packageManager;
    
    /**
     * Last resolved uid, when it was resolved, and its name; repeatCount counts reuses of that
     * name and is only read by the warning log.
     */
    private Integer lastUid;
    private long lastUidTime;
    private String lastAppName;
    private int repeatCount;
    /**
     * Time of the last table refill; starting at zero forces a refill on the first lookup.
     */
    private long lastLookupTime;
    
    public AppIdentifier(Context applicationContext) {
        Log.i("AppIdentifier", "Constructed");

        packageManager = applicationContext.getPackageManager();
        lastLookupTime = 0;
        portUidMap = new PortUidMap();
        netstatFetcher = new NetstatFetcher();
        
        lastUid = null;
        repeatCount = 0;
        lastUidTime = 0;
        lastAppName = "unknown";
    }

    private Integer findUidForPort(Integer srcPort) {
        try {
            Integer uid = portUidMap.get(srcPort);
            long now = System.currentTimeMillis();
            boolean shouldUpdateCache = now - lastLookupTime > 5000;
            // A missing port (-1) or a stale table triggers a full refill; e.g. a lookup 6000 ms
            // after the last refill re-reads the files even if the port was found.
            if ((uid == -1) || shouldUpdateCache) {
                portUidMap.clear();
                netstatFetcher.getTcpLocalPortUIDs(portUidMap);
                lastLookupTime = now;
                uid = portUidMap.get(srcPort);
                if (uid.equals(-1)) {
                    return null;
                }
            }

            return uid;

        } catch (Exception e) {
            ExceptionLogger.logException(e);
            return null;
        }
    }

    private String packageNameOfUid(int uid) {
        String packageName = packageManager.getNameForUid(uid);
        if (packageName == null) return "unknown";
        // Shared-uid names carry a ':' suffix and only the part before it is kept, so "name:1000"
        // becomes "name".
        int separatorIndex = packageName.indexOf(":");
        if (separatorIndex != -1) {
            packageName = packageName.substring(0, separatorIndex);
        }
        return packageName;
    }

    public String identifyBySocket(Socket sock) {
        return getAppNameByPort(sock.getPort());
    }

    public String getAppNameByPort(int localPort) {
        String unknownName = "unknown";

        Integer uid;
        try {
            uid = findUidForPort(localPort);
        } catch (Exception e) {
            Log.w("AppIdentifier", "Exception caught when tried to identify local port" + localPort);
            ExceptionLogger.logException(e);
            return unknownName;
        }

        long now = System.currentTimeMillis();
        if (uid == null) {
            Log.w("AppIdentifier", "localPort " + localPort + " couldn't be found " +
                    "(lastFoundUid=" + lastUid + ", " +
                    "count=" + repeatCount + ", " +
                    "time=" + (now - lastUidTime) + ")");

            ErrorStorage.incrementCounter(ErrorStorage.ErrorType.APP_IDENTIFIER_UNKNOWN_PORT);
            return unknownName;
        }

        String name;

        // lastUidTime is set only when the uid changes, so a cached name is reused for at most
        // 5000 ms after it was first resolved, however often the same uid repeats.
        if (uid.equals(lastUid) && (now - lastUidTime <= 5000)) {
            repeatCount++;
            name = lastAppName;
        } else {
            name = packageNameOfUid(uid);
            lastUid = uid;
            repeatCount = 0;
            lastUidTime = now;
            lastAppName = name;
        }

        return name;
    }

    public boolean isAllowToVisitNetByPort(int localPort) {
        String name = getAppNameByPort(localPort);
        ConfigManager configManager = ConfigManager.getInstance();
        return configManager.isAllowToVisitNet(name);
    }
}
