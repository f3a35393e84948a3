/*
 * Shows a fixed screen with the trans-success title and its layout; every setup hook and the
 * filter setup are empty, and the receiver is turned off.
 */
package com.talsafen.sfly.ui;

import android.content.IntentFilter;
import android.os.Bundle;

import com.talsafen.sfly.R;

public class TransVipSuccessActivity extends BaseActivity {
    
    @Override
    public String showTitleName() {
        return getResources().getString(R.string.vip_buy_trans_success);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trans_vip_success;
    }

    @Override
    protected void setupFilter(IntentFilter intentFilter) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected boolean isReceiverEnabled() {
        return false;
    }

}
