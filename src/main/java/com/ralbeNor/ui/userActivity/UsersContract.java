package com.ralbeNor.ui.userActivity;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * The user center screen (UsersActivity) and its presenter (UsersPresenter).
 */
public interface UsersContract {

    /**
     * Implemented by UsersActivity.
     */
    interface View {
        void setPresenter(Presenter presenter);

        /** Shows the logged-in user's name, id and VIP time. */
        void showUser();

        /** Shows the guest state and its trial time. */
        void clearUser();

        /** Drops the MIUI/Huawei power-saving protection entry (other phones). */
        void clearMIHUA();

        void clearUserIcon();

        void showUserIcon(Bitmap bitmap);
    }

    /**
     * subscribe and unsubscribe are called from onResume and onPause; destroy is called from
     * onDestroy.
     */
    interface Presenter {
        void subscribe();

        void unsubscribe();

        void destroy();

        void jumpShareActivity(Activity context);

        void clearUserIcon();

        void showUserIcon(Bitmap bitmap);
    }
}
