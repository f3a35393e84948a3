package com.talsafen.sfly.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.talsafen.sfly.R;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.ui.UnlockInternationlActivity;
import com.talsafen.sfly.utils.DialogHelper;

/**
 * Bottom popup with a pull-down to close and an unlock entry gated by login, VIP and unlock state.
 */
public class MoreFuncPopup implements
        View.OnClickListener {
    private LayoutInflater inflater;
    private View contentView;
    private PopupWindow popupWindow;

    private View unlockStatusView;

    private View anchorView;
    private Activity activity;

    public MoreFuncPopup(Activity activity, View anchorView) {
        super();
        this.activity = activity;
        this.anchorView = anchorView;
        this.inflater = LayoutInflater
                .from(activity);
        initView();

        // The popup is focusable and has a background drawable, which together let outside touches
        // and back dismiss it; DismissListener then restores the dimming.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new DismissListener());
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
    }

    private void initView() {
        contentView = inflater.inflate(R.layout.more_func_dialog, null);

        contentView.findViewById(R.id.pull_down_layout).setOnClickListener(this);
        contentView.findViewById(R.id.more_func_dialog_unlock_layout).setOnClickListener(this);

        unlockStatusView = contentView.findViewById(R.id.more_func_unlock_status);
        if(LoginState.getInstance().isUnlocked()){
            unlockStatusView.setVisibility(View.VISIBLE);
        }else{
            unlockStatusView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refreshed on every show because unlock state can change after construction.
     */
    private void updateUnlockStatus(){
        if(LoginState.getInstance().isUnlocked()){
            unlockStatusView.setVisibility(View.VISIBLE);
        }else{
            unlockStatusView.setVisibility(View.INVISIBLE);
        }
    }

    public void showDialog() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            updateUnlockStatus();
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
            // Dims the host activity window to half opacity while the popup is visible.
            backgroundAlpha(0.5f);
        }
    }

    /**
     * popupWindow.dismiss also fires DismissListener, so alpha is reset to 1 twice; that is
     * harmless.
     */
    public void dismissDialog() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            backgroundAlpha(1f);
        }
    }

    public void backgroundAlpha(float f) {
        Window w = activity.getWindow();
        WindowManager.LayoutParams params = w.getAttributes();
        params.alpha = f;
        w.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pull_down_layout:
                dismissDialog();
                break;
            case R.id.more_func_dialog_unlock_layout:
                // Checks run in order: logged in, then VIP, then already unlocked; only a
                // logged-in VIP who is not yet unlocked goes to the unlock screen.
                if (!LoginState.getInstance().isLoginStatus()) {
                    Toast.makeText(activity, R.string.LoginFirst, Toast.LENGTH_SHORT).show();
                } else if (!LoginState.getInstance().isVip()) {
                    DialogHelper.showBuyVipDialog(activity, R.string.diy_road_desc_5);
                } else {
                    if (LoginState.getInstance().isUnlocked()) {
                        Toast.makeText(activity, R.string.you_are_unlocked, Toast.LENGTH_SHORT).show();
                    } else {
                        activity.startActivity(new Intent(activity, UnlockInternationlActivity.class));
                        dismissDialog();
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Covers dismissals not made through dismissDialog, such as outside touch or back, so the
     * window never stays dimmed.
     */
    class DismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }
}
