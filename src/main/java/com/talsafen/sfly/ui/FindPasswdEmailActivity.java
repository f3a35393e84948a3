/*
 * Runs password recovery by email. The user types an address and confirm sends it through
 * UserApi.findPasswordByEmail. The outcome returns to this activity's ResultCallback methods
 * through an AuthJsonListener, and both callbacks turn it into a message for resultHandler. That
 * handler either opens FindPwdSuccessActivity with the address or shows the error in a dialog. The
 * email field is shared state: onClick stores it and the handler forwards it.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.AuthJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.dialog.NetErrorDialog;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.Logger2;

import org.json.JSONObject;

public class FindPasswdEmailActivity extends BaseActivity implements View.OnClickListener,ResultCallback<JSONObject> {

    private EditText emailEditText;
    private Button   confirmButton;
    private NetErrorDialog messageDialog;
    /**
     * Holds the address that was actually submitted, so the success branch forwards that value
     * even if the text box changes while the request is pending.
     */
    private String    email;

    @Override
    protected boolean isReceiverEnabled() {
        return false;
    }

    @Override
    protected void setupFilter(IntentFilter filter) {

    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void initViews() {
        emailEditText = (EditText) findViewById(R.id.find_passwd_email);
        confirmButton = (Button) findViewById(R.id.find_passwd_confirm_btn);
        confirmButton.setOnClickListener(this);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs after every edit: any text, even a single space, enables confirm, and
                // clearing the field disables it.
                if (emailEditText.getText().toString().length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Applies the same rule once at setup, because the watcher only reacts to later edits; a
        // field that already holds text starts with confirm enabled.
        if (emailEditText.getText().toString().length() > 0) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_passwd_email;
    }

    @Override
    public String showTitleName() {
        return getResources().getString(R.string.find_password_by_mail);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_passwd_confirm_btn:
                email = emailEditText.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(this, R.string.notEmptyEmail, Toast.LENGTH_SHORT).show();
                    return;
                }
                UserApi.findPasswordByEmail(email, requestCallback);
                // Disabled once the request is sent so it cannot be fired twice; both branches of
                // resultHandler enable it again.
                confirmButton.setEnabled(false);
                break;
        }
    }

    @Override
    public void onSuccess(JSONObject object, int what) {
        Log.d(activityName, "onSuccess , result = " + object.toString() + ", code = " + what);
        // A non-null JSON reply counts as success (message 0). A null reply takes the error path
        // as message 1 with no text attached, so the dialog gets a null message.
        if (object != null ){
            resultHandler.sendEmptyMessage(0);
        } else {
            resultHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onFail(VolleyError volleyError, String s, int i) {
        // The error text s travels in obj and is read back as the dialog message in case 1.
        Message msg = resultHandler.obtainMessage(1);
        msg.obj = s;
        resultHandler.sendMessage(msg);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity. Routing both callbacks through it runs the dialog, toast and
     * navigation on that looper. The codes 0 and 1 are shared with onSuccess and onFail.
     */
    private Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Intent intent = new Intent(FindPasswdEmailActivity.this,FindPwdSuccessActivity.class);
                    // The key "key_regist_email" must match the one FindPwdSuccessActivity reads
                    // in initData, or the next screen receives a null address.
                    intent.putExtra("key_regist_email", email);
                    startActivity(intent);
                    Toast.makeText(FindPasswdEmailActivity.this, R.string.callBackPasswordSuccess, Toast.LENGTH_LONG).show();
                    finish();
                    confirmButton.setEnabled(true);
                    break;
                case 1:
                    String error = (String)msg.obj;
                    Logger2.logI("findpassword ret = " + error);
                    // Created on the first error and reused afterwards; later errors only replace
                    // its message.
                    if(messageDialog == null)
                        messageDialog = new NetErrorDialog(FindPasswdEmailActivity.this, R.style.MyDialog);
                    messageDialog.setMessage(null, error);
                    messageDialog.show();
                    confirmButton.setEnabled(true);
                    break;
            }
        }
    };
    /**
     * Wraps this activity as the ResultCallback, so request results arrive in onSuccess and onFail
     * above.
     */
    AuthJsonListener requestCallback = new AuthJsonListener(this);
}
