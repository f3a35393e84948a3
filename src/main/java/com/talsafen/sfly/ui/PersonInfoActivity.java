/*
 * Shows and edits the signed-in user's profile, reading every displayed value from the shared
 * LoginState singleton. After the layout is bound, initData fills the views from cached LoginState
 * values and then requests a fresh copy from the server. The server result arrives in onSuccess or
 * onFail, which post codes to userInfoHandler so the views are redrawn on the UI thread. Nickname
 * and sex edits are sent through UserApi, and the screen updates only when the matching broadcast
 * reaches onReceive. A new head icon is picked from the camera or gallery, passed through
 * CropHelper, and uploaded as a multipart file.
 */
package com.talsafen.sfly.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.AuthJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.network.RequestManager;
import com.talsafen.sfly.ui.viewsupport.CustomNetworkImageView;
import com.talsafen.sfly.ui.viewsupport.crop.BitmapDecoder;
import com.talsafen.sfly.ui.viewsupport.crop.CropCallback;
import com.talsafen.sfly.ui.viewsupport.crop.CropHelper;
import com.talsafen.sfly.ui.viewsupport.crop.CropParams;
import com.talsafen.sfly.update.UpdateManager;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.hisign.http.okhttp.HttpUploader;
import com.hisign.http.okhttp.callback.UploadCallback;
import com.squareup.okhttp.Request;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultCallback<JSONObject> so this activity can receive the personal-info request
 * result in onSuccess and onFail. It also implements OnClickListener, so a single onClick switch
 * handles every clickable row.
 */
public class PersonInfoActivity extends BaseActivityWhite implements View.OnClickListener, ResultCallback<JSONObject> {

    private RelativeLayout userIconLayout;
    private RelativeLayout nickNameLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout vipLayout;
    private TextView userNameText;
    private TextView vipText;
    private TextView nickNameText;
    private TextView sexText;
    private TextView phoneText;
    private TextView emailText;
    private TextView pwdText;
    private TextView weixinText;
    private TextView weiboText;
    private TextView qqText;
    private CustomNetworkImageView userIconView;
    private TextView userIdText;
    /**
     * Holds the nickname the user confirmed in the dialog until the change broadcast arrives;
     * onReceive only applies it when it is non-null and non-empty.
     */
    private String pendingNickName;
    private View userInfoIdLayout;
    private View modifyPasswdLayout;
    private View logoutButton;
    private static final String TAG = "PersonInfoActivity";

