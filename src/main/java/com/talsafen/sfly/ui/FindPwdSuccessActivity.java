/*
 * Confirms that a recovery mail was sent and lets the user request it again after a countdown.
 * initData reads the address from the previous screen, shows it and starts countdownHandler. On
 * that handler, message 0 arms a 60-second countdown, message 3 is the one-second tick that
 * re-posts itself, and message 1 shows an error toast. Tapping the resend area opens a progress
 * dialog and repeats the request; its callback sends 0 on success or 1 on failure.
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
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.DialogHelper;

import org.json.JSONObject;

/**
 * 找回密码成功页面
 */
public class FindPwdSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView     emailTextView;
    private RelativeLayout resendLayout;
    private TextView     resendTimeView;
    private String       email;

    /**
     * Seconds left before resend is allowed; reset to 60 both when a countdown starts and when one
     * ends.
     */
    int         countdownSeconds = 60;


    @Override
    protected boolean isReceiverEnabled() {
        return false;
    }

    @Override
    protected void setupFilter(IntentFilter filter) {

    }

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
        Intent intent = new Intent(FindPwdSuccessActivity.this,LoginActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void initViews() {
        emailTextView = (TextView) findViewById(R.id.register_success_email_tv);
        resendLayout = (RelativeLayout) findViewById(R.id.re_send_mail);
        resendTimeView = (TextView) findViewById(R.id.resend_time);

        resendLayout.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The key matches the extra FindPasswdEmailActivity puts. The address is inserted into a
        // string resource parsed as HTML, and emailTextView must already be bound by initViews.
        email = getIntent().getStringExtra("key_regist_email");
        Spanned emailText = Html.fromHtml(getString(R.string.register_success_email,email));
        emailTextView.setText(emailText);
        // Starts the first countdown at once, so resend is locked as soon as the screen opens.
        countdownHandler.sendEmptyMessage(0);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mail_find_pwd_success;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_send_mail:
                DialogHelper.getInstance().showDialog(this);
                // Repeats the request with the stored address; the progress dialog opened above is
                // closed by whichever message reaches countdownHandler next.
                UserApi.findPasswordByEmail(email, resendCallback);

                break;
        }
    }

    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, including each tick, so any resend result closes the
            // progress dialog.
            DialogHelper.getInstance().dismissDialog();
            switch (msg.what) {
                case 0:
                    resendLayout.setEnabled(false);
                    countdownSeconds = 60;
                    resendTimeView.setVisibility(View.VISIBLE);
                    // Sends the first tick at once; because the tick decrements first, a counter
                    // of 60 shows 59 straight away.
                    countdownHandler.sendEmptyMessage(3);
                    DialogHelper.getInstance().dismissDialog();
                    break;
                case 1:
                    String error = (String) msg.obj;
                    Toast.makeText(FindPwdSuccessActivity.this, error, Toast.LENGTH_LONG).show();
                    DialogHelper.getInstance().dismissDialog();
                    break;
                case 3:
                    // Example: 60 shows 59, then a tick every 1000 ms counts down to 1. The tick
                    // that reaches 0 resets to 60, hides the label and enables resend without
                    // re-posting, which ends the chain. Only one chain runs at a time, because
                    // resend is only clickable after a chain has ended.
                    countdownSeconds--;
                    if (countdownSeconds > 0) {
                        countdownHandler.sendEmptyMessageDelayed(3, 1000);
                        resendTimeView.setText(countdownSeconds + getString(R.string.time_seconds));
                        resendTimeView.setVisibility(View.VISIBLE);
                        resendLayout.setEnabled(false);
                    } else {
                        countdownSeconds = 60;
                        resendTimeView.setVisibility(View.GONE);
                        resendLayout.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    AuthJsonListener resendCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject result, int code) {
            // A null result is treated as failure and sent as message 1 with no error text.
            if (result != null) {
                countdownHandler.sendEmptyMessage(0);
            } else {
                countdownHandler.sendEmptyMessage(1);
            }

        }

        @Override
        public void onFail(VolleyError error, String message, int code) {
            Message msg = countdownHandler.obtainMessage(1);
            msg.obj = message;
            countdownHandler.sendMessage(msg);
        }
    });
}
