/*
 * Receives a request to show progress, plus restart and click events that each carry a flag.
 */
package com.talsafen.sfly.callback;

public interface SpeedButtonCallback {
    void showProcess();

    void onSpeedButtonReStart(boolean clicked);

    void onSpeedButtonClicked(boolean clicked);
}
