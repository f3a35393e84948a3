package com.talsafen.sfly.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Window set-up shared by the screens that draw their own title bar.
 */
public class ActivityUtils {

    /**
     * Makes the status bar translucent and gives the title view a top padding of the status bar's
     * height, so the title is drawn below the status bar. Calling it again keeps the same padding.
     */
    public static void initAfterSetContentView(Activity activity, View titleView) {
        // FLAG_TRANSLUCENT_STATUS exists from API 19; on older versions the padding is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The top padding is replaced rather than added, so repeated calls do not stack.
            titleView.setPadding(titleView.getPaddingLeft(), CommonUtils.getStatusBarHeight(activity),
                    titleView.getPaddingRight(), titleView.getPaddingBottom());
        }
    }
}
