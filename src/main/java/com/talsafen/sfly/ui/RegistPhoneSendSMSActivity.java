/*
 * First step of phone sign-up and of phone password recovery: the user picks a country or region,
 * enters a number, and the screen asks the server to send an SMS code. The area code starts as +86
 * and is replaced by the result of AddressSelectionActivity. When the code request succeeds,
 * RegistPhoneActivity is opened with the mode flag, number and area code as extras, and this
 * screen finishes; on failure the server message is shown. A link switches to the matching email
 * flow.
 */
package com.talsafen.sfly.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.PlainJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.DialogHelper;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.utils.NetworkUtils;
import com.util.selecterlibrary.bean.CityBean;

import org.json.JSONObject;

public class RegistPhoneSendSMSActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent with the number in the code request and forwarded to the next screen. Only
     * onActivityResult changes it.
     */
    private String areaCode = "+86";// 国家地区码
    /**
     * Display name for the area. initViews replaces it with the localized region string.
     */
    private String areaName = "中国";
    private TextView addressCodeText;
    private TextView addressNameText;
    private EditText phoneInput;
    private View nextButton;
    private LinearLayout addressSelectLayout;
    /**
     * initViews reads this to relabel the email link, so it relies on showTitleName having set it
     * first.
     */
    private boolean isFindPassword = false;
    private TextView switchToMailButton;
    /**
     * Captured from the input on submit and sent as the user_key_phone extra after a successful
     * code request.
     */
    public String phone = "";

    @Override
    public String showTitleName() {
        isFindPassword = getIntent().getBooleanExtra("key_find_password_by_phone", false);
        // 注册界面与通过手机取回密码界面合二为一
        return isFindPassword ? getString(R.string.find_password_by_phone) : getString(R.string.regist);
    }

    @Override
    protected void setupFilter(IntentFilter intentFilter) {

    }

    @Override
    protected void initViews() {
        addressSelectLayout = (LinearLayout) findViewById(R.id.select_address);
        addressNameText = (TextView) findViewById(R.id.select_address_name);
        addressCodeText = (TextView) findViewById(R.id.select_address_text);
        nextButton = findViewById(R.id.next_button);
        phoneInput = (EditText) findViewById(R.id.login_user_pwd);
        switchToMailButton = (TextView) findViewById(R.id.regist_to_mail);
        addressSelectLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        switchToMailButton.setOnClickListener(this);
        addressCodeText.setText(areaCode);
        areaName = getResources().getText(R.string.china_region).toString();
        addressNameText.setText(areaName);
        if (isFindPassword) {
            switchToMailButton.setText(getString(R.string.find_password_by_mail));
        }
    }

    @Override
    protected boolean isReceiverEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist_phone_send_sms;
    }

    @Override
    protected void initData(Bundle arg0) {
        // The submit button is enabled only while the number field is non-empty.
        phoneInput.addTextChangedListener(new TextWatcher() {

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
        updateNextButton();
    }

    private void updateNextButton() {
        String sms = phoneInput.getText().toString();
        if (TextUtils.isEmpty(sms)) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_address:
                Logger2.logI("go  AddressSelectionActivity");
                Intent intent = new Intent(this, AddressSelectionActivity.class);
                // onActivityResult matches request code 10001 to read the chosen city.
                startActivityForResult(intent,
                        10001);
                break;
            case R.id.next_button:
                // Stored in the field because the success callback later forwards this exact value
                // to the next screen.
                phone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.notNullPhoneNumber, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!NetworkUtils.isNetworkConnected()) {
                    Toast.makeText(this, R.string.notNetwork, Toast.LENGTH_SHORT).show();
                    return;
                }
                DialogHelper.getInstance().showDialog(this);
                Logger2.logD("UserHandler getUserStatus token run mIsFindPassword " + isFindPassword);
                // Both modes share the same callback; only the server call differs.
                if (isFindPassword) {
                    UserApi.getVerifyCodeFind(phone, areaCode, verifyCodeCallback);
                } else {
                    UserApi.getVerifyCodeRegist(phone, areaCode, verifyCodeCallback);
                }
                break;
            case R.id.regist_to_mail:
                // Recovery by mail keeps this screen on the back stack, while registration by mail
                // replaces it.
                if (isFindPassword) {
                    startActivity(new Intent(this, FindPasswdEmailActivity.class));
                } else {
                    startActivity(new Intent(this, RegistEmailActivity.class));
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10001:
                // A cancelled selection leaves the current area unchanged.
                if (Activity.RESULT_OK == resultCode) {
                    Bundle b = data.getExtras();
                    // The CityBean under the key city supplies both the dial code and the display
                    // name.
                    CityBean cityBean = (CityBean) b.getSerializable(
                            "city");
                    areaCode = cityBean.getAreaCode();
                    addressCodeText.setText(areaCode);
                    areaName = cityBean.getCity();
                    addressNameText.setText(areaName);
                }

                break;
            default:
                break;
        }
    }

    /**
     * No messages are handled here. Runnables posted to it run on the main thread that created the
     * activity, so the callbacks can start activities and show toasts.
     */
    private Handler handler = new Handler() {
    };

    PlainJsonListener verifyCodeCallback = new PlainJsonListener(
            new ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject, int status) {
                    DialogHelper.getInstance().dismissDialog();
                    // Only a non-null body with status 10002 moves on to the code form; any other
                    // success only closes the dialog.
                    if (jsonObject != null && status == 10002) { // 验证成功
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(RegistPhoneSendSMSActivity.this, RegistPhoneActivity.class);
                                // These three extras are exactly the ones RegistPhoneActivity
                                // reads in showTitleName.
                                intent.putExtra("key_find_password_by_phone", isFindPassword);
                                intent.putExtra("user_key_phone", phone);
                                intent.putExtra("key_find_password_by_location", areaCode);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                }

                @Override
                public void onFail(VolleyError err, final String msg, int code) {
                    DialogHelper.getInstance().dismissDialog();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RegistPhoneSendSMSActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
}
