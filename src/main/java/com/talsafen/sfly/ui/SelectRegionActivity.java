/*
 * Lets the user pick a region on a first-use screen, then either goes straight to MainActivityNEW
 * or, once a region has been picked, hands the choice to a region dialog. A config object received
 * in the UP_CONFIG extra is carried along to whichever path follows. Tapping the region row opens
 * a full-screen popup that is built the first time it is needed, with three choices. Each choice
 * updates the labels and sets regionId, which the sure button later checks to decide the path.
 */
package com.talsafen.sfly.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.config.RegionUtil;
import com.talsafen.sfly.data.bean.AppConfigBean;
import com.talsafen.sfly.data.bean.LoginBean;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.DialogHelper;

public class SelectRegionActivity extends BaseActivityWhite implements
		View.OnClickListener, ResultCallback<LoginBean> {

	private View sureButton;
	private TextView regionText;
	private View backButton;
	private View selectRegionView;
	/**
	 * Stays null until a popup choice calls showRegion; whether it is null is all the sure button
	 * checks to decide what to do.
	 */
	private String regionId;
	/**
	 * Config passed in by the launching intent; it may be null, and it is forwarded unchanged to
	 * the next screen or to the dialog.
	 */
	private AppConfigBean upConfig;
	private View titleLayout;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_region;
	}

	@Override
	protected void initView() {
		upConfig = (AppConfigBean) getIntent().getSerializableExtra(
				"UP_CONFIG");
		titleLayout = this.findViewById(R.id.title_layout);
		titleLayout.setVisibility(View.GONE);
		selectRegionView = findViewById(R.id.select_region);
		backButton = findViewById(R.id.ac_back);
		selectRegionView.setOnClickListener(this);
		
		// The label starts from the region already stored in LoginState, mapped to display text by
		// RegionUtil.
		String region = LoginState.getInstance().getRegion();
		regionText = (TextView) findViewById(R.id.my_region);
		regionText.setText(RegionUtil.getRegion(region));
		sureButton = findViewById(R.id.sure);
		sureButton.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_region:
			showSelect();
			break;
		case R.id.sure:
			// No region was picked during this visit, so the activity goes to the main screen and
			// stores isFirstUse as false.
			if (regionId == null) {
				
				AppConfigBean config = upConfig;
				Intent intent = new Intent(this, MainActivityNEW.class);
				// The extra is added only when a config arrived, so the main screen gets no
				// UP_CONFIG key rather than a null value.
				if (upConfig != null) {
					intent.putExtra("UP_CONFIG",
							config);
				}
				startActivity(intent);
				saveFirstUse( false);
				// Finishing removes this screen from the back stack, so pressing back on the main
				// screen does not return here.
				finish();
				
			} else {
				// A region was picked, so the next step is left to the dialog, which receives the
				// region id and the config; this activity stays open.
				DialogHelper.upRegionDialog(
						SelectRegionActivity.this, regionId, upConfig).show();
			}
			break;
		default:
			break;
		}
	}

	private void saveFirstUse(boolean isFirstUse) {

		// commit writes synchronously on the calling thread and returns whether the write
		// succeeded; that result is not checked here.
		SharedPreferences sp = getSharedPreferences("FirstUsePrefs",
				MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isFirstUse", isFirstUse);
		edit.commit();

	}

	@Override
	protected void setupReceiverFilter(IntentFilter filter) {

	}

	@Override
	protected boolean shouldRegisterReceiver() {
		return false;
	}

	/**
	 * Built on the first showSelect call and reused afterwards, so its labels and listeners are
	 * created only once.
	 */
	PopupWindow regionPopup;

	public void showSelect() {
		if (regionPopup == null) {
			View vlist = LayoutInflater.from(this).inflate(
					R.layout.select_region_list, null, false);
			WindowManager wm = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			LinearLayout linearLayout = (LinearLayout) vlist
					.findViewById(R.id.select_region);
			int[] localtionSelect = new int[2];
			linearLayout.getLocationOnScreen(localtionSelect);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The top margin is 104 dp in pixels minus the status bar height, and the right margin
			// is 30 dp; at 3x density with a 72 px status bar the list sits 312 - 72 = 240 px
			// down.
			layoutParams.setMargins(0, CommonUtils.dip2px(this, 104) - CommonUtils.getStatusBarHeight(this), CommonUtils.dip2px(this, 30), 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			linearLayout.setLayoutParams(layoutParams);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

			int widthSelect = dm.widthPixels;
			int heightSelect = dm.heightPixels;
			// Full-screen popup with a translucent dark background
			regionPopup = new PopupWindow(vlist, widthSelect, heightSelect, true);
			ColorDrawable dw = new ColorDrawable(0x7D000000);
			regionPopup.setBackgroundDrawable(dw);
			regionPopup.setClippingEnabled(true);
			final TextView mMainRegion = (TextView) vlist.findViewById(R.id.my_region);
			View mChina = vlist.findViewById(R.id.select_china);
			View mMiddle = vlist.findViewById(R.id.select_me);
			View mOther = vlist.findViewById(R.id.select_other);

			// The label reads LoginState only once, when the popup is built; later openings show
			// the last choice made in the popup instead.
			mMainRegion.setText(RegionUtil.getRegion(LoginState
					.getInstance().getRegion()));
			// Each option sets both the popup label and the screen label, derives regionId from
			// the same display string through showRegion, then closes the popup.
			mChina.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mMainRegion
							.setText(getString(R.string.china_region));
					showRegion(getString(R.string.china_region));
					regionPopup.dismiss();
				}
			});

			mMiddle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mMainRegion.setText(getString(R.string.me_region));
					showRegion(getString(R.string.me_region));
					regionPopup.dismiss();
				}
			});

			mOther.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mMainRegion.setText(getString(R.string.other_region));
					showRegion(getString(R.string.other_region));
					regionPopup.dismiss();
				}
			});
		}

		int localtion[] = new int[2];
		backButton.getLocationOnScreen(localtion);
		// Every call, including reuse of the popup, shows it with offsets taken from the back
		// button's current screen position, measured from the top-right corner because of the
		// gravity.
		regionPopup.showAtLocation(backButton, Gravity.TOP | Gravity.RIGHT,
				localtion[0], localtion[1]);
	}

	private void showRegion(String region) {
		// regionId comes from mapping the display string back to an id, so the option strings must
		// be ones RegionUtil.getRegionId accepts.
		regionText.setText(region);
		regionId = RegionUtil
				.getRegionId(region);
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
