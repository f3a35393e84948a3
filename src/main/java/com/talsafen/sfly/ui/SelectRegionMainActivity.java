/*
 * Shows the three region rows and marks the one matching the region stored in LoginState. On a tap
 * it stores the new region key, records that a region has been chosen, and closes.
 */
package com.talsafen.sfly.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.data.bean.LoginBean;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;

public class SelectRegionMainActivity extends BaseActivityWhite implements View.OnClickListener,
		ResultCallback<LoginBean> {


	private LinearLayout chinaLayout;
	private LinearLayout meLayout;
	private LinearLayout otherLayout;

	@Override
	public String showTitleName() {
		return getResources().getString(R.string.select_location);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_select_region_list;
	}

	@Override
	protected void initView() {

		chinaLayout = (LinearLayout) findViewById(R.id.select_china);
		meLayout = (LinearLayout) findViewById(R.id.select_me);
		otherLayout = (LinearLayout) findViewById(R.id.select_other);
		chinaLayout.setOnClickListener(this);
		meLayout.setOnClickListener(this);
		otherLayout.setOnClickListener(this);
		// getRegion must not return null, because equals is called on it directly; any key other
		// than cn or middle-east, including an unknown one, marks the last row.
		String region = LoginState.getInstance().getRegion();
		// The second child of each row marks the current region
		if (region.equals("cn")) {

			// getChildAt(1) requires each row layout to have at least two children.
			chinaLayout.getChildAt(1).setVisibility(View.VISIBLE);
		} else if (region.equals("middle-east")) {
			meLayout.getChildAt(1).setVisibility(View.VISIBLE);
		} else
			otherLayout.getChildAt(1).setVisibility(View.VISIBLE);

	}
	@Override
	protected void setupReceiverFilter(IntentFilter filter) {
		
	}


	@Override
	protected void initData(Bundle savedInstanceState) {
		

	}
	
	

	@Override
	protected boolean shouldRegisterReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case writes the same key strings that initView compares against, so reopening this
		// screen marks the row just chosen; the choice flag is set before finishing.
		case R.id.select_china:
			AppPrefs.getInstance().setRegionSelect(true);
			LoginState.getInstance().setRegion("cn");
			finish();
			break;
		case R.id.select_me:
			AppPrefs.getInstance().setRegionSelect(true);
			LoginState.getInstance().setRegion("middle-east");
			finish();
			break;
		case R.id.select_other:
			AppPrefs.getInstance().setRegionSelect(true);
			LoginState.getInstance().setRegion("other");
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Left empty, so results delivered here are ignored.
	 */
	@Override
	public void onSuccess(LoginBean object, int code) {

	}

	@Override
	public void onFail(VolleyError volleyError, String result, int code) {

	}

}
