/*
 * Lets a VIP user unlock international access. The user picks a region, enters a phone number,
 * requests a verification code, then submits the number, code and region prefix, with the spinner
 * position choosing the prefix from COUNTRY_CODES. The code request reports to the activity itself
 * through VerifyCodeRequestHandler, and the unlock request reports to emptyCallback through
 * JsonRequestHandler. Both close the progress dialog and post numbered messages to one Handler,
 * which shows toasts and runs a 60-second cooldown on the code button. After a successful unlock
 * it restarts the VPN service and finishes.
 */
package com.talsafen.sfly.ui;

import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.net.JsonRequestHandler;
import com.talsafen.sfly.net.VerifyCodeRequestHandler;
import com.talsafen.sfly.net.RequestListener;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.DialogHelper;
import com.talsafen.sfly.utils.NetworkUtils;
import com.talsafen.sfly.vpn.LocalVpnService;

import java.util.ArrayList;

import org.json.JSONObject;

public class UnlockInternationlActivity extends BaseActivity implements View.OnClickListener, RequestListener<JSONObject>{

    //手机号码前几位
    private static final String[] COUNTRY_CODES = new String[] { "+1", "+1", "+81", "+82", "+852", "+853", "+886", "+216",
        "+998", "+269", "+351", "+227", "+375", "+1809", "+56", "+1264", "+1345", "+502", "+55", "+258", "+597", "+223",
        "+967", "+27", "+62", "+63", "+973", "+1784", "+592", "+996", "+253", "+48", "+7", "+1649", "+1268", "+691",
        "+680", "+57", "+243", "+850", "+966", "+40", "+387", "+242", "+389", "+670", "+54", "+228", "+974", "+595",
        "+1671", "+244", "+599", "+84", "+98", "+374", "+590", "+965", "+506", "+676", "+94", "+963", "+376", "+41",
        "+1664", "+254", "+268", "+975", "+372", "+238", "+47", "+224", "+261", "+218", "+298", "+234", "+90", "+977",
        "+53", "+92", "+250", "+995", "+226", "+353", "+91", "+856", "+58", "+377", "+352", "+1876", "+357", "+213",
        "+93", "+964", "+992", "+1758", "+507", "+1284", "+423", "+232", "+32", "+970", "+44", "+504", "+266", "+221",
        "+687", "+222", "+251", "+855", "+971", "+245", "+382", "+960", "+231", "+220", "+34", "+508", "+60", "+66",
        "+240", "+689", "+1242", "+686", "+65", "+61", "+230", "+46", "+49", "+594", "+256", "+257", "+233", "+267",
        "+421", "+1340", "+30", "+679", "+972", "+596", "+598", "+373", "+236", "+229", "+359", "+20", "+994", "+1869",
        "+95", "+685", "+252", "+350", "+52", "+503", "+263", "+265", "+420", "+591", "+386", "+64", "+248", "+43",
        "+976", "+370", "+682", "+299", "+211", "+675", "+45", "+593", "+212", "+678", "+677", "+673", "+249", "+355",
        "+1246", "+239", "+358", "+1473", "+962", "+356", "+33", "+264", "+381", "+235", "+225", "+262", "+241", "+1767",
        "+1868", "+380", "+255", "+993", "+961", "+968", "+39", "+385", "+1787", "+509", "+260", "+51", "+36","+354",
        "+237","+7","+505","+31","+880","+501","+1441","+297","+371", "+378" };
    private Spinner regionSpinner;
    private Button confirmButton;
    /**
     * Disabled and re-enabled by the handler for the cooldown after a code is sent.
     */
    Button verifyCodeButton;
    private EditText phoneInput;
    private EditText codeInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_unlock_international;
    }

    @Override
    protected void setupFilter(IntentFilter intentFilter) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        initRegionSpinner();
    }

    @Override
    protected void initViews() {
        regionSpinner = (Spinner) findViewById(R.id.unlock_user_region_spiner);
        confirmButton = (Button) findViewById(R.id.unlock_confirm_btn);
        confirmButton.setOnClickListener(this);

        verifyCodeButton = (Button) findViewById(R.id.unlock_get_verify_num);
        verifyCodeButton.setOnClickListener(this);

        phoneInput = (EditText) findViewById(R.id.unlock_input_phone_num);
        codeInput = (EditText) findViewById(R.id.unlock_verify_code);
    }

    @Override
    public String showTitleName() {
        return getResources().getString(R.string.unlock_international_title);
    }

    /**
     * Fills the spinner from CommonUtils.addRegion and selects row 0, which pairs with
     * COUNTRY_CODES[0].
     */
    private void initRegionSpinner() {
        Resources res = getResources();
        ArrayList<String> mList = new ArrayList<String>();

        CommonUtils.addRegion(mList, res);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
            mList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regionSpinner.setAdapter(adapter);
        regionSpinner.setSelection(0);
    }

    /**
     * Wraps the activity as its listener, so results of the code request arrive in this class's
     * onSuccess and onFail.
     */
    VerifyCodeRequestHandler verifyCodeRequest = new VerifyCodeRequestHandler(this);

    @Override
    public void onClick(View v) {
        // Both fields are read and trimmed for either button, so a phone number made only of
        // spaces counts as empty.
        String userPhone = phoneInput.getText().toString().trim();
        String verifyCode = codeInput.getText().toString().trim();
        String phoneCode = "";

        int id = v.getId();
        switch (id) {
            case R.id.unlock_confirm_btn: {// 确认解锁
                // Users without VIP get the buy dialog instead, before any input is checked.
                if (!LoginState.getInstance().isVip()) {
                    DialogHelper.showBuyVipDialog(this, R.string.buy);
                    return;
                }
                int regionSelect = regionSpinner.getSelectedItemPosition();
                // A position outside the array, such as -1 when nothing is selected, falls back to
                // the first prefix.
                if (regionSelect >= 0 && regionSelect < COUNTRY_CODES.length) {
                    phoneCode = COUNTRY_CODES[regionSelect];
                } else {
                    phoneCode = COUNTRY_CODES[0];
                }

                if (TextUtils.isEmpty(userPhone)) {
                    Toast.makeText(this, R.string.notNullPhoneNumber, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(verifyCode)) {
                    Toast.makeText(this, R.string.verify_code_null_tips, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Checks run in order: VIP, phone, code, network. The first one that fails shows
                // its toast and stops without sending a request.
                if (!NetworkUtils.isNetworkConnected()) {
                    Toast.makeText(this, R.string.notNetwork, Toast.LENGTH_SHORT).show();
                    return;
                }

                // emptyCallback closes this progress dialog on either outcome.
                DialogHelper.getInstance().showDialog(this);
                UserApi.vipUserUnlock(userPhone, phoneCode, verifyCode, requestCallback);
            }
                break;
            case R.id.unlock_get_verify_num:
                // Same checks as unlock except the code field, which is not needed to ask for a
                // code.
                if (!LoginState.getInstance().isVip()) {
                    DialogHelper.showBuyVipDialog(this, R.string.buy);
                    return;
                }
                int regionSelect = regionSpinner.getSelectedItemPosition();
                if (regionSelect >= 0 && regionSelect < COUNTRY_CODES.length) {
                    phoneCode = COUNTRY_CODES[regionSelect];
                } else {
                    phoneCode = COUNTRY_CODES[0];
                }

                if (TextUtils.isEmpty(userPhone)) {
                    Toast.makeText(this, R.string.notNullPhoneNumber, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!NetworkUtils.isNetworkConnected()) {
                    Toast.makeText(this, R.string.notNetwork, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Closed in this activity's onSuccess or onFail.
                DialogHelper.getInstance().showDialog(this);
                UserApi.getVerifyCode(userPhone, phoneCode, verifyCodeRequest);
                break;
            default:
                break;
        }
    }

    /**
     * Message codes: 0 code sent, 1 code request failed, 2 unlock succeeded, 3 unlock failed, 4
     * cooldown over.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    verifyCodeButton.setEnabled(false);
                    verifyCodeButton.setBackgroundColor(getResources().getColor(R.color.navi_btn_pressed));
                    // Posts message 4 after 60 seconds to restore the button, so no second code
                    // can be requested within that minute.
                    handler.sendEmptyMessageDelayed(4, 60 * 1000);
                    Toast.makeText(UnlockInternationlActivity.this, R.string.VerificationCodeSentToPhone,
                        Toast.LENGTH_SHORT).show();
                }
                    break;
                case 1:
                    Toast.makeText(UnlockInternationlActivity.this, R.string.get_verify_code_fail_tips,
                        Toast.LENGTH_SHORT).show();
                    break;
                case 2: {
                    Toast.makeText(UnlockInternationlActivity.this, R.string.unlock_ok_tips, Toast.LENGTH_SHORT).show();
                    // Restarts the VPN service before closing the screen.
                    LocalVpnService.restartVpn(UnlockInternationlActivity.this);
                    UnlockInternationlActivity.this.finish();
                }
                    break;
                case 3:
                    Toast.makeText(UnlockInternationlActivity.this, R.string.unlock_fail_tips, Toast.LENGTH_SHORT)
                        .show();
                    break;
                case 4: {
                    verifyCodeButton.setBackgroundColor(getResources().getColor(R.color.buy_vip_txt_pay_nor));
                    verifyCodeButton.setEnabled(true);
                }
                    break;
                default:
                    break;
            }
        }
    };
    EmptyResultListener emptyCallback = new EmptyResultListener() {
        @Override
        public void onSuccess(JSONObject result, int statusCode) {
            super.onSuccess(result, statusCode);
            DialogHelper.getInstance().dismissDialog();
            // Any non-null result is handled as success. The stored flag takes the response's
            // unlocked field, which is false when absent, and message 2 follows.
            if (result != null) {
                LoginState.getInstance().setUnlocked(result.optBoolean("unlocked"));
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(3);
            }
        }

        @Override
        public void onFail(VolleyError error, String reason, int statusCode) {
            // The super calls go to EmptyResultListener, whose methods do nothing.
            super.onFail(error, reason, statusCode);
            DialogHelper.getInstance().dismissDialog();
            handler.sendEmptyMessage(3);
        }
    };
    JsonRequestHandler requestCallback = new JsonRequestHandler(emptyCallback);

    /**
     * Only status 10002 starts the cooldown and stores the unlocked flag; any other status just
     * closes the dialog.
     */
    @Override
    public void onSuccess(JSONObject result, int statusCode) {
        DialogHelper.getInstance().dismissDialog();
        if (statusCode == 10002) {
            handler.sendEmptyMessage(0);
            LoginState.getInstance().setUnlocked(result.optBoolean("unlocked"));
        }
    }

    @Override
    public void onFail(VolleyError error, String reason, int statusCode) {
        // The failure toast appears only for status 10002; other failures close the dialog without
        // a message.
        DialogHelper.getInstance().dismissDialog();
        if (statusCode == 10002) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected boolean isReceiverEnabled() {
        return false;
    }

    /**
     * A listener with empty methods, used as a base so emptyCallback overrides both and can still
     * call super.
     */
    class EmptyResultListener implements RequestListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject result, int statusCode) {
        }

        @Override
        public void onFail(VolleyError error, String reason, int statusCode) {
        }

    }
}
