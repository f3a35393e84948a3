/*
 * Login screen that signs a user in by email or by phone. Two text watchers keep the login button
 * enabled only while both fields hold text. A tap on it validates the input, checks the network,
 * saves the name to AppPrefs and starts a UserHandler request with loginCallback, while the shared
 * DialogHelper progress dialog is shown. The outcome arrives in onSuccess or onFail, which post
 * message 0 or 1 to handler, so the UI work runs on the thread that created it. Success stores the
 * token, sets RESULT_OK and finishes, after first opening MainActivityNEW when asked to. Failure
 * clears the login state and re-enables the button.
 */
package com.talsafen.sfly.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.LoginListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.callback.UserLoginListener;
import com.talsafen.sfly.data.bean.LoginBean;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.UserHandler;
import com.talsafen.sfly.utils.DialogHelper;
import com.talsafen.sfly.utils.NetworkUtils;
import com.talsafen.sfly.widget.MyImageButton;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        ResultCallback<LoginBean> {
    // 登录按钮
    private Button loginButton;
    private TextView registPhoneText;
    private EditText userNameInput;
    private ImageButton deleteButton;
    private EditText pwdInput;
    private MyImageButton pwdShowButton;
    /**
     * Starts true to match the plain-text transformation that initViews sets on pwdInput, so the
     * first tap on pwdShowButton flips it to false.
     */
    private boolean pwdVisible = true;
    private TextView findPwdText;
    private ImageButton qqButton;
    private ImageButton wxButton;
    private View closeView;
    /**
     * Read from the "guide" boolean extra in initData and false when the extra is absent. When
     * true, a successful login opens MainActivityNEW before this screen finishes.
     */
    private boolean jumpToMain;

    private View titleLayout;
    private TextView titleText, rightTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleView();

    }

    /**
     * isShowTitleView here returns false, so only the else branch runs and the title layout is
     * hidden. The other branch would make the left title finish the screen and the right title
     * open phone registration.
     */
    private void initTitleView() {
        titleLayout = findViewById(R.id.title_layout);
        boolean showTitle = isShowTitleView();
        if (showTitle) {
            titleText = (TextView) findViewById(R.id.activity_title_text);
            rightTitleText = (TextView) findViewById(R.id.title_right_text);
            if (this.showTitleName() != null) {
                titleText.setText(this.showTitleName());
                titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            if (this.showRightTitleName() != null) {
                rightTitleText.setText(this.showRightTitleName());
                rightTitleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), RegistPhoneSendSMSActivity.class);
                        startActivity(intent);

                    }
                });
            }
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public String showTitleName() {
        return getResources().getString(R.string.login_title);
    }

    @Override
    public void OnRightTitleClick() {
        // Opens the same phone registration screen as the regist_phone link in onClick.
        startActivity(new Intent(this, RegistPhoneSendSMSActivity.class));
    }

    @Override
    public boolean isShowTitleView() {
        return false;
    }

    @Override
    protected void initViews() {
        userNameInput = (EditText) findViewById(R.id.login_user_name);
        pwdInput = (EditText) findViewById(R.id.login_user_pwd);
        // HideReturnsTransformationMethod shows the characters as typed, so the password starts
        // out visible.
        pwdInput.setTransformationMethod(HideReturnsTransformationMethod
                .getInstance());
        registPhoneText = (TextView) findViewById(R.id.regist_phone);
        deleteButton = (ImageButton) findViewById(R.id.login_delete);

        closeView = findViewById(R.id.delect_activity);
        deleteButton.setOnClickListener(this);
        registPhoneText.setOnClickListener(this);
        closeView.setOnClickListener(this);
        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field again rather than using s; the result is the same. Login button
                // state is refreshed on every edit, so clearing the name disables it.
                if (TextUtils.isEmpty(userNameInput.getText().toString())) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    if (deleteButton.getVisibility() == View.GONE) {
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                }
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pwdShowButton = (MyImageButton) findViewById(R.id.login_pwd_show);
        pwdShowButton.setOnClickListener(this);
        findPwdText = (TextView) findViewById(R.id.txt_find_pwd);
        findPwdText.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.login_btn_login_activity);
        loginButton.setOnClickListener(this);
        qqButton = (ImageButton) findViewById(R.id.qq_btn_login_activity);
        qqButton.setOnClickListener(this);
        wxButton = (ImageButton) findViewById(R.id.wx_btn_login_activity);
        wxButton.setOnClickListener(this);

        // Runs once after both watchers are attached, because no edit has fired yet; empty fields
        // leave the button disabled from the start.
        updateLoginButton();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        jumpToMain = getIntent().getBooleanExtra("guide", false);
    }

    @Override
    protected void setupFilter(IntentFilter filter) {
    }

    @Override
    protected boolean isReceiverEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * The button is enabled only when both fields are non-empty. Spaces count as text, so a name
     * of " " together with any password enables it.
     */
    private void updateLoginButton() {
        String user = userNameInput.getText().toString();
        String pwd = pwdInput.getText().toString();
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn_login_activity:
                String username = userNameInput.getText().toString();
                String pwd = pwdInput.getText().toString();
                String useId = LoginState.getInstance().getUUID();
                // Repeats the emptiness rule from updateLoginButton and shows a toast naming the
                // missing field.
                if (!validateInput(username, pwd)) {
                    return;
                }
                if (!NetworkUtils.isNetworkConnected()) {
                    Toast.makeText(this, R.string.notAvailableNetwork,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The name is saved before the branch below, so input later refused for its "+" is
                // still stored.
                AppPrefs.getInstance().setUserName(username);

                if (username.contains("@")) {
                    DialogHelper.getInstance().showDialog(LoginActivity.this);
                    new UserHandler().loginEmail(username, pwd, useId,
                            loginCallback);
                } else if (username.contains("+")) {
                    Toast.makeText(this, R.string.should_not_input_country_code,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    DialogHelper.getInstance().showDialog(LoginActivity.this);
                    new UserHandler().loginPhone(username, pwd, useId,
                            loginCallback);
                }
                // Disabled only after a request has been sent, so a second tap cannot start a
                // duplicate. handler re-enables it for either outcome, and editing either field
                // also re-enables it through updateLoginButton.
                loginButton.setEnabled(false);
                break;
            case R.id.login_delete:
                // Setting empty text fires the name watcher, which also disables the login button.
                userNameInput.setText("");
                deleteButton.setVisibility(View.GONE);
                break;
            case R.id.login_pwd_show:
                // Flips the flag and passes the new value, together with pwdInput, to
                // pwdShowButton.setState.
                pwdVisible = !pwdVisible;
                pwdShowButton.setState(pwdVisible, pwdInput);
                break;
            case R.id.regist_phone:
                startActivity(new Intent(this, RegistPhoneSendSMSActivity.class));
                break;
            case R.id.txt_find_pwd:
                // Each tap builds a new dialog through createDialog.
                this.createDialog().show();
                break;
            case R.id.delect_activity:
                finish();
                overridePendingTransition(0, R.anim.activity_close);
                break;
        }

    }

    /**
     * Created as a field, so it binds to the looper of the thread that constructs the activity.
     * Both login callbacks go through it by message code: 0 means success, and 1 means failure
     * with the server text in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String text = null;
            switch (msg.what) {
                case 0:
                    loginButton.setEnabled(true);
                    // RESULT_OK tells a caller that started this screen for a result that the
                    // login succeeded.
                    setResult(RESULT_OK);
                    DialogHelper.getInstance().dismissDialog();
                    if (jumpToMain == true) {
                        Intent inten = new Intent(LoginActivity.this, MainActivityNEW.class);
                        startActivity(inten);
                        overridePendingTransition(R.anim.activity_start, R.anim.activity_stay);
                    }
                    finish();
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.login_ok), Toast.LENGTH_SHORT).show();

                    break;
                case 1:
                    // Clears LoginState's login status first, then appends msg.obj to the failure
                    // text in the toast.
                    LoginState.getInstance().clearLoginStatus();
                    text = (String) msg.obj;
                    DialogHelper.getInstance().dismissDialog();
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.login_fail) + text, Toast.LENGTH_SHORT).show();
                    loginButton.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen with the same close animation as the close view. It
        // returns false only after finish has already been called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_close);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The phone choice opens RegistPhoneSendSMSActivity with key_find_password_by_phone set and
     * also finishes this screen. The email choice opens FindPasswdEmailActivity and leaves this
     * screen underneath, and cancel only dismisses the dialog.
     */
    public Dialog createDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);

        // An empty BitmapDrawable replaces the window background, so only the inflated layout is
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_find_pwd, null);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        getWindowManager().getDefaultDisplay();
        dialog.getWindow().getAttributes();
        TextView down_data = (TextView) view.findViewById(R.id.find_pwd_phone);
        TextView view_data = (TextView) view.findViewById(R.id.find_pwd_email);
        TextView cancel = (TextView) view.findViewById(R.id.find_cancel);

        down_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开忘记密码的界面
                Intent intent = new Intent(LoginActivity.this, RegistPhoneSendSMSActivity.class);
                intent.putExtra("key_find_password_by_phone", true);
                startActivity(intent);
                LoginActivity.this.finish();
                dialog.dismiss();
            }
        });
        view_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开忘记密码界面
                Intent intent = new Intent(LoginActivity.this, FindPasswdEmailActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    private boolean validateInput(String username, String pwd) {
        // The name is checked first, so when both fields are empty only the EnterUsername toast
        // appears.
        if (TextUtils.isEmpty(username)) {// 用户名为空
            Toast.makeText(this, R.string.EnterUsername, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.EnterPassword, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        return true;
    }

    LoginListener pendingCallback = new LoginListener(this);
    UserLoginListener loginCallback = new UserLoginListener(this);

    @Override
    public void onSuccess(LoginBean userInfo, int code) {
        // The token is stored before the message is posted, so it is already in LoginState when
        // handler finishes the screen.
        LoginState.getInstance().setToken(userInfo.token);
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onFail(VolleyError error, String msg, int code) {
        // obtainMessage(1) takes a pooled Message, and msg becomes the suffix of the failure
        // toast.
        Message message = handler.obtainMessage(1);
        message.obj = msg;
        handler.sendMessage(message);
    }
}
