/*
 * Declares a screen whose view setup, data loading, click handling and login-result callbacks all
 * have empty bodies, with layout id 0 and the base-class receiver disabled.
 */
package com.talsafen.sfly.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.data.bean.LoginBean;

/**
 * Typed to LoginBean: onSuccess receives a parsed login result, and onFail receives the Volley
 * error, the raw text and the request code.
 */
public class AdInfoActivity extends BaseActivity implements View.OnClickListener,
		ResultCallback<LoginBean> {

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void setupFilter(IntentFilter intentFilter) {

	}

	@Override
	protected boolean isReceiverEnabled() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onSuccess(LoginBean result, int requestCode) {

	}

	@Override
	public void onFail(VolleyError error, String result, int requestCode) {

	}
}
