/*
 * Shows the user's share code and reward info from a ShareIdBean, which is either passed in the
 * SHAREBEAN extra or fetched from the server when absent. The fetch callback parses the JSON into
 * a new bean and posts it to a Handler. The Handler stores the bean and runs getBroadcastManager
 * again, so the views are filled on the handler's thread. Taps share the formatted invite text or
 * copy it to the clipboard, and the right title opens ShareIDListActivity with the current bean.
 */
package com.talsafen.sfly.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.data.bean.LoginBean;
import com.talsafen.sfly.data.bean.ShareIdBean;
import com.talsafen.sfly.callback.AuthJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.widget.RedDotTextView;

import org.json.JSONObject;

public class ShareIDActivity extends BaseActivityWhite implements
		View.OnClickListener, ResultCallback<LoginBean> {

	private TextView shareIdText;
	private TextView shareTimeText;
	private View shareFriendButton;
	private LinearLayout shareLayout;
	/**
	 * Null until the extra or the server reply supplies it; the click handlers return early while
	 * it is null.
	 */
	private ShareIdBean shareBean;
	private TextView shareDetailText;
	private ImageView shareImage;
	private RedDotTextView rightTitleText;

	@Override
	public String showRightTitleName() {
		return getString(R.string.reward_received);
	}

	@Override
	public String showTitleName() {
		return getString(R.string.share_id);
	}

	@Override
	public void OnRightTitleClick() {
		// The bean handed to the list screen may still be null if the fetch has not finished.
		super.OnRightTitleClick();
		rightTitleText.setRedDotVisibility(View.VISIBLE);
		Intent intent = new Intent(this, ShareIDListActivity.class);
		intent.putExtra("SHAREBEAN", shareBean);
		startActivity(intent);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_share_id;
	}

	@Override
	protected void initView() {
		shareIdText = (TextView) findViewById(R.id.share_id);
		shareTimeText = (TextView) findViewById(R.id.share_time);
		shareImage = (ImageView) findViewById(R.id.share_time1);
		shareDetailText = (TextView) findViewById(R.id.share_time2);
		shareLayout = (LinearLayout) findViewById(R.id.share_lin);
		shareFriendButton = findViewById(R.id.share_friend);
		rightTitleText = (RedDotTextView) findViewById(R.id.title_right_text);
		shareLayout.setOnClickListener(this);
		shareFriendButton.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		shareBean = (ShareIdBean) getIntent().getSerializableExtra("SHAREBEAN");
		// Either renders the passed bean or, when the extra was missing, starts the server
		// request.
		getBroadcastManager();
	}

	/**
	 * Counts requests over the activity's life and is never reset, so the cap of five covers all
	 * calls together.
	 */
	int retryCount = 0;
	/**
	 * Created without a looper argument, so it is bound to the thread that constructs the activity
	 * and runs handleMessage there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 14, the one the share callback posts, is handled. The posted bean is
			// never null, so the follow-up call renders the views instead of requesting again.
			if (msg.what == 14) {
				shareBean = (ShareIdBean) msg.obj;
				getBroadcastManager();
			}
		}
	};
	AuthJsonListener shareCallback = new AuthJsonListener(
			new ResultCallback<JSONObject>() {

				@Override
				public void onSuccess(JSONObject jsonObject, int code) {
					// Missing numeric fields default to 0 and is_open defaults to false.
					Logger2.logI("shareBean.ad_url = " + jsonObject);
					ShareIdBean shareIdBean = new ShareIdBean();
					shareIdBean.count = jsonObject.optLong("count", 0);
					shareIdBean.days_des = jsonObject.optLong("days_des", 0);
					shareIdBean.days_src = jsonObject.optLong("days_src", 0);
					shareIdBean.code = jsonObject.optString("code");
					shareIdBean.is_open = jsonObject.optBoolean("is_open",
							false);
					shareIdBean.ad_url = jsonObject.optString("ad_url");
					shareIdBean.ad_vnet_url = jsonObject
							.optString("ad_vnet_url", "");

					// Hands the bean to the handler instead of touching views inside the callback.
					Message msg = handler.obtainMessage();
					msg.obj = shareIdBean;
					msg.what = 14;
					handler.sendMessage(msg);
				}

				// Failures are ignored, so no retry is made from here.
				@Override
				public void onFail(VolleyError volleyError, String result,
						int code) {
				}
			});

	private void getBroadcastManager() {
		if (shareBean != null) {
			shareIdText.setText(shareBean.code);
			// The time text uses the days_src duration, which CommonUtils turns into a day count.
			shareTimeText
					.setText(getString(R.string.share_info, CommonUtils
							.getDayMountByMills(shareBean.days_src,
									ShareIDActivity.this)));
			Logger2.logI("shareBean.ad_vnet_url = " + shareBean.ad_vnet_url);
			// The image loads asynchronously; on an error the image view is left as it was.
			UserApi.getImage(shareBean.ad_vnet_url,
					new Response.Listener<Bitmap>() {

						@Override
						public void onResponse(Bitmap arg0) {
							Logger2.logI("shareBean.ad_vnet_url = " + arg0);
							shareImage.setImageBitmap(arg0);
							Logger2.logI("shareBean.ad_vnet_url getWidth= "
									+ arg0.getWidth());
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {

						}

					});
			shareDetailText.setText(getString(R.string.share_info2, CommonUtils
					.getDayMountByMills(shareBean.days_src,
							ShareIDActivity.this)));
			// Compares the server's count with the share size saved in AppPrefs to choose the red
			// dot value.
			if (shareBean.count != AppPrefs.getInstance().getShareSize())
				rightTitleText
						.setRedDotVisibility(1);
			else
				rightTitleText.setRedDotVisibility(View.VISIBLE);
		} else {
			// No share info yet: request it from the server, at most five times
			if (retryCount < 5) {

				retryCount++;
				UserApi.getShareUser(shareCallback);
			}
		}
	}

	@Override
	protected boolean shouldRegisterReceiver() {
		return false;
	}

	@Override
	protected void setupReceiverFilter(IntentFilter intentFilter) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_friend:
			if (shareBean == null)
				return;
			// The invite text fills share_info_con with the code, the days_des day count and the
			// website URL from AppPrefs; the title string is passed as it stands.
			CommonUtils.shareContentNoUs(ShareIDActivity.this, "金钥匙邀请码", String
					.format(
							getString(R.string.share_info_con),
							shareBean.code,
							CommonUtils.getDayMountByMills(shareBean.days_des,
									ShareIDActivity.this), AppPrefs
									.getInstance().getWebUrl()));
			break;
		case R.id.share_lin:
			if (shareBean == null)
				return;
			String shareContent = String.format(
					getString(R.string.share_info_con), shareBean.code,
					CommonUtils.getDayMountByMills(shareBean.days_des,
							ShareIDActivity.this), AppPrefs.getInstance()
							.getWebUrl());
			// Copies the same text that share_friend sends, then confirms with a toast.
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setPrimaryClip(ClipData.newPlainText("text", shareContent));
			Toast.makeText(ShareIDActivity.this, R.string.share_toast,
					Toast.LENGTH_SHORT).show();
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