    /**
     * Built without a Looper argument on the thread that creates the activity, so handleMessage
     * runs on that thread's looper. That lets onSuccess and onFail post view updates as message
     * codes 0, 1 or 2.
     */
    private Handler userInfoHandler = new Handler() {
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 0 redraws every profile field from LoginState after onSuccess has copied
                // the server values into it.
                case 0:
                    if (!TextUtils.isEmpty(LoginState.getInstance().getUserIcon())) {
                        loadUserIcon();
                    }
                    if (LoginState.getInstance().isVip()) {

                        // The VIP line shows the sum of getVipLife() and getTimer(), formatted by
                        // CommonUtils.getDateBySeconds3, so both values must be in the unit that
                        // method expects.
                        vipText.setText(CommonUtils.getDateBySeconds3(LoginState.getInstance().getVipLife() + LoginState.getInstance().getTimer()));
                    } else {
                        vipText.setText(getText(R.string.not_hava_vip_quick1));
                    }
                    nickNameText.setText(LoginState.getInstance().getNickName());
                    sexText.setText(LoginState.getInstance().getUserGender());
                    pwdText.setText(R.string.person_info_modify_pwd);
                    userIdText.setText(LoginState.getInstance().getUserID());
                    userNameText.setText(LoginState.getInstance().getUserName());
                    break;
                case 1:
                    // Code 1 is used when there is no usable server result, and puts the user name
                    // into the nickname view.
                    nickNameText.setText(LoginState.getInstance().getUserName());
                    break;
                case 2:
                    // Code 2 casts msg.obj to String, so any sender must attach a String or the
                    // cast throws.
                    String content = (String) msg.obj;
                    Toast.makeText(PersonInfoActivity.this, content, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    UpdateManager.UpdateListener downloadListener = new UpdateManager.UpdateListener() {

        @Override
        public void checkUpdateCompleted(Boolean hasupdate, CharSequence updateInfo) {
        }

        @Override
        public void downloadProgressChanged(int progress) {

        }

        @Override
        public void downloadCanceled() {

        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {

        }
    };

    /**
     * Built with this activity and passed to UserApi.getPersonalInfo in initData.
     */
    AuthJsonListener personalInfoListener = new AuthJsonListener(PersonInfoActivity.this);

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_personinfo;
    }

    @Override
    protected boolean shouldRegisterReceiver() {
        return true;
    }


    /**
     * Created in initView, given a fresh target in cropUserHeadDialog, and read by cropCallback.
     * The crop dialog therefore depends on initView having run first.
     */
    private CropParams cropParams;
    /**
     * CropHelper.handleResult drives these callbacks, taking the request parameters from
     * getCropParams and starting any follow-up activity through handleIntent.
     */
    private CropCallback cropCallback = new CropCallback() {
        @Override
        public CropParams getCropParams() {
            return cropParams;
        }

        @Override
        public void onPhotoCropped(final Uri uri) {
            Log.d(TAG, "Crop Uri in path: " + uri.getPath() + " , mCropParams.compress = " + cropParams.compress);

            // Both dialog buttons set compress to false, so a crop started from this screen always
            // takes the upload branch below. onCompressed has no body.
            final boolean needCompress = cropParams.compress;
            if (!needCompress) {
                // The bitmap is decoded before the upload starts so the same image can be
                // broadcast and shown once the server accepts it.
                final Bitmap bitmap = BitmapDecoder.decodeUriAsBitmap(PersonInfoActivity.this, uri);
                String filePath = uri.getPath();
                String userToken = LoginState.getInstance().getToken();
                // The upload URL is the first entry of ApiConstants.getDouUrlList() plus the head
                // icon path, built by makeUrlGet with the user's token.
                final String url = ApiConstants.makeUrlGet((String) ApiConstants.getDouUrlList().get(0) + ApiConstants.HEAD_ICON_UPLOAD_PATH, userToken);
                fileUpload(url, filePath, new UploadCallback() {
                    @Override
                    public void onResponse(String result) {
                        Log.i(TAG, "fileUpload(),result = " + result);
                        JSONObject jsonObject = null;
                        try {
                            // If the response is not valid JSON, jsonObject stays null and the
                            // success branch is skipped, so the user sees neither the new icon nor
                            // an error toast.
                            jsonObject = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (null != jsonObject) {
                            // This local url shadows the outer upload URL. optString returns an
                            // empty string when "headimgurl" is absent, and that empty value is
                            // still stored in LoginState.
                            String url = jsonObject.optString("headimgurl");
                            LoginState.getInstance().setUserIcon(url);
                            // Sends the new bitmap to other screens under the "data" key. This
                            // screen's own filter does not include that action, so it sets the
                            // image directly on the next lines.
                            Intent intent = new Intent("ACTION_USER_HEAD_CHANGED");
                            Bundle b = new Bundle();
                            b.putParcelable("data", bitmap);
                            intent.putExtras(b);
                            sendBroadcast(intent);
                            userIconView.setLocalImageBitmap(bitmap, true);
                        }

                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // Any transport or server failure reported by HttpUploader ends here.
                        // LoginState and the icon view are left unchanged.
                        Toast.makeText(PersonInfoActivity.this, getResources().getString(R.string.person_info_upload_faild), Toast.LENGTH_LONG).show();
                    }
                }        );
            }
        }

        @Override
        public void onCompressed(Uri uri) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFailed(String message) {
            Toast.makeText(PersonInfoActivity.this, "Crop failed: " + message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void handleIntent(Intent intent, int requestCode) {
            // CropHelper uses this hook to start its next step, such as the crop screen, and that
            // result also comes back through onActivityResult.
            startActivityForResult(intent, requestCode);
        }
    };

    /**
     * Filled with the local-picture and camera labels in initData.
     */
    private String[] photoSourceOptions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialized before super.onCreate. The logout branch of onClick calls the Facebook
        // LoginManager, which needs the SDK to be initialized.
        FacebookSdk.sdkInitialize(getApplicationContext());

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setTitleBackColor(R.color.color_f6f6f6);
        logoutButton = this.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);
        userIconView = (CustomNetworkImageView) findViewById(R.id.img_user_icon);
        vipText = (TextView) findViewById(R.id.txt_user_vip);
        sexText = (TextView) findViewById(R.id.txt_user_sex);
        nickNameText = (TextView) findViewById(R.id.txt_nick_name);
        userNameText = (TextView) findViewById(R.id.txt_user_name);
        phoneText = (TextView) findViewById(R.id.txt_user_phone);
        emailText = (TextView) findViewById(R.id.txt_user_email);
        pwdText = (TextView) findViewById(R.id.txt_user_pwd);
        phoneText.setOnClickListener(this);
        emailText.setOnClickListener(this);
        weixinText = (TextView) findViewById(R.id.txt_login_weixin);
        weiboText = (TextView) findViewById(R.id.txt_login_weibo);
        qqText = (TextView) findViewById(R.id.txt_login_qq);
        weixinText.setOnClickListener(this);
        weiboText.setOnClickListener(this);
        qqText.setOnClickListener(this);
        userIdText = (TextView) findViewById(R.id.txt_user_id);

        modifyPasswdLayout = this.findViewById(R.id.modify_passwd_layout);
        modifyPasswdLayout.setOnClickListener(this);
        // For third-party logins the password row is hidden. INVISIBLE keeps its space in the
        // layout, unlike GONE.
        if (LoginState.getInstance().isLoginThird()) {
            modifyPasswdLayout.setVisibility(View.INVISIBLE);
        }
        userInfoIdLayout = this.findViewById(R.id.user_info_id_layout);
        userInfoIdLayout.setOnClickListener(this);

        userIconLayout = (RelativeLayout) findViewById(R.id.layout_user_icon);
        userIconLayout.setOnClickListener(this);
        nickNameLayout = (RelativeLayout) findViewById(R.id.layout_nick_name);
        nickNameLayout.setOnClickListener(this);
        sexLayout = (RelativeLayout) findViewById(R.id.layout_user_sex);
        sexLayout.setOnClickListener(this);
        vipLayout = (RelativeLayout) findViewById(R.id.layout_vip);
        vipLayout.setOnClickListener(this);
        // CropParams is built with this activity as its context.
        cropParams = new CropParams(this);
        disableFileUriExposure();
    }

    @Override
    public String showTitleName() {
        return getResources().getString(R.string.person_info);
    }

    @Override
	protected void initData(Bundle savedInstanceState) {
        // Built here rather than at the field declaration because string resources are needed.
        photoSourceOptions = new String[]{getResources().getString(R.string.person_info_local_pic),
                getResources().getString(R.string.person_info_camera)};
        userIconView.setDefaultImageResId(R.drawable.user_icon_selector);
        // Cached values are shown first so the screen is filled before the server answers. The
        // request at the end of this method then refreshes them.
        if (!TextUtils.isEmpty(LoginState.getInstance().getUserIcon())) {
            loadUserIcon();
        } else if (LoginState.getInstance().isLoginStatus()) {
            if (LoginState.getInstance().isVip()) {
                userIconView.setDefaultImageResId(R.drawable.user_icon_selector);
            } else {
                userIconView.setDefaultImageResId(R.drawable.user_icon_selector);
            }

        }
        if (LoginState.getInstance().isVip()) {
            vipText.setText(CommonUtils.getDateBySeconds3(LoginState.getInstance().getVipLife() + LoginState.getInstance().getTimer()));
        } else {
            vipText.setText(getText(R.string.not_hava_vip_quick1));
        }
        nickNameText.setText(LoginState.getInstance().getNickName());
        userNameText.setText(LoginState.getInstance().getUserName());
        sexText.setText(LoginState.getInstance().getUserGender());
        phoneText.setText(phoneText.getText());
        emailText.setText(emailText.getText());
        pwdText.setText(R.string.person_info_modify_pwd);
        weixinText.setText(weixinText.getText());
        weiboText.setText(weiboText.getText());
        qqText.setText(qqText.getText());
        userIdText.setText(LoginState.getInstance().getUserID());
        // The response reaches this activity through personalInfoListener, and onSuccess or onFail
        // posts a handler code.
        UserApi.getPersonalInfo(personalInfoListener);
    }

    /**
     * Fetches the icon URL stored in LoginState through the shared Volley ImageLoader. Both code 0
     * of the handler and initData only call it for a non-empty URL.
     */
    private void loadUserIcon() {
        ImageLoader imageLoader = RequestManager.getInstance().getImageLoader();
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a load error the view falls back to a different default drawable than the one
                // set in initData.
                userIconView.setDefaultImageResId(R.drawable.navi_ic_head_normal);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                // Volley can call onResponse first with isImmediate true and a null bitmap when
                // the image is not cached, and then again with the loaded bitmap.
                // setLocalImageBitmap may therefore receive null.
                userIconView.setLocalImageBitmap(imageContainer.getBitmap(), true);
            }
        };

        imageLoader.get(LoginState.getInstance().getUserIcon(), listener);
    }

    @Override
    protected void setupReceiverFilter(IntentFilter filter) {
        // Only these two actions are added, so the head-changed branch in onReceive is not reached
        // through this filter.
        filter.addAction("ACTION_USER_NIKENAME_CHANGED");
        filter.addAction("ACTION_USER_SEX_CHANGED");
    }

    @Override
    public void onReceive(String action, int code, Bundle load) {
        Log.d(TAG, "action = " + action + ", type = " + code);
        if ("ACTION_USER_NIKENAME_CHANGED".equals(action)) {

            // The nickname broadcast alone does not carry the name. The value comes from
            // pendingNickName, so without a prior confirm in the dialog the broadcast changes
            // nothing.
            if (pendingNickName == null || "".equals(pendingNickName)) {
                return;
            }
            nickNameText.setText(pendingNickName);
            LoginState.getInstance().setNickName(pendingNickName);
        } else if ("ACTION_USER_SEX_CHANGED".equals(action)) {
            // Reads the gender back from LoginState rather than from the broadcast bundle.
            sexText.setText(LoginState.getInstance().getUserGender());
        } else if ("ACTION_USER_HEAD_CHANGED".equals(action)) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_logout:
                // Signs out of the Facebook session, clears the local login state, then closes the
                // screen.
                LoginManager.getInstance().logOut();
                LoginState.getInstance().clearLoginStatus();
                Logger2.logV("user click, clear login status");
                PersonInfoActivity.this.finish();
                break;
            case R.id.layout_nick_name:
                updateNikeNameDialog().show();
                break;
            case R.id.layout_user_icon:
                // Reading storage needs a runtime permission. If it is missing, the request uses
                // code 10001 and onRequestPermissionsResult opens the dialog once it is granted.
                if (ContextCompat.checkSelfPermission(PersonInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(PersonInfoActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10001);
                } else {
                    cropUserHeadDialog().show();
                }

                break;
            case R.id.layout_user_sex:
                updateSexDialog().show();
                break;

            case R.id.layout_vip:
                startActivity(new Intent(this, BuyVipActivity.class));
                break;

            case R.id.modify_passwd_layout:
                startActivity(new Intent(this, ModifyPwdActivity.class));
                break;

            case R.id.user_info_id_layout:
                // Copies the user ID shown on screen to the system clipboard.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(LoginState.getInstance().getUserID());
                Toast.makeText(this, R.string.IDCopyed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reopens the crop dialog after the storage permission request with code 10001 is
        // granted.
        if (requestCode == 10001 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cropUserHeadDialog().show();
        }
        Logger2.logD("requestCode = " + requestCode + "  permissions = " + permissions + "  grantResults = " + grantResults);
    }

    @Override
    public void onSuccess(JSONObject result, int flag) {
        // Copies id, headimgurl, nickname and sex into LoginState, each as an empty string if
        // absent, then posts code 0 to redraw. The flag argument is not consulted.
        if (result != null) {
            String userID = result.optString("id");
            LoginState.getInstance().setUserID(userID);
            String picUrl = result.optString("headimgurl");
            LoginState.getInstance().setUserIcon(picUrl);
            String nickName = result.optString("nickname");
            LoginState.getInstance().setNickName(nickName);
            String sex = result.optString("sex");
            LoginState.getInstance().setUserGender(sex);

            userInfoHandler.sendEmptyMessage(0);
        } else {
            // A null result is handled the same way as a failure.
            userInfoHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onFail(VolleyError volleyError, String result, int flag) {
        // Code 1 keeps the cached views and only rewrites the nickname view with the user name.
        userInfoHandler.sendEmptyMessage(1);
    }

    /**
     * 裁切头像弹窗
     */
    public Dialog cropUserHeadDialog() {
        // refreshUri is called each time the dialog is built, so every pick gets its own target in
        // cropParams.
        cropParams.refreshUri();
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_crop_user_head, null);
        dialog.setContentView(view);

        // 相机
        TextView fromCamera = (TextView) view.findViewById(R.id.crop_form_camera);
        fromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // enable turns cropping on, and compress false routes the result into the upload
                // branch of onPhotoCropped.
                cropParams.enable = true;
                cropParams.compress = false;
                Intent intent = CropHelper.buildCameraIntent(cropParams);
                // Request code 128 for the camera; onActivityResult passes it to CropHelper
                // unchanged.
                startActivityForResult(intent, 128);
                dialog.dismiss();
            }
        });

        // 相册
        TextView fromPhoto = (TextView) view.findViewById(R.id.crop_form_photo);
        fromPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropParams.enable = true;
                cropParams.compress = false;
                Intent intent = CropHelper.buildGalleryIntent(cropParams);
                // Request code 127 for the gallery, handled the same way as the camera code.
                startActivityForResult(intent, 127);
                dialog.dismiss();
            }
        });

        return dialog;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void disableFileUriExposure() {
        StrictMode.VmPolicy.Builder b = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(b.build());
        b.detectFileUriExposure();
    }

    /**
     * 修改昵称弹窗
     */
    public Dialog updateNikeNameDialog() {
        // Validates the typed nickname and sends it to the server. The screen only changes later,
        // in onReceive.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_updae_nikename, null);
        dialog.setContentView(view);

        // 昵称
        final EditText nikeName = (EditText) view.findViewById(R.id.nike_name);
        ImageButton inputDaelte = (ImageButton) view.findViewById(R.id.input_delete);
        inputDaelte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nikeName.setText("");
            }
        });

        // 取消
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // 确定
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emoji check runs before pendingNickName is assigned, so rejected input
                // leaves the previous pending value in place.
                if (containsEmoji(nikeName.getText().toString())){
                    Toast.makeText(PersonInfoActivity.this,"不支持输入表情符号",Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    pendingNickName = nikeName.getText().toString();
                }
                // Whitespace-only input is rejected here. pendingNickName has already been set to
                // it, but no request is sent.
                if (pendingNickName == null || "".equals(pendingNickName.trim())) {
                    Toast.makeText(PersonInfoActivity.this,
                            getResources().getString(R.string.change_username_hint_not_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sending a name equal to the current one is blocked with a hint toast.
                if (pendingNickName.equals(LoginState.getInstance().getNickName())) {
                    Toast.makeText(PersonInfoActivity.this,
                            getResources().getString(R.string.person_info_change_username_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                // 修改
                UserApi.setUserNickName(pendingNickName);
                // The dialog closes right after the request is sent. Success is only reflected
                // when the nickname broadcast arrives.
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Checks each UTF-16 char on its own, so a supplementary character such as an emoji shows up
     * as a surrogate pair. For "a😀", 'a' (0x61) passes, then the high surrogate 0xD83D fails every
     * range and the method returns true. An empty string returns false.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidXmlChar(codePoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts 0x0, tab, LF, CR, 0x20–0xD7FF except U+263A, and 0xE000–0xFFFD. Surrogates
     * (0xD800–0xDFFF), 0xFFFE, 0xFFFF and the other control characters below 0x20 are rejected.
     */
    private static boolean isValidXmlChar(char codePoint) {
        return (codePoint == 0x0)
                || (codePoint == '\t')
                || (codePoint == '\n')
                || (codePoint == '\r')
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF) && (codePoint != '\u263A'))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }


    /**
     * 修改用户性别弹窗
     */
    public Dialog updateSexDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_update_user_sex, null);
        dialog.setContentView(view);

        // 设置性别(男/女/保密)
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.sex_radio_group);
        // Preselects a radio button by comparing the stored gender with the localized male and
        // female strings, falling back to the unknown option. getUserGender must be non-null here,
        // because equals is called on it.
        String userSex = LoginState.getInstance().getUserGender();
        if (userSex.equals(getResources().getString(R.string.person_info_sex_male))) {
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio_nan);
            radioButton.setChecked(true);
        } else if (userSex.equals(getResources().getString(R.string.person_info_sex_female))) {
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio_nv);
            radioButton.setChecked(true);
        } else {
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio_unknow);
            radioButton.setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group,
                                         int checkedId) {
                // Maps the checked button to the server code: 1 for male, 2 for female, 0 for
                // unknown. Any other id leaves it at -1.
                int sex = -1;
                switch (checkedId) {
                    case R.id.radio_nan:
                        sex = 1;
                        break;
                    case R.id.radio_nv:
                        sex = 2;
                        break;
                    case R.id.radio_unknow:
                        sex = 0;
                        break;
                }
                // The change is sent as soon as a button is checked, with no confirm step.
                // Checking the already-selected button fires no change, so the dialog stays open.
                UserApi.setUserSex(sex);
                dialog.dismiss();
            }
        });

        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "mCropHandler  Uri in path: " + requestCode + " , mCropParams.compress = " + resultCode);
        // Every result is handed to CropHelper along with its request code, so any other request
        // code started from this activity must be one CropHelper can handle or ignore.
        CropHelper.handleResult(cropCallback, requestCode, resultCode, data);
    }

    public void fileUpload(String url, String filePath, UploadCallback callback) {
        Log.i(TAG, "fileUpload(),filePath = " + url + "|" + filePath);
        File file = new File(filePath);
        // Sends the file as a multipart part named "photo" under its own file name. The callback
        // receives the raw response body.
        HttpUploader.post().addFile("photo", file.getName(), file)
                .url(url)
                .build().execute(callback);
    }

    public static void logFileUpload(String url, String filePath, UploadCallback callback) {
        // Appends "&id= " followed by the UUID and the current time in milliseconds, joined with
        // no separator. The file is posted under the part name "log".
        String captureUrl = url + "&id= " + LoginState.getInstance().getUUID() + System.currentTimeMillis();
        Log.d(TAG, "fileUpload(),filePath = " + captureUrl + "|" + filePath);
        File file = new File(filePath);
        HttpUploader.post().addFile("log", file.getName(), file)
                .url(captureUrl)
                .build().execute(callback);
    }
}
