/*
 * Accessibility service that watches window-state changes. It logs one message when the foreground
 * package is the system package installer and another for any other package; the speech init and
 * interrupt callbacks do nothing.
 */
package com.talsafen.sfly.analysys;

import android.accessibilityservice.AccessibilityService;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityEvent;

import com.talsafen.sfly.utils.Logger2;

public class TaskBackService extends AccessibilityService implements TextToSpeech.OnInitListener {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            if ("com.android.packageinstaller".equals(event.getPackageName().toString())) {
                Logger2.logI("打开悬浮窗权限");
            } else {
                Logger2.logI("关闭悬浮窗权限");
            }
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onInit(int status) {
    }
}
