/*
 * Wraps the process-local LocalBroadcastManager so every broadcast puts its status under one extra
 * key and its optional Bundle under another. getReceiver unpacks those same keys for a listener.
 * Receivers must be registered and unregistered through the same instance's methods.
 */
package com.talsafen.sfly.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-app broadcast bus over LocalBroadcastManager. A broadcast carries an action, an int status and
 * an optional Bundle; receivers made by getReceiver hand the three to a ReceiveListener.
 */
public class BroadcastManager {

    public static final String ACTION_USER_NIKENAME_CHANGED = "ACTION_USER_NIKENAME_CHANGED";
    public static final String ACTION_USER_SEX_CHANGED = "ACTION_USER_SEX_CHANGED";
    public static final String ACTION_PAYPAL_GET_ORDER = "ACTION_PAYPAL_GET_ORDER";
    public static final String ACTION_PAYPAL_CHECK_RESULT = "ACTION_PAYPAL_CHECK_RESULT";

    /**
     * These keys are shared by sendBroadcast and getReceiver; renaming one side alone would make
     * receivers see status 0 and a null bundle.
     */
    private static final String EXTRA_STATUS = "status";
    private static final String EXTRA_DATA = "data";

    private final LocalBroadcastManager localManager;

    public interface ReceiveListener {
        void onReceive(String action, int status, Bundle data);
    }

    public BroadcastManager(Context context) {
        // Using the application context keeps the singleton manager from holding an activity.
        localManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public BroadcastReceiver getReceiver(final ReceiveListener listener) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing status is read as 0, and the data is null when the sender passed no
                // bundle.
                listener.onReceive(intent.getAction(), intent.getIntExtra(EXTRA_STATUS, 0),
                        intent.getBundleExtra(EXTRA_DATA));
            }
        };
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        localManager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        localManager.unregisterReceiver(receiver);
    }

    public void sendBroadcast(String action, int status) {
        sendBroadcast(action, status, null);
    }

    public void sendBroadcast(String action, int status, Bundle data) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_STATUS, status);
        // A null bundle is simply left out, so a receiver sees null from getBundleExtra.
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        localManager.sendBroadcast(intent);
    }
}
