/*
 * Settings screen with no views or data to set up. It only supplies BaseActivity with its title
 * string and layout, and returns false from isReceiverEnabled with an empty filter setup.
 */
package com.talsafen.sfly.ui;

import android.content.IntentFilter;
import android.os.Bundle;

import com.talsafen.sfly.R;

public class MiUISettingActivity extends BaseActivity {
    @Override
    public String showTitleName() {
        return getResources().getString(R.string.miui_settigns);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_miui_settings;
    }

    @Override
    protected boolean isReceiverEnabled() {
        return false;
    }

    @Override
    protected void setupFilter(IntentFilter filter) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

}
