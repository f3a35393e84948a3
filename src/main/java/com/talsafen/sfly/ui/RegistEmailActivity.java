/*
 * Registers an account with an email address and password. Two TextWatchers keep the register
 * button enabled only while both fields hold text, and keep the clear button visible only while
 * the email field does. Pressing register checks that the email is not empty and is well formed
 * and that the password is not empty, then shows a progress dialog and calls UserApi.registEmail
 * with registerCallback. That callback is built with this activity as its result callback, and
 * onSuccess/onFail forward the result to the handler. Message 0 passes the email and password
 * captured at click time to RegistSuccessActivity.
 */
package com.talsafen.sfly.ui;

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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.AuthJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.DialogHelper;
import com.talsafen.sfly.utils.HttpClient;
import com.talsafen.sfly.widget.MyImageButton;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistEmailActivity extends BaseActivity implements View.OnClickListener, ResultCallback<JSONObject> {


    private Button registerButton;
    private ImageButton clearEmailButton;
    private TextView phoneLinkText;
    private EditText emailInput;
    private EditText passwordInput;
    private MyImageButton passwordShowButton;

    /**
     * Captured when register is pressed and read later by message 0, so edits made during the
     * request do not change what is passed on.
     */
    private String email;
    private String password;
    /**
     * Starts true because the password field is first set to show its text through
     * HideReturnsTransformationMethod; each tap flips it.
     */
    private boolean passwordVisible = true;

    @Override
    public String showTitleName() {
        return getResources().getString(R.string.register_email);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist_email;
    }

    @Override
    protected void setupFilter(IntentFilter intentFilter) {
    }

    @Override
    protected boolean isReceiverEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        clearEmailButton = (ImageButton) findViewById(R.id.register_email_delete);
        clearEmailButton.setOnClickListener(this);
        passwordShowButton = (MyImageButton) findViewById(R.id.user_register_email_pwd_show);
        passwordShowButton.setOnClickListener(this);

        emailInput = (EditText) findViewById(R.id.user_register_email);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checks on each edit so the button follows both fields, and the clear button
                // follows the email.
                updateRegisterButton();
                clearEmailButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordInput = (EditText) findViewById(R.id.user_register_email_pwd);
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegisterButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        registerButton = (Button) findViewById(R.id.register_btn_email);
        registerButton.setOnClickListener(this);
        phoneLinkText = (TextView) findViewById(R.id.txt_register_by_phone);
        phoneLinkText.setOnClickListener(this);
        // Both fields are empty at this point, so the button starts disabled until input or a
        // prefilled email arrives.
        updateRegisterButton();
    }

    /**
     * Enables the register button only when both fields are non-empty.
     * Whitespace-only input counts as non-empty.
     */
    private void updateRegisterButton() {
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (email.length() > 0 && password.length() > 0) {
            registerButton.setEnabled(true);
        } else {
            registerButton.setEnabled(false);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String email = intent.getStringExtra("email");
        // Only a non-null, non-empty extra is copied; setText fires the email TextWatcher, so the
        // clear button appears and the button state is checked again.
        if (null != email && !"".equals(email)) {
            emailInput.setText(email);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_email_delete:
                emailInput.setText("");
                clearEmailButton.setVisibility(View.GONE);
                break;
            case R.id.txt_register_by_phone:
                // Unlike the phone screen, the next screen is started before finish().
                Intent registerIntent = new Intent(this, RegistPhoneSendSMSActivity.class);
                startActivity(registerIntent);
                finish();
                break;
            case R.id.register_btn_email:
                email = emailInput.getText().toString();
                password = passwordInput.getText().toString();

                // The checks run in order (empty email, email format, empty password), and the
                // first failure shows a toast and returns without sending anything.
                if(TextUtils.isEmpty(email)) {
                    Toast.makeText(this, R.string.notEmptyEmail, Toast.LENGTH_LONG).show();
                    return;
                }
                if(!CommonUtils.checkEmail(email)) {
                    Toast.makeText(this, R.string.notCorrectEmail, Toast.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(password)) {
                    Toast.makeText(this, R.string.notEmptyPassword, Toast.LENGTH_LONG).show();
                    return;
                }
                String uuid = LoginState.getInstance().getUUID();
                DialogHelper.getInstance().showDialog(this);
                UserApi.registEmail(email, password, uuid, registerCallback);
                break;
            case R.id.user_register_email_pwd_show:
                passwordVisible = !passwordVisible;
                passwordShowButton.setState(passwordVisible, passwordInput);
                break;
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed before the switch, so every message closes it, whatever its
            // code.
            DialogHelper.getInstance().dismissDialog();
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent(RegistEmailActivity.this, RegistSuccessActivity.class);
                    // Both credentials go to the next screen as intent extras under these keys.
                    intent.putExtra("key_regist_email", email);
                    intent.putExtra("key_regist_pwd", password);
                    startActivity(intent);
                    Toast.makeText(RegistEmailActivity.this, R.string.registerSuccess, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 1:
                    // When onSuccess sends message 1 for a null response, no object is attached
                    // and errorInfo is null.
                    String errorInfo = (String) msg.obj;
                    Toast.makeText(RegistEmailActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Parses the body as JSON. On HTTP 200 it stores the token field in ApiConstants.authToken and
     * closes the screen; otherwise it maps the ret field through ApiConstants.getErrorMsg. A body
     * that is not JSON, or a missing token or ret field, raises JSONException and shows the format
     * toast.
     */
    private HttpClient.ResponseCallback requestCallback = new HttpClient.ResponseCallback() {
        @Override
        public void callBack(int statusCode, String result) {
            try {
                JSONObject jsonRes = new JSONObject(result);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    ApiConstants.authToken = jsonRes.getString("token");
                    Toast.makeText(getApplicationContext(), "ok, login.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    int ret = jsonRes.getInt("ret");
                    String err = ApiConstants.getErrorMsg(ret);
                    Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "data format error, is not json", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Registration results arrive at this activity's onSuccess/onFail.
     */
    AuthJsonListener registerCallback = new AuthJsonListener(this);

    @Override
    public void onSuccess(JSONObject jSONObject, int requestCode) {
        // A null response is treated as a failure and posted as message 1.
        if (jSONObject != null) {
            handler.sendEmptyMessage(0);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onFail(VolleyError volleyError, String errorMessage, int requestCode) {
        Message msg = handler.obtainMessage(1);
        msg.obj = errorMessage;
        handler.sendMessage(msg);
    }

}
