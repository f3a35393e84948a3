/*
 * Drives phone-number registration and, when started with the key_find_password_by_phone extra
 * set, password reset by phone on the same screen. onClick reads every input field on each click
 * and dispatches by view id. Asking for a code goes through UserApi with verifyCodeCallback, which
 * is built with this activity as its result callback. Submitting goes through a new UserHandler
 * with registerCallback. Results from both callbacks are posted to the handler as numbered
 * messages, and the handler also runs the resend countdown. The area code in areaCode goes with
 * every request and is replaced when a region comes back from AddressSelectionActivity through
 * onActivityResult.
 */
package com.talsafen.sfly.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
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
import com.talsafen.sfly.utils.AnalyticsEvents;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.DialogHelper;
import com.talsafen.sfly.utils.NetworkUtils;
import com.talsafen.sfly.widget.KeyboardAssist;
import com.talsafen.sfly.widget.MyImageButton;
import com.facebook.appevents.AppEventsLogger;
import com.util.selecterlibrary.bean.CityBean;

import java.util.ArrayList;

import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener, ResultCallback<JSONObject> {

    private TextView regionText;
    private EditText shareCodeInput;
    private Button verifyCodeButton;
    private Button registerPhoneButton;
    private TextView registerEmailLink;
    private TextView passwordHintText;
    private MyImageButton passwordShowButton;

    private boolean passwordVisible = false;
    /**
     * Checked with request code 10002 in onSuccess; while false, a successful response for that
     * code does not start the resend countdown.
     */
    private boolean canSendCode = true;
    /**
     * Seconds left on the resend countdown: message 5 lowers it by one per tick, and it is reset
     * to 60 when the countdown starts and when it runs out.
     */
    private int mHour = 60;
    /**
     * Sent with every code and submit request; starts as +86 and changes only when message 6
     * applies a region picked in AddressSelectionActivity.
     */
    private String areaCode = "+86";
    private static final String[] countryCodes = {"+86", "+1", "+1", "+81", "+82", "+852", "+853", "+886", "+216", "+998", "+269", "+351", "+227", "+375", "+1809", "+56", "+1264", "+1345", "+502", "+55", "+258", "+597", "+223", "+967", "+27", "+62", "+63", "+973", "+1784", "+592", "+996", "+253", "+48", "+7", "+1649", "+1268", "+691", "+680", "+57", "+243", "+850", "+966", "+40", "+387", "+242", "+389", "+670", "+54", "+228", "+974", "+595", "+1671", "+244", "+599", "+84", "+98", "+374", "+590", "+965", "+506", "+676", "+94", "+963", "+376", "+41", "+1664", "+254", "+268", "+975", "+372", "+238", "+47", "+224", "+261", "+218", "+298", "+234", "+90", "+977", "+53", "+92", "+250", "+995", "+226", "+353", "+91", "+856", "+58", "+377", "+352", "+1876", "+357", "+213", "+93", "+964", "+992", "+1758", "+507", "+1284", "+423", "+232", "+32", "+970", "+44", "+504", "+266", "+221", "+687", "+222", "+251", "+855", "+971", "+245", "+382", "+960", "+231", "+220", "+34", "+508", "+60", "+66", "+240", "+689", "+1242", "+686", "+65", "+61", "+230", "+46", "+49", "+594", "+256", "+257", "+233", "+267", "+421", "+1340", "+30", "+679", "+972", "+596", "+598", "+373", "+236", "+229", "+359", "+20", "+994", "+1869", "+95", "+685", "+252", "+350", "+52", "+503", "+263", "+265", "+420", "+591", "+386", "+64", "+248", "+43", "+976", "+370", "+682", "+299", "+211", "+675", "+45", "+593", "+212", "+678", "+677", "+673", "+249", "+355", "+1246", "+239", "+358", "+1473", "+962", "+356", "+33", "+264", "+381", "+235", "+225", "+262", "+241", "+1767", "+1868", "+380", "+255", "+993", "+961", "+968", "+39 ", "+385", "+1787", "+509", "+260", "+51", "+36", "+354", "+237", "+7", "+505", "+31", "+880", "+501", "+1441", "+297", "+371", "+378"};

    /**
     * Read once from the intent in initData; it picks the endpoint for both buttons and the
     * success toast, and it hides the email link and share-code field.
     */
    private boolean findPasswordMode = false;

    @Override
    public String showTitleName() {
        return getResources().getString(R.string.regist);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so it runs again each time the activity comes back to the
        // foreground.
        KeyboardAssist.assistActivity(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist;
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
        passwordShowButton = (MyImageButton) findViewById(R.id.register_input_pwd_show);
        passwordShowButton.setOnClickListener(this);
        registerPhoneButton = (Button) findViewById(R.id.register_btn_phone);
        registerPhoneButton.setOnClickListener(this);
        registerEmailLink = (TextView) findViewById(R.id.txt_register_email);
        registerEmailLink.setOnClickListener(this);
        verifyCodeButton = (Button) findViewById(R.id.get_verify_num);
        verifyCodeButton.setOnClickListener(this);
        passwordHintText = (TextView) findViewById(R.id.register_input_pwd);

        regionText = (TextView) findViewById(R.id.user_region_text);
        regionText.setOnClickListener(this);
        shareCodeInput = (EditText) findViewById(R.id.share_code);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The extra defaults to false, so a plain launch registers a new account.
        findPasswordMode = getIntent().getBooleanExtra("key_find_password_by_phone", false);
        if(findPasswordMode) {
            setTitleName(R.string.find_password_by_phone);
            registerPhoneButton.setText(R.string.confirm);
            passwordHintText.setHint(R.string.password_new_hint);
            registerEmailLink.setVisibility(View.GONE);
            shareCodeInput.setVisibility(View.GONE);
        }
        initRegionText();
    }

    @Override
    public void onClick(View v) {
        // All fields are read on every click, whatever view was tapped. phoneNumber is kept in a
        // field so the success callbacks can store it as the user name; if the phone view is
        // missing it keeps its last value.
        EditText userPhone = (EditText) findViewById(R.id.user_register_phone);
        if (null != userPhone) {
            phoneNumber = userPhone.getText().toString();
        }
        String phoneVerifyNumber = ((EditText) findViewById(R.id.register_verify_code)).getText().toString();
        EditText passwordTxt = (EditText) findViewById(R.id.register_input_pwd);
        String phonePassword = passwordTxt.getText().toString();

        String uuid = LoginState.getInstance().getUUID();
        String shareCode = shareCodeInput.getText().toString();
        // Captured at click time, so a region picked while a request is in flight does not change
        // that request.
        String areaCodeStr = areaCode;
        switch (v.getId()) {
            case R.id.get_verify_num:
                // Only the phone number is checked before a code is requested; the area code is
                // never empty because it starts as +86.
                if (TextUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(RegistActivity.this, R.string.notNullPhoneNumber, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!NetworkUtils.isNetworkConnected()) {
                    Toast.makeText(RegistActivity.this, R.string.notNetwork, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The progress dialog is closed in onSuccess/onFail and in the register
                // listener's callbacks.
                DialogHelper.getInstance().showDialog(this);
                if(findPasswordMode) {
                    UserApi.getVerifyCodeFind(phoneNumber, areaCodeStr, verifyCodeCallback);
                } else {
                    UserApi.getVerifyCodeRegist(phoneNumber, areaCodeStr, verifyCodeCallback);
                }
                break;
            case R.id.register_btn_phone:
                // Submitting checks only connectivity; an empty phone, code or password is passed
                // to UserHandler as it is, and the server's reply decides.
                if (!NetworkUtils.isNetworkConnected()) {
                    Toast.makeText(RegistActivity.this, R.string.notNetwork, Toast.LENGTH_SHORT).show();
                    return;
                }
                DialogHelper.getInstance().showDialog(this);
                // Reset uses registPasswordByPhone, which takes no share code; registration also
                // sends shareCode.
                if(findPasswordMode) {
                    UserHandler userHandler = new UserHandler();
                    userHandler.registPasswordByPhone(phoneNumber, areaCodeStr, phoneVerifyNumber, phonePassword, uuid,  registerCallback);
                } else {
                    UserHandler userHandler = new UserHandler();
                    userHandler.registPhone(phoneNumber, areaCodeStr, phoneVerifyNumber, phonePassword, uuid,  shareCode, registerCallback);
                }
                // Logged on every submit attempt, before any response arrives, so it counts
                // failures as well.
                AppEventsLogger.newLogger(this).logEvent(AnalyticsEvents.EVENT_REGISTER_SUBMIT);
                break;
            case R.id.register_input_pwd_show:
                passwordVisible = !passwordVisible;
                passwordShowButton.setState(passwordVisible, passwordTxt);
                break;
            case R.id.txt_register_email:
                // finish() comes before startActivity, so this screen leaves the back stack and
                // Back from the email screen does not return here.
                finish();
                Intent registerIntent = new Intent(this, RegistEmailActivity.class);
                startActivity(registerIntent);
                break;
            case R.id.user_region_text:
                Intent ii = new Intent(this, AddressSelectionActivity.class);
                // 10001 is matched in onActivityResult to tell the picker's result apart.
                this.startActivityForResult(ii, 10001);
                break;
            default:
                break;
        }
    }

    /**
     * Created on the thread that initialises the activity, so all UI updates from the callbacks
     * run there. 0 locks the code button, 1 and the end of 5 unlock it, 2 reports success and
     * closes the screen, 3 shows an error, 5 ticks the countdown and 6 applies a picked region.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    verifyCodeButton.setEnabled(false);
                    verifyCodeButton.setBackgroundResource(R.drawable.logout_btn_timer);
                    // Two paths unlock the button. Trace: mHour is set to 60 and the first 5
                    // arrives at once and shows 59. Each tick one second later lowers it, so at
                    // about 59 s mHour reaches 0 and the else branch unlocks. Message 1 arriving
                    // at 60 s then finds the button already enabled.
                    handler.sendEmptyMessageDelayed(1, 60*1000);
                    mHour = 60;
                    handler.sendEmptyMessage(5);
                    Toast.makeText(RegistActivity.this, R.string.VerificationCodeSentToPhone,Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    verifyCodeButton.setText(getString(R.string.GetVerificationCode));
                    verifyCodeButton.setBackgroundResource(R.drawable.logout_btn_selector);
                    verifyCodeButton.setEnabled(true);
                    break;
                case 2:
                    if(findPasswordMode) {
                        Toast.makeText(RegistActivity.this, R.string.callBackPasswordSuccess,Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(RegistActivity.this, R.string.registerSuccess,Toast.LENGTH_LONG).show();
                    }
                    finish();
                    break;
                case 3:
                    // Clears the share-code field on every error, including reset mode where that
                    // field is hidden.
                    shareCodeInput.setText("");
                    String errorStr = (String) msg.obj;
                    Toast.makeText(RegistActivity.this, errorStr, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    mHour--;
                    // Each tick schedules the next only while time remains, so the chain stops by
                    // itself at 0.
                    if(mHour > 0){
                        handler.sendEmptyMessageDelayed(5, 1000);
                        verifyCodeButton.setText("(" + mHour + ")"+ getString(R.string.time_seconds));
                        verifyCodeButton.setBackgroundResource(R.drawable.logout_btn_timer);
                        verifyCodeButton.setEnabled(false);
                    }else{
                        mHour = 60;
                        verifyCodeButton.setText(getString(R.string.GetVerificationCode));
                        verifyCodeButton.setBackgroundResource(R.drawable.logout_btn_selector);
                        verifyCodeButton.setEnabled(true);
                    }
                    break;
                case 6:
                    CityBean bean = (CityBean) msg.obj;
                    // areaCode is updated here, so the next request made after the pick uses the
                    // new code.
                    areaCode = bean.getAreaCode();
                    regionText.setText(bean.getAreaCode() + " " + bean.getCity());
                    break;
            }
        }
    };

    /**
     * Stays null until the first click; both success paths read it to save the user name.
     */
    private String phoneNumber = null;
    /**
     * 获取验证码
     */
    PlainJsonListener verifyCodeCallback = new PlainJsonListener(this);

    /**
     * Fills a list with the country_code_china string plus the entries added by
     * CommonUtils.addRegion and wraps it in a spinner adapter, then shows the country_code_china
     * string in regionText.
     */
    private void initRegionText() {
        final Resources res = getResources();
        ArrayList<String> values = new ArrayList<String>();
        values.add(res.getString(R.string.country_code_china));
        CommonUtils.addRegion(values, res);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regionText.setText(getString(R.string.country_code_china));
    }

    /**
     * 注册
     */
    UserRegisterListener registerCallback = new UserRegisterListener(new ResultCallback<UserRegisterToCBean>() {
        @Override
        public void onSuccess(UserRegisterToCBean bean, int requestCode) {
            AppEventsLogger logger = AppEventsLogger.newLogger(RegistActivity.this);
            logger.logEvent(AnalyticsEvents.EVENT_REGISTER_SUCCESS);
            DialogHelper.getInstance().dismissDialog();
            handler.sendEmptyMessage(2);
            String token = bean.token;
            LoginState.getInstance().setToken(token);
            LoginState.getInstance().setUserName(phoneNumber);
        }

        @Override
        public void onFail(VolleyError volleyError, String errorMessage, int requestCode) {
            DialogHelper.getInstance().dismissDialog();
            Message msg = handler.obtainMessage(3);
            msg.obj = errorMessage;
            handler.sendMessage(msg);
        }
    });


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            // -1 is Activity.RESULT_OK; a cancelled picker returns another code and leaves the
            // region unchanged.
            if (-1 == resultCode) {
                Bundle localBundle = data.getExtras();
                CityBean city = (CityBean) localBundle.getSerializable("city");
                // The picked CityBean is posted as message 6 and not applied directly, so areaCode
                // and the label change in the handler like every other UI update.
                Message msg = handler.obtainMessage();
                msg.what = 6;
                msg.obj = city;
                handler.sendMessage(msg);
            }
        }
    }


    @Override
    public void onSuccess(JSONObject jSONObject, int requestCode) {
        DialogHelper.getInstance().dismissDialog();
        // A null response only closes the dialog. Code 10002 starts the countdown when canSendCode
        // allows it. Code 10007 finishes like a successful submit, and optString gives an empty
        // token when the key is absent.
        if (jSONObject != null) {
            if (requestCode == 10002 && canSendCode){
                handler.sendEmptyMessage(0);
            }
            if (requestCode == 10007) {
                handler.sendEmptyMessage(2);
                String token = jSONObject.optString("token");
                LoginState.getInstance().setToken(token);
                LoginState.getInstance().setUserName(phoneNumber);
            }
        }
    }

    @Override
    public void onFail(VolleyError volleyError, String errorMessage, int requestCode) {
        // Every failure, whatever its request code, ends as message 3 with the error text.
        DialogHelper.getInstance().dismissDialog();
        Message msg = handler.obtainMessage(3);
        msg.obj = errorMessage;
        handler.sendMessage(msg);
    }
}
