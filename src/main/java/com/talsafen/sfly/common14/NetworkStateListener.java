package com.talsafen.sfly.common14;

/**
 * Callbacks for the six actions NetworkStateMonitor dispatches.
 */
public interface NetworkStateListener {
    void onConnectedToMobile();

    void onConnectedToTetheringOrHotspot();

    void onConnectedToWifi();

    void onNotConnectedToMobile();

    void onNotConnectedToTetheringOrHotspot();

    void onNotConnectedToWifi();
}
