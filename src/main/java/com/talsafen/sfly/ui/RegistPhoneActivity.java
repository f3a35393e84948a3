/*
 * Second step of phone sign-up and of password recovery by phone: the user enters the SMS code and
 * a password, and the screen submits them through UserHandler. The mode, phone number and area
 * code come from intent extras read in showTitleName. It is the only place that sets phone, so
 * initData and onClick depend on it having run first. The network callbacks never touch the views.
 * They post message codes to the shared handler, which shows results, opens MainActivityNEW on
 * success and drives the resend countdown on the code button.
 */
package com.talsafen.sfly.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.PlainJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.callback.UserRegisterListener;
import com.talsafen.sfly.data.bean.UserRegisterToCBean;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.manager.UserHandler;
import com.talsafen.sfly.utils.DialogHelper;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.utils.NetworkUtils;
import com.talsafen.sfly.widget.MyImageButton;

import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegistPhoneActivity extends BaseActivity implements View.OnClickListener {

    private TextView phoneNumText;
    private TextView nextButton;
    private EditText smsCodeInput;
    private EditText passwordInput;
    private Button getVerifyCodeButton;
    private MyImageButton showPasswordButton;
    private String location = "";
    /**
     * The default is overwritten in showTitleName, where a missing extra yields false, so a screen
     * opened without the extra works in registration mode.
     */
    private boolean isFindPassword = true;
    public String phone;
    private boolean isPasswordVisible = false;


    /**
     * Seconds left before a new code can be requested. Message 0x05 counts it down, and it is
     * reset to 60 when the lockout starts or runs out.
     */
    private int countdownSeconds = 60;

    @Override
    public String showTitleName() {
        // This mode flag picks the server calls, title, hint and button texts used throughout the
        // screen.
        isFindPassword = getIntent().getBooleanExtra("key_find_password_by_phone", false);
        phone = getIntent().getStringExtra("user_key_phone");
        // The area code is passed along with the phone number in every request made from this
        // screen.
        location = getIntent().getStringExtra("key_find_password_by_location");
        return isFindPassword ? getString(R.string.find_password_by_phone) : getString(R.string.regist);
    }

    @Override
    protected void setupFilter(IntentFilter intentFilter) {

    }

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void initViews() {
        phoneNumText = (TextView) findViewById(R.id.phone_num);
        nextButton = (TextView) findViewById(R.id.next_button);
        smsCodeInput = (EditText) findViewById(R.id.sms_num);
        nextButton.setOnClickListener(this);
        phoneNumText.setText(getString(R.string.send_sms, phone));
        passwordInput = (EditText) findViewById(R.id.password_hint);
        getVerifyCodeButton = (Button) findViewById(R.id.get_verify_num);
        getVerifyCodeButton.setOnClickListener(this);
        showPasswordButton = (MyImageButton) findViewById(R.id.login_pwd_show);
        showPasswordButton.setOnClickListener(this);
    }

    @Override
    protected boolean isReceiverEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist_phone;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void initData(Bundle arg0) {
        // Without a phone number there is nothing to verify, so the screen closes.
        if(TextUtils.isEmpty(phone)) {
            finish();
        }
        phoneNumText.setText(getString(R.string.send_sms, phone));
        // In recovery mode the password field asks for a new password and the submit button is
        // labeled as a confirmation.
        if (isFindPassword) {
            nextButton.setText(getString(R.string.find_password_by_phone));
            passwordInput.setHint(getString(R.string.setting_new_pwd));
            nextButton.setText(getString(R.string.confirm));
        }
        // Both inputs re-check the submit button on each change, so it is enabled only while
        // neither field is empty.
        smsCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // This initial check makes the button start disabled, because both fields begin empty.
        updateNextButton();
        // The extra code field is sent only by the registration request, so recovery mode hides
        // it.
        EditText verifyCodeInput = (EditText) findViewById(R.id.register_verify_code);
        if (isFindPassword) {
            verifyCodeInput.setVisibility(View.GONE);
        }
        // The previous screen has already sent a code, so the resend button starts its 60-second
        // lockout at once.
        handler.sendEmptyMessage(0x03);
    }

    /**
     * For example, code "1234" with an empty password leaves the button disabled, and typing one
     * password character enables it.
     */
    private void updateNextButton() {
        String sms = smsCodeInput.getText().toString();
        String pwd = passwordInput.getText().toString();
        if (TextUtils.isEmpty(sms) || TextUtils.isEmpty(pwd)) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                String code = smsCodeInput.getText().toString();
                String passwd = passwordInput.getText().toString();
                // The extra code field is read in both modes but passed only to registPhone.
                EditText verifyCodeInput = (EditText) findViewById(R.id.register_verify_code);
                String voiceCodeString = verifyCodeInput.getText().toString();
                // 网络检测
                if (!NetworkUtils.isNetworkConnected()) {
                    Toast.makeText(this, R.string.notNetwork, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // The progress dialog is dismissed in onFail, and in onSuccess before the screen
                // finishes.
                DialogHelper.getInstance().showDialog(this);
                Logger2.logD("UserHandler getUserStatus token run mIsFindPassword " + isFindPassword + "  location " + location);
                // Recovery sets a new password for the phone account, while registration also
                // sends the extra code field. Both share registerCallback, so either success
                // stores the returned token and moves on.
                if (isFindPassword) {
                    new UserHandler().registPasswordByPhone(phone, location, code, passwd,
                            LoginState.getInstance().getUUID(), registerCallback);
                } else {
                    new UserHandler().registPhone(phone, location, code, passwd, LoginState.getInstance().getUUID(), voiceCodeString, registerCallback);
                }
                break;
            case R.id.get_verify_num:
                // A new code is requested here. On success verifyCodeCallback posts 0x03, which
                // restarts the lockout and the countdown from 60.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.notNullPhoneNumber, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (!NetworkUtils.isNetworkConnected()) {
                    Toast.makeText(this, R.string.notNetwork, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                DialogHelper.getInstance().showDialog(this);
                if (isFindPassword) {
                    UserApi.getVerifyCodeFind(phone, location, verifyCodeCallback);
                } else {
                    UserApi.getVerifyCodeRegist(phone, location, verifyCodeCallback);
                }
                break;
            case R.id.login_pwd_show:
                // The flag is flipped and passed, together with the password field, to
                // MyImageButton.setState, which applies the new visibility state.
                isPasswordVisible = !isPasswordVisible;
                showPasswordButton.setState(isPasswordVisible, passwordInput);
                break;
        }
    }

    /**
     * Main-thread dispatcher for every UI change caused by the network callbacks and the
     * countdown. The codes are 0x01 for success, 0x02 for error text in obj, 0x03 to start the
     * lockout, 0x04 for the unlock delayed by 60 s, and 0x05 for the one-second countdown tick.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x01:
                    if (isFindPassword) {
                        Toast.makeText(RegistPhoneActivity.this, R.string.callBackPasswordSuccess, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(RegistPhoneActivity.this, R.string.registerSuccess, Toast.LENGTH_LONG).show();

                    }
                    // 跳转到主界面
                    startActivity(new Intent(RegistPhoneActivity.this, MainActivityNEW.class));
                    // Finishing removes this step from the back stack, so Back from the main
                    // screen does not return to the code form.
                    finish();
                    break;
                case 0x02:
                    String error = (String) msg.obj;
                    Toast.makeText(RegistPhoneActivity.this, error, Toast.LENGTH_SHORT).show();
                    break;
                case 0x03:
                    getVerifyCodeButton.setEnabled(false);
                    // 1分钟之内不能再发
                    handler.sendEmptyMessageDelayed(0x04, 60 * 1000);
                    // The count is reset before the first tick, so a restarted lockout counts from
                    // 60 again. Separately, 0x04 re-enables the button after 60 s.
                    countdownSeconds = 60;
                    handler.sendEmptyMessage(0x05);
                    Toast.makeText(RegistPhoneActivity.this,
                            R.string.VerificationCodeSentToPhone, Toast.LENGTH_LONG)
                            .show();
                    break;
                case 0x04:
                    getVerifyCodeButton.setText(getString(R.string.GetVerificationCode));
                    getVerifyCodeButton.setEnabled(true);
                    break;
                // Trace: after a reset to 60 the first tick shows (59), and each later tick comes
                // one second on. The tick that brings the value to 0 resets it to 60, restores the
                // label and enables the button.
                case 0x05:
                    countdownSeconds--;
                    if (countdownSeconds > 0) {
                        handler.sendEmptyMessageDelayed(0x05, 1000);
                        getVerifyCodeButton.setText("(" + countdownSeconds + ")" + getString(R.string.time_seconds));
                        getVerifyCodeButton.setEnabled(false);
                    } else {
                        countdownSeconds = 60;
                        getVerifyCodeButton.setText(getString(R.string.GetVerificationCode));
                        getVerifyCodeButton.setEnabled(true);
                    }
                    break;
            }
        }
    };

    /**
     * This handles the result of a resend request. Only a non-null body with status 10002 restarts
     * the lockout; any other success just closes the dialog with no message.
     */
    PlainJsonListener verifyCodeCallback = new PlainJsonListener(
            new ResultCallback<JSONObject>() {

                @Override
                public void onSuccess(JSONObject jsonObject, int status) {
                    DialogHelper.getInstance().dismissDialog();
                    if (jsonObject != null && status == 10002) { // 验证成功
                        handler.sendEmptyMessage(0x03);
                    }
                }

                @Override
                public void onFail(VolleyError err, String msg, int code) {
                    DialogHelper.getInstance().dismissDialog();
                    // The failure text travels in message.obj to case 0x02, which shows it as a
                    // toast.
                    Message message = handler.obtainMessage(0x02);
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            });

    UserRegisterListener registerCallback = new UserRegisterListener(
            new ResultCallback<UserRegisterToCBean>() {

                @Override
                public void onSuccess(UserRegisterToCBean data, int status) {
                    // The returned token and the phone number, as the user name, are stored in
                    // LoginState before the success message moves the user on.
                    String token = data.token;
                    LoginState.getInstance().setToken(token);
                    LoginState.getInstance().setUserName(phone);
                    DialogHelper.getInstance().dismissDialog();
                    handler.sendEmptyMessage(0x01);
                }

                @Override
                public void onFail(VolleyError err, String msg, int code) {
                    DialogHelper.getInstance().dismissDialog();
                    Message message = handler.obtainMessage(0x02);
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            });
}
