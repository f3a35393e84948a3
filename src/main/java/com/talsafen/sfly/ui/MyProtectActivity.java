/*
 * Shortcuts to vendor background-protection settings. initData decides which entries to show: the
 * MIUI entry only on MIUI when CommonUtils.iFXiaoMiSenyin returns true, and the Huawei entry on
 * Huawei. A tap writes false under a vendor key in the private "checkbox" preferences, then
 * CommonUtils opens the matching system screen.
 */
package com.talsafen.sfly.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.talsafen.sfly.R;
import com.talsafen.sfly.utils.CommonUtils;

public class MyProtectActivity extends BaseActivityWhite implements
        View.OnClickListener {
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    private SharedPreferences prefs;

    @Override
    public String showTitleName() {
        // The title is the fourth entry of the user_Profile_Arr1 string array.
        return getResources().getStringArray(R.array.user_Profile_Arr1)[3];
    }

    private LinearLayout miuiProtectLayout;
    private LinearLayout selfProtectLayout;
    private LinearLayout huaweiProtectLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean shouldRegisterReceiver() {
        return false;
    }

    @Override
    protected void initView() {

        miuiProtectLayout = (LinearLayout) findViewById(R.id.miui_shenyin);
        miuiProtectLayout.setOnClickListener(this);
        selfProtectLayout = (LinearLayout) findViewById(R.id.open_self);
        selfProtectLayout.setOnClickListener(this);
        huaweiProtectLayout = (LinearLayout) findViewById(R.id.huawei_protect);
        huaweiProtectLayout.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getBroadcastManager();
    }

    @Override
    protected void setupReceiverFilter(IntentFilter filter) {

    }

    /**
     * Sets prefs, which onClick reads, so this must have run before any tap.
     */
    private void getBroadcastManager() {
        prefs = getSharedPreferences("checkbox", Context.MODE_PRIVATE);
        // MIUI is tested first, so a device that matches both checks gets only the MIUI entry, and
        // only if its own check passes.
        if (CommonUtils.isMIUI()) {
            if (CommonUtils.iFXiaoMiSenyin(this)) {
                miuiProtectLayout.setVisibility(View.VISIBLE);
            }
        } else if (CommonUtils.isHUAWEI()) {
            huaweiProtectLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_protect;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.huawei_protect:
                // commit writes synchronously, so the flag is saved before the app leaves for the
                // system screen.
                prefs.edit().putBoolean("huawei", false)
                        .commit();
                CommonUtils.jumppHuawei(this);
                break;
            case R.id.open_self:
                // Outside MIUI, a tap on this entry does nothing.
                if (CommonUtils.isMIUI()) {
                    prefs.edit().putBoolean("xiaomi_chang", false)
                            .commit();
                    CommonUtils.goTrustList(this);
                }
                break;
            case R.id.miui_shenyin:
                prefs.edit().putBoolean("xiaomi", false)
                        .commit();
                CommonUtils.goPowerkeeper(this);
                break;

        }
    }
}
