/*
 * Password change form. A save tap checks that the current and new fields are filled, trims all
 * three values, requires the new and confirm values to match and the new one to differ from the
 * current, then sends the trimmed pair through UserApi.updatePassword with modifyCallback. The
 * result reaches onSuccess or onFail, which post to handler: code 0 shows a success toast and
 * finishes, and code 1 shows a fixed failure toast. The save button stays disabled while the
 * request is pending.
 */
package com.talsafen.sfly.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.AuthJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.manager.UserApi;

import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivityWhite implements
        View.OnClickListener, ResultCallback<JSONObject> {
    /**
     * Moves the outcome of the network callbacks onto the thread that created the activity. Only
     * codes 0 and 1 are acted on, and both re-enable save.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(ModifyPwdActivity.this,
                            R.string.successModify, Toast.LENGTH_SHORT).show();
                    saveButton.setEnabled(true);
                    finish();
                    break;
                case 1:
				Toast.makeText(ModifyPwdActivity.this, R.string.failModify,
                        Toast.LENGTH_SHORT).show();
                    saveButton.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public String showTitleName() {
        return getResources().getString(R.string.person_info_modify_pwd);
    }

    private EditText curPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private Button saveButton;

    @Override
    protected boolean shouldRegisterReceiver() {
        return false;
    }

    @Override
    protected void initView() {
        curPwdInput = (EditText) findViewById(R.id.user_cur_pwd);
        newPwdInput = (EditText) findViewById(R.id.user_new_pwd);
        confirmPwdInput = (EditText) findViewById(R.id.user_comfirm_pwd);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void setupReceiverFilter(IntentFilter filter) {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_modify_pwd;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                String currentPassword = curPwdInput.getText().toString();
                String newpwdString = newPwdInput.getText().toString();
                String confirmpwdString = confirmPwdInput.getText().toString();

                if (TextUtils.isEmpty(currentPassword)) {

                    Toast.makeText(this, R.string.notNullPassword, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The new and confirm fields must both be non-empty; if either is missing, the
                // same toast is shown.
                if (TextUtils.isEmpty(newpwdString) || TextUtils.isEmpty(confirmpwdString)) {
                    Toast.makeText(this, R.string.notNullNewPassword,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The comparisons and the request use trimmed values, so "abc " and "abc" count as
                // equal and "abc" is what gets sent.
                String cuurentPwd = currentPassword.trim();
                String newPwd = newpwdString.trim();
                String confirmPwd = confirmpwdString.trim();

                if (!newPwd.trim().equals(confirmPwd.trim())) {
                    Toast.makeText(this, R.string.TwoPasswordInput,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // For example, a current "pass1" and a new "pass1 " trim to the same text and are
                // refused before any request is made.
                if (newPwd.equals(cuurentPwd)) {
                    Toast.makeText(this, R.string.newPasswordIsTheOld,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                UserApi.updatePassword(cuurentPwd, newPwd, modifyCallback);
                // Disabled after the call, so repeat taps cannot send a second request while one
                // is pending.
                saveButton.setEnabled(false);
                break;
            default:
                break;
        }
    }

    AuthJsonListener modifyCallback = new AuthJsonListener(this);

    @Override
    public void onSuccess(JSONObject result, int code) {
        // A null body counts as failure even when the request itself succeeded.
        if (result != null) {
            handler.sendEmptyMessage(0);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onFail(VolleyError error, String msg, int code) {

        // Posts code 1, whose handler branch shows the fixed failModify toast and re-enables save.
        Message message = handler.obtainMessage(1);
        message.obj = msg;
        handler.sendMessage(message);
    }

}
