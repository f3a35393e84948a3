/*
 * Confirmation shown after an email sign-up. It tells the user where the activation mail went, and
 * tapping the address opens a mail app. It also offers a resend that re-submits the registration
 * with the email and password received as extras. Resends are throttled by a 60-second countdown
 * run through the handler, and the right title button moves on to LoginActivity.
 */
package com.talsafen.sfly.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.AuthJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.DialogHelper;

import org.json.JSONObject;

public class RegistSuccessActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Kept from the intent because a resend repeats the full registration request.
	 */
	private String email;
	private TextView emailText;
	private String password;
	private RelativeLayout resendLayout;// 重发按钮布局
	private TextView resendTimeText;// 重发时间

	@Override
	public String showTitleName() {
		return getResources().getString(R.string.register_email);
	}

	@Override
	public String showRightTitleName() {
		return getResources().getString(R.string.confirm);
	}

	@Override
	public void OnRightTitleClick() {
		startActivity(new Intent(RegistSuccessActivity.this,
				LoginActivity.class));
		finish();
	}

	@Override
	protected void initViews() {
		emailText = (TextView) findViewById(R.id.register_success_email_tv);
		resendLayout = (RelativeLayout) findViewById(R.id.re_send_mail);
		resendTimeText = (TextView) findViewById(R.id.resend_time);
		resendLayout.setOnClickListener(this);
	}

	@Override
	protected boolean isReceiverEnabled() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_regist_success;
	}

	@Override
	protected void setupFilter(IntentFilter intentFilter) {

	}

	@Override
	protected void initData(Bundle arg0) {
		email = getIntent().getStringExtra("key_regist_email");
		password = getIntent().getStringExtra("key_regist_pwd");
		// The address is formatted into an HTML resource string, so the text can carry markup.
		Spanned msg = Html.fromHtml(getString(R.string.register_success_email,
				email));
		emailText.setText(msg);
		emailText.setOnClickListener(this);
		// The previous screen has just sent the mail, so the resend wait starts straight away.
		handler.sendEmptyMessage(0x03);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_success_email_tv:
			// Opening the mail app is delegated to CommonUtils.jumpEmail1.
			CommonUtils.jumpEmail1(this);
			break;
		case R.id.re_send_mail:
			DialogHelper.getInstance().showDialog(RegistSuccessActivity.this);
			UserApi.registEmail(email, password,
					LoginState.getInstance().getUUID(), emailCallback);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pending countdown ticks are dropped so that no message touches the views after the
		// screen is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Seconds left before a resend is allowed. It is reset to 60 when a resend succeeds or the
	 * countdown ends.
	 */
	int countdownSeconds = 60;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message closes the progress dialog, which covers both callback outcomes.
			DialogHelper.getInstance().dismissDialog();
			switch (msg.what) {
			// A successful resend resets the count to 60 and starts ticking, so the first tick
			// shows 59.
			case 0:
				resendLayout.setEnabled(false);
				countdownSeconds = 60;
				resendTimeText.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0x03);
				DialogHelper.getInstance().dismissDialog();
				break;
			// The error text arrives in obj. A success with a null body sends this code with no
			// text.
			case 1:
				String error = (String) msg.obj;
				Toast.makeText(RegistSuccessActivity.this, error,
						Toast.LENGTH_LONG).show();
				DialogHelper.getInstance().dismissDialog();
				break;
			case 0x03:
				countdownSeconds--;
				// The count ticks every second while positive. Reaching 0 hides the timer and
				// re-enables the resend link.
				if (countdownSeconds > 0) {
					handler.sendEmptyMessageDelayed(0x03, 1000);
					resendTimeText.setText(countdownSeconds
							+ getString(R.string.time_seconds));
					resendTimeText.setVisibility(View.VISIBLE);
					resendLayout.setEnabled(false);
				} else {
					countdownSeconds = 60;
					resendTimeText.setVisibility(View.GONE);
					resendLayout.setEnabled(true);
				}
				break;
			}
		}
	};

	AuthJsonListener emailCallback = new AuthJsonListener(
			new ResultCallback<JSONObject>() {

				@Override
				public void onSuccess(JSONObject jsonObject, int stateCde) {
					// A null body counts as a failure.
					if (jsonObject != null) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void onFail(VolleyError err, String msg, int code) {
					Message message = handler.obtainMessage(1);
					message.obj = msg;
					handler.sendMessage(message);
				}
			});
}
