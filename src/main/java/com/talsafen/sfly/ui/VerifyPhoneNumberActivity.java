/*
 * Shows the phone verification layout under its title and does nothing more. The data, view and
 * click hooks are empty, the receiver is off, and the HttpClient callback does nothing with the
 * response code or body it receives.
 */
package com.talsafen.sfly.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.talsafen.sfly.R;
import com.talsafen.sfly.utils.HttpClient;

public class VerifyPhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public String showTitleName() {
        return getResources().getString(R.string.register_verify_phone_num);
    }

    private HttpClient.ResultCallback verifyCallback = new HttpClient.ResultCallback() {
        @Override
        public void callBack(int responseCode, String str_result) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_phone_number;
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
    public void onClick(View v) {
    }

    @Override
    protected boolean isReceiverEnabled() {
        return false;
    }
}
