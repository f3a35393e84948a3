/*
 * Main screen of the VPN client. It binds to LocalVpnService through the IVpnService interface and
 * lets the user switch the tunnel on or off. It shows connection time, the chosen line, remaining
 * VIP time and a daily sign-in button. Network callbacks for user status, personal info, notices
 * and sign-in report back by posting numbered messages to one Handler, whose switch updates the
 * views; message 9 reposts itself every ten minutes to keep status fresh. Broadcast receivers
 * registered in onCreate and removed in onDestroy carry VPN state changes, service errors and
 * login errors. Several static fields outlive a single instance, and onDestroy resets only some of
 * them.
 */
package com.talsafen.sfly.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talsafen.sfly.IVpnService;
import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.analysys.UserActivityStatistics;
import com.talsafen.sfly.callback.AuthJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.callback.UserStatusListener;
import com.talsafen.sfly.data.bean.AppConfigBean;
import com.talsafen.sfly.data.bean.DnsConfigBean;
import com.talsafen.sfly.data.bean.ShareIdBean;
import com.talsafen.sfly.data.bean.SinBean;
import com.talsafen.sfly.data.bean.UserStatusBean;
import com.talsafen.sfly.data.misc.DataSyncEvent;
import com.talsafen.sfly.data.misc.UserStatusEvent;
import com.talsafen.sfly.dialog.NetworkErrorDialog;
import com.talsafen.sfly.dialog.NoNetworkDialog;
import com.talsafen.sfly.dialog.NoticeDialog;
import com.talsafen.sfly.dialog.SignInDialog;
import com.talsafen.sfly.dnsconfig.ConfigUpdater;
import com.talsafen.sfly.dnsconfig.UpdateError;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.RemoteVpnSettings;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.manager.UserHandler;
import com.talsafen.sfly.update.Dialogs;
import com.talsafen.sfly.update.UpdateManager;
import com.talsafen.sfly.utils.ActivityUtils;
import com.talsafen.sfly.utils.AnalyticsEvents;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.DialogHelper;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.vpn.LocalVpnService;
import com.ralbeNor.ui.userActivity.UsersActivity;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Passed as the callback to userStatusListener. Its onSuccess copies the status bean into
 * LoginState and posts message 1; its onFail posts message 7. The View.OnClickListener side routes
 * every button on the screen through onClick.
 */
public class MainActivityNEW extends Activity implements View.OnClickListener, ResultCallback<UserStatusBean> {


    private static final String TAG = "MainActivityNEW";
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected and when powerVpn stops the
     * tunnel. Every caller checks it for null before calling setConfig, because a bind may still
     * be pending.
     */
    public static IVpnService remoteVpnService;
    /**
     * Created anew in each onCreate. onResume binds with it and onPause unbinds it, so each resume
     * and pause form one bind/unbind pair.
     */
    public static ServiceConnection vpnServiceConnection;
    /**
     * True from onCreate until onDestroy. It is public static so code outside this activity can
     * read it.
     */
    public static boolean isActive;
    /**
     * Static, so an update check runs only when no manager exists yet. onDestroy nulls it, and the
     * next onCreate builds a new one and checks again.
     */
    private static UpdateManager updateManager;
    private static ProgressDialog downloadProgressDialog;
    /**
     * Set true only while checkUpdateCompleted builds its prompt, so a call that re-enters during
     * that span returns at once.
     */
    private static boolean checkingUpdate = false;
    /**
     * Static progress dialog shown while an UP_CONFIG download runs. Message 8 closes it, and
     * onDestroy closes and clears it so the next instance builds one on its own context.
     */
    private static Dialog checkVpnDialog;
    /**
     * Debounce gate for powerVpn. Each toggle clears it, and message 15 sets it back 3000 ms
     * later, so taps inside that window only show a toast.
     */
    public static boolean vpnToggleEnabled = true;
    private VpnStateReceiver vpnStateReceiver;
    private RebootDialogReceiver rebootReceiver;
    private LoginStatusReceiver loginReceiver;
    private ImageView backButton;
    private ImageView closeVpnIcon;
    private ImageView centerRotateIcon;
    private View loginUserView;
    private TextView userProfileText;
    private View topLayout;
    private View buyVipView;
    private TextView vipTimerText;
    private View bottomBuyVipView;
    private View messageView;
    private Intent vpnIntent;
    private TextView openVpnText;
    // 用户信息
    private TextView loginText;
    private LinearLayout upLineLayout;
    private TextView lineNameText;
    private ImageView lineIcon;

    // 倒计时器
    private Chronometer vpnTimer;
    private TextView signInText;
    /**
     * Both outcomes of the config download go through message 8, so the dialog is dismissed on the
     * handler's thread and not on the download thread. The text in obj is not read by case 8.
     */
    UpdateError.Callback<UpdateError> configCallback = new UpdateError.Callback<UpdateError>() {

        @Override
        public void onSuccess() {
            Message msg = handler.obtainMessage();
            msg.what = 8;
            msg.obj = getString(R.string.go_check_vpn_true);
            handler.sendMessage(msg);
        }

        @Override
        public void onFailure(UpdateError error) {
            Message msg = handler.obtainMessage();
            msg.what = 8;
            msg.obj = error.getErrorMsg();
            handler.sendMessage(msg);
        }
    };
    /**
     * Double-back-to-exit flag. The first press sets it and message 6 clears it 2000 ms later; a
     * second press inside that window finishes the activity.
     */
    private boolean backPressed = false;

    private SharedPreferences prefs;
    /**
     * Last sign-in state received through message 17. Cases 19 and 20 read its gift_time, and they
     * fall back to a zero-day text when it is null or its gift_time is not positive.
     */
    private SinBean sinBean;
    /**
     * Built fresh on each sign-in tap in onClick. Cases 19 and 20 update it once the sinToUser
     * request it started returns.
     */
    private SignInDialog sinDialog;

    private NetworkErrorDialog networkDialog;
    private NoticeDialog noticeDialog;
    /**
     * Created lazily, either in connectVpn or when a CONNECTED broadcast arrives, and then reused;
     * connectVpn clears it before filling in new text.
     */
    NoNetworkDialog vipDialog;
    private static Dialog openVpnDialog;
    /**
     * Receives callbacks from the static updateManager. It drives the static download progress
     * dialog and builds confirm dialogs through Dialogs.UploadCnfirmContext.
     */
    UpdateManager.UpdateListener updateListener = new UpdateManager.UpdateListener() {

        AlertDialog alertDialog;

        @Override
        public void downloadProgressChanged(int progress) {

            // The progress dialog exists only after the user accepts an update, so progress
            // reports before that, or after it is dismissed, are dropped.
            if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                downloadProgressDialog.setProgress(progress);
            }
        }

        @Override
        public void downloadCompleted(Boolean sucess,
                                      CharSequence errorMsg) {

            if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                downloadProgressDialog.dismiss();
            }

            // On success, control passes to updateManager.update(). On failure, the user gets a
            // retry prompt.
            if (sucess) {
                updateManager.update();
            } else {

                // Retry calls downloadPackage again but does not reopen the progress dialog.
                // Because that dialog was dismissed above, later progress reports are dropped by
                // the isShowing check.
                alertDialog = Dialogs.UploadCnfirmContext(MainActivityNEW.this,
                        getText(R.string.dialog_error_title), getText(R.string.dialog_downfailed_msg),
                        getText(R.string.dialog_downfailed_btndown), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                updateManager.downloadPackage();
                                alertDialog.dismiss();
                            }
                        }, getText(R.string.dialog_downfailed_btnnext),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
            }

        }

        @Override
        public void downloadCanceled() {

        }

        @Override
        public void checkUpdateCompleted(Boolean hasUpdate,
                                         CharSequence updateInfo) {

            if (checkingUpdate) {
                return;
            }
            checkingUpdate = true;
            // Prompts only when an update exists. The message text is the fixed update text
            // followed by the updateInfo supplied by the manager.
            if (hasUpdate) {

                alertDialog = Dialogs.UploadCnfirmContext(MainActivityNEW.this,
                        getText(R.string.dialog_update_title), getText(R.string.dialog_update_msg).toString()
                                + updateInfo, getText(R.string.dialog_update_btnupdate),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A new horizontal progress dialog, range 0 to 100, is made on
                                // each acceptance. It is stored in the static field so
                                // downloadProgressChanged and downloadCompleted can reach it.
                                downloadProgressDialog = new ProgressDialog(MainActivityNEW.this);
                                downloadProgressDialog.setCanceledOnTouchOutside(false);
                                downloadProgressDialog.setMessage(getText(R.string.dialog_downloading_msg));
                                downloadProgressDialog.setIndeterminate(false);
                                downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                downloadProgressDialog.setMax(100);
                                downloadProgressDialog.setProgress(0);
                                downloadProgressDialog.show();
                                updateManager.downloadPackage();
                                alertDialog.dismiss();
                            }
                        }, getText(R.string.dialog_update_btnnext), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();

                            }
                        });
            }

            checkingUpdate = false;

        }
    };
    /**
     * Built with no Looper argument, so it uses the Looper of the thread that creates the
     * activity, the main thread. All view updates from network callbacks therefore go through
     * here. Cases: 1 status loaded, 6 back-press reset, 7 status failed, 8 close config dialog, 9
     * periodic refresh, 15 re-enable toggle, 16 resync UI with real VPN state, 17 sign-in state,
     * 19 sign-in succeeded, 20 sign-in failed.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Tells other EventBus subscribers that LoginState was just refreshed from the
                    // server.
                    EventBus.getDefault().post(new UserStatusEvent());

                    userProfileText.setText(getString(R.string.user_profile_vip_text,
                            CommonUtils.getDayMountByMills(LoginState.getInstance().getVipLife(), MainActivityNEW.this)));
                    if (LoginState.getInstance().isVip()) {
                        // For a VIP, the expiry text is built from the sum of vipLife and the
                        // server timer, passed to getDateBySeconds3. Non-VIPs get a fixed prompt
                        // instead.
                        vipTimerText.setText(CommonUtils.getDateBySeconds3(LoginState.getInstance().getVipLife()
                                + LoginState.getInstance().getTimer()));
                    } else {
                        vipTimerText.setText(getText(R.string.not_hava_vip_quick1));
                    }
                    Logger2.logI("viplife = " + LoginState.getInstance().getVipLife() + "time = "
                            + LoginState.getInstance().getTimer());
                    // The login prompt is shown only when no token is stored, that is, for a
                    // guest.
                    if (!TextUtils.isEmpty(LoginState.getInstance().getToken())){
                        loginText.setVisibility(View.GONE);
                    } else {
                        loginText.setVisibility(View.VISIBLE);
                    }
                    break;
                case 6:
                    backPressed = false;
                    break;
                case 7:
                    // On failure the error text replaces the profile text only when the relevant
                    // remaining life is zero or less: vipLife for a user with a token, UUIDLife
                    // for a guest. Otherwise the previous text stays.
                    if (!TextUtils.isEmpty(LoginState.getInstance().getToken())
                            && LoginState.getInstance().getVipLife() <= 0) {
                        userProfileText.setText(getString(R.string.user_profile_vip_text,
                                getString( R.string.user_info_error)));
                    } else if (TextUtils.isEmpty(LoginState.getInstance().getToken())
                            && LoginState.getInstance().getUUIDLife() <= 0) {
                        userProfileText.setText(getString(R.string.user_profile_vip_text,
                                getString( R.string.user_info_error)));
                    }
                    Logger2.logI("viplife = " + LoginState.getInstance().getVipLife() + "time = "
                            + LoginState.getInstance().getTimer());
                    if (LoginState.getInstance().isVip()) {
                        vipTimerText.setText(CommonUtils.getDateBySeconds3(LoginState.getInstance()
                                .getVipLife() + LoginState.getInstance().getTimer()));
                    } else {
                        vipTimerText.setText(getText(R.string.not_hava_vip_quick1));
                    }
                    if (!TextUtils.isEmpty(LoginState.getInstance().getToken())){
                        loginText.setVisibility(View.GONE);
                    } else {
                        loginText.setVisibility(View.VISIBLE);
                    }
                    break;
                case 8:
                    Logger2.logD("updateconfig aaaaaaaaaaaaaaaaaaaaaaa===================================================");

                    // Case 8 only closes the config dialog. onDestroy has already closed and
                    // cleared it when the download ends after the activity has gone.
                    if (null != checkVpnDialog) {
                        checkVpnDialog.dismiss();
                    }
                    break;
                case 9:
                    // With a token, it fetches logged-in status plus personal info; without one,
                    // it fetches status by device UUID only.
                    if (!TextUtils.isEmpty(LoginState.getInstance().getToken())) {
                        userStatusListener.setLoginStatus(true);
                        new UserHandler().getUserStatus(LoginState.getInstance().getUUID(), LoginState.getInstance().getToken(),
                                userStatusListener);
                        UserApi.getPersonalInfo(personalInfoCallback);
                    } else {
                        UserHandler userHandler = new UserHandler();
                        userHandler.getUserStatusUUID(LoginState.getInstance()
                                .getUUID(), userStatusListener);

                    }
                    // Re-arms itself 600000 ms (10 × 60 × 1000) later, so one queued message keeps
                    // the poll alive. onCreate queues the first one.
                    handler.sendEmptyMessageDelayed(9, 10 * 60 * 1000);
                    break;
                case 15:
                    // Ends the 3000 ms debounce started in powerVpn.
                    vpnToggleEnabled = true;
                    break;
                case 16:
                    // Fallback after showConnecting (20 s) or after a stop (3 s). It re-reads the
                    // real connection state so the screen does not stay on the spinner when no
                    // broadcast arrives.
                    updateUIByVpnStatus(CommonUtils.isVpnRealConnected());
                    break;
                case 17:
                    // A message without obj keeps the earlier sinBean.
                    if (null != msg.obj) {
                        sinBean = (SinBean) msg.obj;
                    }
                    signInText.setVisibility(View.VISIBLE);
                    // Already signed: the button is disabled and greyed. Not signed: it becomes
                    // clickable and shows the reward period formatted from gift_time.
                    if (sinBean.isHas_sign()) {
                        signInText.setClickable(false);
                        signInText.setBackgroundResource(R.drawable.home_radiobutton_signin_off);
                        signInText.setText(R.string.signed);
                        signInText
                                .setTextColor(getResources().getColor(R.color.vip_buy_txt_commons_color));
                    } else {
                        signInText.setClickable(true);
                        signInText.setBackgroundResource(R.drawable.main_sign_bg_selector);
                        signInText.setText(getString(R.string.sign_in_new) + CommonUtils.getDayMountByMills(sinBean.getGift_time(), MainActivityNEW.this));
                        signInText.setTextColor(getResources().getColor(R.color.black));
                    }
                    break;
                case 19:
                    // Sign-in succeeded. The button turns to the signed look at once, and the
                    // dialog opened in onClick shows the reward.
                    signInText.setVisibility(View.VISIBLE);
                    signInText.setClickable(false);
                    signInText.setText(R.string.signed);
                    signInText
                            .setTextColor(getResources().getColor(R.color.vip_buy_txt_commons_color));
                    if (null != sinBean && sinBean.getGift_time() > 0) {
                        sinBean.setHas_sign(true);
                        sinDialog.setSinTrue(CommonUtils.getDayMountByMills(sinBean.getGift_time(),
                                MainActivityNEW.this));
                    } else {
                        sinDialog.setSinTrue(CommonUtils.getDayMountByMills(0, MainActivityNEW.this));
                    }
                    signInText.setBackgroundResource(R.drawable.home_radiobutton_signin_off);
                    // Sign-in can add time, so this makes onDataSynEvent pull fresh status and
                    // share data.
                    EventBus.getDefault().post(new DataSyncEvent());
                    break;
                case 20:
                    // Sign-in failed. The dialog shows failure and the button goes back to its
                    // clickable look with the reward text.
                    sinDialog.setSinFalse();
                    signInText.setBackgroundResource(R.drawable.main_sign_bg_selector);
                    if (null != sinBean && sinBean.getGift_time() > 0) {
                        signInText.setText(getString(R.string.sign_in_new) + CommonUtils.getDayMountByMills(sinBean.getGift_time(), MainActivityNEW.this));
                    } else {
                        signInText.setText(getString(R.string.sign_in_new) + CommonUtils.getDayMountByMills(0, MainActivityNEW.this));
                    }
                    signInText.setTextColor(getResources().getColor(R.color.black));
                    break;
            }
        }

        ;
    };
    /**
     * Region code written by locationCallback. It starts as "NCN" and is saved to AppPrefs and
     * RemoteVpnSettings there.
     */
    private String userLocation = "NCN";
    /**
     * locationCallback uses the first entry as a required substring and the other three as
     * exclusions.
     */
    String regionNames[] = {"中国", "香港", "台湾", "澳门"};
    /**
     * Copies id, headimgurl, nickname and sex from the personal-info JSON into LoginState.
     * optString yields an empty string for a missing key, so absent fields overwrite stored ones
     * with "".
     */
    JsonCallbackAdapter userInfoCallback = new JsonCallbackAdapter() {

        @Override
        public void onSuccess(JSONObject obj, int errorCode) {

            super.onSuccess(obj, errorCode);
            Logger2.logD("headimgurl = " + obj);
            if (null != obj) {
                String id = obj.optString("id");
                LoginState.getInstance().setUserID(id);
                String headimgurl = obj.optString("headimgurl");
                LoginState.getInstance().setUserIcon(headimgurl);
                String nickname = obj.optString("nickname");
                LoginState.getInstance().setNickName(nickname);
                String gendar = obj.optString("sex");
                LoginState.getInstance().setUserGender(gendar);
                handler.sendEmptyMessage(4);
            } else {
                handler.sendEmptyMessage(5);
            }
        }

        @Override
        public void onFail(VolleyError error, String msg, int errorCode) {

            super.onFail(error, msg, errorCode);
            handler.sendEmptyMessage(5);
        }
    };
    /**
     * Constructed with this as the result callback. setLoginStatus switches it between the
     * logged-in and guest flows before each request.
     */
    private UserStatusListener userStatusListener = new UserStatusListener(this, true);
    /**
     * Wraps userInfoCallback in AuthJsonListener, and is passed to UserApi.getPersonalInfo
     * wherever personal info is refreshed.
     */
    AuthJsonListener personalInfoCallback = new AuthJsonListener(userInfoCallback);

    /**
     * Maps the share response into a ShareIdBean with defaults of 0, false or "" for missing keys,
     * and hands it to the handler as message 14.
     */
    AuthJsonListener shareIdCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {

        @Override
        public void onSuccess(JSONObject obj, int errorCode) {

            ShareIdBean shareIdBean = new ShareIdBean();
            shareIdBean.count = obj.optLong("count", 0);
            shareIdBean.days_des = obj.optLong("days_des", 0);
            shareIdBean.days_src = obj.optLong("days_src", 0);
            shareIdBean.code = obj.optString("code");
            shareIdBean.is_open = obj.optBoolean("is_open", false);
            shareIdBean.ad_url = obj.optString("ad_url");
            shareIdBean.ad_vnet_url = obj.optString("ad_vnet_url", "");

            Message msg = handler.obtainMessage();
            msg.obj = shareIdBean;
            msg.what = 14;
            handler.sendMessage(msg);
        }

        @Override
        public void onFail(VolleyError error, String msg, int errorCode) {

        }
    });

    /**
     * Order matters here. The layout must be set before initView looks up views. Receivers and
     * EventBus are registered here and released in onDestroy. vpnServiceConnection must exist
     * before onResume binds with it, and the first periodic status poll is queued last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_new);

        topLayout = findViewById(R.id.toplayout);
        ActivityUtils.initAfterSetContentView(this, topLayout);

        isActive = true;
        // Needed for the @Subscribe method onDataSynEvent. It is paired with the unregister call
        // in onDestroy.
        EventBus.getDefault().register(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        SFlyApplication.setSendAnalysisTime(new Date());
        setContentView(R.layout.activity_main_new);
        // When the launching intent carries an AppConfigBean under "UP_CONFIG", a config download
        // starts with checkVpnDialog covering the screen until message 8 closes it.
        final AppConfigBean upConfig = (AppConfigBean) getIntent()
                .getSerializableExtra("UP_CONFIG");
        // Static dialogs are built only when absent. checkVpnDialog is rebuilt after onDestroy
        // nulls it.
        if (null == checkVpnDialog) {
            checkVpnDialog = DialogHelper.getInstance().genDialog(this,
                    getString(R.string.go_check_vpn_process));
        }
        if (null == openVpnDialog) {
            openVpnDialog = DialogHelper.getInstance().genDialog(this,
                    getString(R.string.open_vpn_ing));
        }
        if (null != upConfig) {
            Logger2.logI("updateconfig bean version" + upConfig.getVersion());
            checkVpnDialog.show();
            // The download runs on a plain worker thread. Its result returns through
            // configCallback, which posts message 8 rather than touching views directly.
            new Thread() {

                public void run() {

                    super.run();
                    new ConfigUpdater(configCallback).startDownLoadConfig(upConfig);
                }

                ;
            }.start();
        }
        // Runs before initView so the stale start time is already cleared when initView calls
        // updateUIByVpnStatus.
        checkVpnServiceState();
        sendUpdateNotification();
        initView();

        Logger2.logI("UpdateManager UMENG_CHANNEL + = " + CommonUtils.getMetaData("UMENG_CHANNEL"));
        // The update check happens only when no manager is held. While a previous instance's
        // manager is still set, it is skipped.
        if (null == updateManager) {
            updateManager = new UpdateManager(this, updateListener);
            updateManager.checkUpdate(true);
        }
        // All three receivers are unregistered unconditionally in onDestroy, so they must be
        // registered on every onCreate path, as they are here.
        vpnStateReceiver = new VpnStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talsafen.sfly.vpn.LocalVpnService.VPN_STATE_CHANGE");
        filter.addAction("com.talsafen.sfly.GET_STATUS_SUCCESE_ACTION");
        registerReceiver(vpnStateReceiver, filter);

        rebootReceiver = new RebootDialogReceiver();
        IntentFilter filter_dialog = new IntentFilter();
        filter_dialog.addAction("com.talsafen.sfly.vpn.LocalVpnService.ERROR");
        registerReceiver(rebootReceiver, filter_dialog);

        loginReceiver = new LoginStatusReceiver();
        IntentFilter filter_login = new IntentFilter();
        filter_login.addAction("com.talsafen.sfly.vpn.LocalVpnService.loginerror");
        registerReceiver(loginReceiver, filter_login);

        // Only created here; binding happens in onResume. On connect it pushes the current unlock,
        // VIP and PC-speed flags so the service matches LoginState.
        vpnServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {

                Logger2.logV("onServiceConnected called");
                MainActivityNEW.remoteVpnService = IVpnService.Stub.asInterface(service);
                try {
                    MainActivityNEW.remoteVpnService.setConfig(LoginState.getInstance().isUnlocked(), LoginState.getInstance()
                            .isVip(), AppPrefs.getInstance().isUIPcSpeed());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {

                MainActivityNEW.remoteVpnService = null;
            }
        };


        // First periodic poll, 10 minutes from now. onResume already makes an immediate request
        // 500 ms after resume.
        handler.sendEmptyMessageDelayed(9, 10 * 60 * 1000);
    }

    @SuppressLint("WrongViewCast")
    public void initView() {

        openVpnText = (TextView) findViewById(R.id.open_vpn);
        closeVpnIcon = (ImageView) findViewById(R.id.close_vpn);
        vpnTimer = (Chronometer) findViewById(R.id.open_vpn_center);
        // Replaces the chronometer's default text with elapsed whole seconds formatted by
        // FormatMiss. For example, base 10000 ms and elapsedRealtime 75000 ms give (75000 − 10000)
        // / 1000 = 65.
        vpnTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer arg0) {

                arg0.setText(CommonUtils.FormatMiss((SystemClock.elapsedRealtime() - arg0.getBase()) / 1000));
            }
        });
        lineNameText = (TextView) findViewById(R.id.line_name);
        centerRotateIcon = (ImageView) findViewById(R.id.open_vpn_center_rotate);

        backButton = (ImageView) findViewById(R.id.open_vpn_back);
        backButton.setOnClickListener(this);

        loginUserView = findViewById(R.id.login_user);

        buyVipView = findViewById(R.id.buy_vip);

        userProfileText = (TextView) findViewById(R.id.userText);
        loginText = (TextView) findViewById(R.id.login_text);

        closeVpnIcon.setOnClickListener(this);
        buyVipView.setOnClickListener(this);
        loginUserView.setOnClickListener(this);

        messageView = findViewById(R.id.message);
        messageView.setOnClickListener(this);
        if (CommonUtils.isVpnRealConnected()) {
            updateUIByVpnStatus(true);

        } else {
            updateUIByVpnStatus(false);
        }
        upLineLayout = (LinearLayout) findViewById(R.id.up_line);
        lineNameText = (TextView) findViewById(R.id.line_name);
        lineIcon = (ImageView) findViewById(R.id.line_icon);
        // An empty saved line shows the "set road" placeholder instead of a name.
        String roadSet = AppPrefs.getInstance().getRoadSet();
        if (TextUtils.isEmpty(roadSet)) {
            lineNameText.setText(getResources().getString(R.string.netroad_set_road));
        } else {
            lineNameText.setText(roadSet);
        }
        String selectedLineCountry = AppPrefs.getInstance().getSelectedLineCountry();
        // The flag icon is chosen from the saved country code by DnsConfigBean.getLineIcon.
        int lineIconByCountryCode = DnsConfigBean.getLineIcon(selectedLineCountry);
        lineIcon.setImageResource(lineIconByCountryCode);
        upLineLayout.setOnClickListener(this);

        signInText = (TextView) findViewById(R.id.sin_time);
        signInText.setOnClickListener(this);
        // Stays unclickable until message 17 reports that the user has not signed in yet.
        signInText.setClickable(false);
        bottomBuyVipView = findViewById(R.id.buy_vip);
        bottomBuyVipView.setOnClickListener(this);
        vipTimerText = (TextView) findViewById(R.id.user_timer);
    }

    /**
     * The two checks are independent. If either the service is not running or no real VPN is up,
     * the connected flag and saved start time are cleared, so the timer later starts from zero.
     */
    private void checkVpnServiceState() {

        if (!LocalVpnService.isServiceRunning(this, "com.talsafen.sfly.vpn.LocalVpnService")) {
            RemoteVpnSettings.setVpnConnected(false);
            AppPrefs.getInstance().setSpeedStartTime(0);
        }

        if (!CommonUtils.isVpnRealConnected()) {
            RemoteVpnSettings.setVpnConnected(false);
            AppPrefs.getInstance().setSpeedStartTime(0);
        }
    }

    /**
     * Has LocalVpnService send its update-notification intent.
     */
    private void sendUpdateNotification() {

        LocalVpnService.sendUpdateNotificationIntent(MainActivityNEW.this);
    }

    /**
     * First press shows a toast and opens a 2000 ms window via message 6. A second press inside it
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {

        if (!backPressed) {
            Toast.makeText(MainActivityNEW.this, R.string.back_tips, Toast.LENGTH_SHORT).show();
            backPressed = true;
            handler.sendEmptyMessageDelayed(6, 2000);
        } else {
            finish();
        }

    }

    /**
     * Rebinds the service, records whether the saved timer base may be restored, writes the
     * remaining-time text from local state at once, and after 500 ms requests fresh status,
     * notices and sign-in state.
     */
    @Override
    protected void onResume() {

        super.onResume();

        AppEventsLogger.newLogger(this).logEvent(AnalyticsEvents.MAIN_OPENED);
        UserActivityStatistics.openUi();

        // connect VpnService
        if (vpnIntent == null) {
            vpnIntent = new Intent(MainActivityNEW.this, LocalVpnService.class);
        }

        if (vpnIntent != null && vpnServiceConnection != null) {
            Logger2.logV("call bindService");
            // BIND_AUTO_CREATE creates the service if it is not running. The matching unbind is in
            // onPause.
            bindService(vpnIntent, vpnServiceConnection, Context.BIND_AUTO_CREATE);
            // A binding kept from earlier may still be live. If so, push config now; otherwise
            // onServiceConnected pushes it once the bind completes.
            if (remoteVpnService != null) {
                try {
                    Logger2.logV("MainActivityNEW onResume, isUnlock="
                            + LoginState.getInstance().isUnlocked() + ", isVip=" + LoginState.getInstance().isVip());
                    remoteVpnService.setConfig(LoginState.getInstance().isUnlocked(), LoginState.getInstance()
                            .isVip(), AppPrefs.getInstance().isUIPcSpeed());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // updateUIByVpnStatus reads this flag to decide whether to restore the start time saved in
        // onPause or start counting from now.
        if (LocalVpnService.isVpnConnected(this)) {
            AppPrefs.getInstance().setNeedSetTimeBase(true);
        } else {
            AppPrefs.getInstance().setNeedSetTimeBase(false);
        }

        // A logged-in user sees days from vipLife, a guest sees days from UUIDLife. Login
        // visibility follows the token.
        if (!TextUtils.isEmpty(LoginState.getInstance().getToken())) {
            userProfileText.setText(getString(R.string.user_profile_vip_text,
                    CommonUtils.getDayMountByMills(LoginState.getInstance().getVipLife(), this)));
            loginText.setVisibility(View.GONE);
        } else {
            userProfileText.setText(getString(R.string.user_profile_vip_text,
                    CommonUtils.getDayMountByMills(LoginState.getInstance().getUUIDLife(), this)));
            loginText.setVisibility(View.VISIBLE);

        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!TextUtils.isEmpty(LoginState.getInstance().getToken())) {
                    userStatusListener.setLoginStatus(true);
                    new UserHandler().getUserStatus(LoginState.getInstance().getUUID(),
                            LoginState.getInstance().getToken(), userStatusListener);
                    UserApi.getPersonalInfo(personalInfoCallback);
                } else {
                    UserHandler userHandler = new UserHandler();
                    userHandler.getUserStatusUUID(LoginState.getInstance()
                            .getUUID(), userStatusListener);
                }
                // Notices are requested in "cn" when the device language is Chinese, otherwise in
                // "en".
                if (CommonUtils.isZh(MainActivityNEW.this)) {
                    UserApi.getMainNotice("cn", noticeCallback);
                } else {
                    UserApi.getMainNotice("en", noticeCallback);
                }
                // 判断是否已签到
                if (LoginState.getInstance().isLoginStatus()) {
                    UserApi.isSign(signCallback);
                } else {
                    UserApi.isSignUnLogin(signCallback);
                }
            }
        }, 500);
    }

    /**
     * Runs on the main thread. It is triggered by the DataSyncEvent posted in case 19 and by any
     * other poster, and refreshes status, personal info and share data. A guest gets the guest
     * share endpoint and UUID status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(DataSyncEvent event) {

        if (!TextUtils.isEmpty(LoginState.getInstance().getToken())) {
            userStatusListener.setLoginStatus(true);
            new UserHandler().getUserStatus(LoginState.getInstance().getUUID(),
                    LoginState.getInstance().getToken(), userStatusListener);
            UserApi.getPersonalInfo(personalInfoCallback);
            UserApi.getShareUser(shareIdCallback);
        } else {
            UserApi.getShareUnUser(shareIdCallback);
            UserHandler userHandler = new UserHandler();
            userHandler.getUserStatusUUID(LoginState.getInstance().getUUID(), userStatusListener);

        }
    }

    /**
     * Request codes: 100 is the system VPN consent screen, 17 is the line picker, 102 is the user
     * screen, and 103 is login, which needs no action here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The config is pushed first whatever the result. On consent, the start time is zeroed
        // before starting, so the timer counts from now; the UI and connected flag are set at once
        // instead of waiting for the CONNECTED broadcast.
        if (requestCode == 100) {
            if (remoteVpnService != null) {
                try {
                    Logger2.logV("Call iService.setConfig()");
                    remoteVpnService.setConfig(LoginState.getInstance().isUnlocked(), LoginState.getInstance().isVip(),
                            AppPrefs.getInstance().isUIPcSpeed());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Logger2.logV("iService RemoteException");
                }
            } else {
                Logger2.logV("iService is null");
            }

            if (resultCode == RESULT_OK) {
                AppPrefs.getInstance().setSpeedStartTime(0);
                startVpnService();
                updateUIByVpnStatus(true);

                RemoteVpnSettings.setVpnConnected(true);

            } else {
                updateUIByVpnStatus(false);

            }

        } else if (requestCode == 103) {

        } else if (requestCode == 17) {
            // Only an OK result from the line picker redraws the line name and icon from AppPrefs.
            if (Activity.RESULT_OK == resultCode) {
                String roadSet = AppPrefs.getInstance().getRoadSet();
                String selectedLineCountry = AppPrefs.getInstance().getSelectedLineCountry();
                int lineIconByCountryCode = DnsConfigBean.getLineIcon(selectedLineCountry);
                lineIcon.setImageResource(lineIconByCountryCode);
                if (TextUtils.isEmpty(roadSet)) {
                    lineNameText.setText(getResources().getString(R.string.netroad_set_road));
                } else {
                    lineNameText.setText(roadSet);
                }

            }
        } else if (requestCode == 102) {
            // After the user screen, a non-VIP state means a downgrade or logout. The text
            // switches to guest time, the listener switches to guest mode, a running tunnel is
            // stopped, and guest status is fetched.
            if (!LoginState.getInstance().isVip()) {
                userProfileText.setText(getString(R.string.user_profile_vip_text,
                        CommonUtils.getDayMountByMills(LoginState.getInstance().getUUIDLife(),
                                MainActivityNEW.this)));
                userStatusListener.setLoginStatus(false);
                if (CommonUtils.isVpnRealConnected()) {
                    // powerVpn branches on isVpnRealConnected rather than its argument, so this
                    // call stops the tunnel because one is up.
                    powerVpn(true);
                }
                new UserHandler().getUserStatusUUID(LoginState.getInstance()
                        .getUUID(), userStatusListener);
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // This button starts a connection through connectVpn, which checks network and account
            // before powerVpn.
            case R.id.open_vpn_back:
                connectVpn();
                break;
            case R.id.close_vpn:
                Logger2.logI("stopVpn R.id.close_vpn");
                // powerVpn stops the tunnel here because the close icon is visible only while
                // connected.
                powerVpn(true);

                break;
            case R.id.buy_vip:
                Intent intent1 = new Intent();
                intent1.setClass(MainActivityNEW.this, BuyVipActivity.class);
                startActivity(intent1);

                overridePendingTransition(R.anim.activity_start, R.anim.activity_stay);

                break;
            case R.id.login_user:
                Intent intent = new Intent(MainActivityNEW.this, UsersActivity.class);
                startActivityForResult(intent, 102);
                overridePendingTransition(R.anim.activity_start, R.anim.activity_stay);
                break;
            case R.id.message:

                startActivity(new Intent(this, NoticesListActivity.class));
                break;
            case R.id.up_line:
                // The line cannot change while a tunnel is up. Otherwise the picker opens with the
                // current line, or the placeholder, under "key_app_road", and returns as request
                // 17.
                if (CommonUtils.isVpnRealConnected()) {
                    Toast.makeText(MainActivityNEW.this, R.string.line_selected_tips,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent2 = new Intent(this, AppRoadSetActivity.class);
                    String roadSet = AppPrefs.getInstance().getRoadSet();
                    intent2.putExtra(
                            "key_app_road",
                            TextUtils.isEmpty(roadSet) ? MainActivityNEW.this
                                    .getString(R.string.netroad_set_road) : roadSet);
                    startActivityForResult(intent2, 17);
                }

                break;
            case R.id.sin_time:
                // Signing in needs a login. A logged-in user gets a new dialog and the request,
                // whose result arrives as message 19 or 20; a guest is sent to LoginActivity.
                if (LoginState.getInstance().isLoginStatus()) {
                    AppEventsLogger.newLogger(this).logEvent(AnalyticsEvents.SIGN_IN_CLICKED);
                    sinDialog = new SignInDialog(MainActivityNEW.this, R.style.MyDialog);
                    sinDialog.show();
                    UserApi.sinToUser(sinToUserCallback);
                } else {
                    Intent intentlogin = new Intent(MainActivityNEW.this, LoginActivity.class);
                    startActivity(intentlogin);
                }
                break;
            case R.id.user_profile_login_rl:
                if (LoginState.getInstance().isLoginStatus()) {
                    Intent intentlogin = new Intent(MainActivityNEW.this, PersonInfoActivity.class);
                    startActivityForResult(intentlogin, 102);
                } else {
                    Intent intentlogin = new Intent(MainActivityNEW.this, LoginActivity.class);
                    startActivityForResult(intentlogin, 103);
                }
                break;
        }

    }

    /**
     * A null bean is ignored. Logged-in users get VIP life, VIP flag, unlock flag and timer
     * stored; guests get only UUID life and timer. Message 1 then redraws the profile.
     */
    @Override
    public void onSuccess(UserStatusBean bean, int errorCode) {

        if (bean != null) {
            if (LoginState.getInstance().isLoginStatus()) {
                LoginState.getInstance().setVipLife(bean.vipLife);
                LoginState.getInstance().setIsVip(bean.isVip);
                LoginState.getInstance().setUnlocked(bean.isUnlocked);
                LoginState.getInstance().setTimer(bean.time);
            } else {
                LoginState.getInstance().setUUIDLife(bean.uuidLife);
                LoginState.getInstance().setTimer(bean.time);
            }
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onFail(VolleyError error, String msg, int errorCode) {

        // Message 7 shows an error text only when the stored remaining time is zero or less.
        handler.sendEmptyMessage(7);
    }

    @Override
    protected void onPause() {

        // The spinner is cleared first, then the service is unbound, and then the timer base is
        // saved so the next resume can carry on counting.
        super.onPause();
        if (CommonUtils.isVpnRealConnected()) {
            resetConnectingState();
        }

        if (vpnServiceConnection != null) {
            unbindService(MainActivityNEW.vpnServiceConnection);
        }

        if (CommonUtils.isVpnRealConnected()) {
            // The base is in elapsedRealtime milliseconds. Saving it lets updateUIByVpnStatus
            // restore it when the timer is hidden and needSetTimeBase is true.
            long speedStartTime = vpnTimer.getBase();
            AppPrefs.getInstance().setSpeedStartTime(speedStartTime);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The receivers and EventBus registered in onCreate are released here. Each unregister
        // must match a register made on this instance.
        isActive = false;
        unregisterReceiver(vpnStateReceiver);
        unregisterReceiver(rebootReceiver);
        unregisterReceiver(loginReceiver);

        EventBus.getDefault().unregister(this);

        if (null != checkVpnDialog && checkVpnDialog.isShowing()) {
            checkVpnDialog.dismiss();
        }
        // Static state is cleared so the next instance builds a dialog on its own context and runs
        // the update check again.
        checkVpnDialog = null;
        updateManager = null;
        // Ends the 10-minute status poll that case 9 keeps posting.
        handler.removeMessages(9);
    }

    public void dissmissPro() {

    }

    public void showProcess() {

    }

    /**
     * Shown from VpnStateReceiver right after prefs is loaded, so prefs is non-null here. Both the
     * dismiss button and the settings button write "xiaomi" = false so the prompt is not shown
     * again.
     */
    private void showMiuiDialog() {

        RelativeLayout nullLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_xiaomi_shenyin, null);
        final Dialog dialog = new AlertDialog.Builder(MainActivityNEW.this).create();
        TextView mingxie = (TextView) nullLayout.findViewById(R.id.dialog_xiaomi_1);
        mingxie.setText(Html.fromHtml(getString(R.string.xiaomi_shenyin1)));
        TextView lujing = (TextView) nullLayout.findViewById(R.id.dialog_xiaomi_2);
        lujing.setText(Html.fromHtml(getString(R.string.xiaomi_shenyin_lujing1)));
        dialog.show();
        // The content is replaced after show() because the AlertDialog installs its own layout
        // when first shown, which would overwrite a view set earlier.
        dialog.getWindow().setContentView(nullLayout);
        setDialogSize(dialog);
        View doit = nullLayout.findViewById(R.id.xiaomi_delect);
        CheckBox checkBox = (CheckBox) nullLayout.findViewById(R.id.iv_no_notice);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        doit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The two values are written in separate commit() calls, each saved synchronously.
                // "xiaomi_delete" records when the user dismissed the prompt, in milliseconds
                // since the epoch.
                prefs.edit().putBoolean("xiaomi", false).commit();
                prefs.edit().putLong("xiaomi_delete", System.currentTimeMillis()).commit();
                dialog.dismiss();

            }
        });

        TextView goSetting = (TextView) nullLayout.findViewById(R.id.goSetting);
        goSetting.setVisibility(View.VISIBLE);
        goSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Opens MyProtectActivity and then the vendor power settings through CommonUtils,
                // then marks the prompt as seen.
                Intent lixian = new Intent(MainActivityNEW.this, MyProtectActivity.class);
                startActivity(lixian);
                CommonUtils.goPowerkeeper(MainActivityNEW.this);
                prefs.edit().putBoolean("xiaomi", false).commit();
                dialog.dismiss();
            }
        });

    }

    /**
     * Same flow and shared layout as the MIUI prompt, but with Huawei text and icon, and settings
     * reached through jumppHuawei. It writes the same "xiaomi" flag.
     */
    private void showHuaweiDialog() {

        RelativeLayout nullLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_xiaomi_shenyin, null);
        final Dialog dialog = new AlertDialog.Builder(MainActivityNEW.this).create();
        TextView mingxie = (TextView) nullLayout.findViewById(R.id.dialog_xiaomi_1);
        mingxie.setText(Html.fromHtml(getString(R.string.huawei_shenyin)));
        TextView lujing = (TextView) nullLayout.findViewById(R.id.dialog_xiaomi_2);
        lujing.setText(Html.fromHtml(getString(R.string.huawei_shenyin_lujing)));
        ImageView iv_icon = (ImageView) nullLayout.findViewById(R.id.icon_xiaomi);
        iv_icon.setImageResource(R.drawable.huawei_mobil);
        dialog.show();
        dialog.getWindow().setContentView(nullLayout);
        setDialogSize(dialog);
        View doit = nullLayout.findViewById(R.id.xiaomi_delect);
        CheckBox checkBox = (CheckBox) nullLayout.findViewById(R.id.iv_no_notice);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        doit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prefs.edit().putBoolean("xiaomi", false).commit();
                prefs.edit().putLong("xiaomi_delete", System.currentTimeMillis()).commit();
                dialog.dismiss();

            }
        });

        TextView goSetting = (TextView) nullLayout.findViewById(R.id.goSetting);
        goSetting.setVisibility(View.VISIBLE);
        goSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent lixian = new Intent(MainActivityNEW.this, MyProtectActivity.class);
                startActivity(lixian);
                CommonUtils.jumppHuawei(MainActivityNEW.this);
                prefs.edit().putBoolean("xiaomi", false).commit();
                dialog.dismiss();
            }
        });

    }


    /**
     * Centers the dialog at 80% of the display's width and height. For a 1080 × 1920 display that
     * is 864 × 1536, with the products truncated to int.
     */
    private void setDialogSize(Dialog dialog) {

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8); // 宽度
        lp.height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.8); // 高度
        dialogWindow.setAttributes(lp);
    }

    /**
     * Each service ERROR broadcast opens a new informational dialog. Its only button closes it.
     */
    private class RebootDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityNEW.this);
            builder.setTitle(getString(R.string.activity_44_bug_title));
            builder.setMessage(getString(R.string.activity_44_bug_info));
            builder.setPositiveButton(getString(R.string.activity_44_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.show();
            Logger2.logV("show reboot dialog");
        }
    }

    /**
     * A service login-error broadcast wipes the stored login. The screen is not redrawn here; it
     * updates on the next status result.
     */
    private class LoginStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            LoginState.getInstance().clearLoginStatus();
        }
    }


    /**
     * Entry point for the connect button. With no network it shows the network dialog. A non-VIP
     * is sent to login (guest) or purchase (logged in). A VIP with zero or negative remaining life
     * gets the buy dialog. Only then does powerVpn start a connection.
     */
    private void connectVpn() {
        if (null == networkDialog) {
            networkDialog = new NetworkErrorDialog(MainActivityNEW.this, R.style.MyDialog);
        }
        if (null == vipDialog) {
            vipDialog = new NoNetworkDialog(MainActivityNEW.this, R.style.MyDialog);
        }
        // Both dialogs are reused, so old text and listeners are cleared before setting new ones.
        vipDialog.clear();
        networkDialog.clear();
        if (!CommonUtils.isConnected()) {
            networkDialog.setMessage(getString(R.string.not_have_net),
                    getString(R.string.not_have_net1));
            networkDialog.show();
        } else {
            if (!LoginState.getInstance().isVip()) {
                if (!LoginState.getInstance().isLoginStatus()) {
                    vipDialog.setMessage(getString(R.string.not_hava_vip_and_user),
                            getString(R.string.login_regist));
                    // This setMessage overload sets the action for the dialog's button, here
                    // opening LoginActivity.
                    vipDialog.setMessage(new NoNetworkDialog.ReloadListener() {
                        @Override
                        public void reload() {

                            startActivity(new Intent(MainActivityNEW.this, LoginActivity.class));
                        }
                    });
                    vipDialog.show();
                } else {
                    vipDialog.setMessage(getString(R.string.not_hava_vip_and_user1),
                            getString(R.string.buy));
                    vipDialog.setMessage(new NoNetworkDialog.ReloadListener() {
                        @Override
                        public void reload() {

                            startActivity(new Intent(MainActivityNEW.this, BuyVipActivity.class));
                        }
                    });
                    vipDialog.show();
                }
            } else {
                if (!LoginState.getInstance().isLoginStatus()) {
                    // Guests are checked against UUIDLife and logged-in users against vipLife. A
                    // value of 0 or less stops here with the buy dialog.
                    if (LoginState.getInstance().getUUIDLife() <= 0) {
                        DialogHelper.showBuyVipDialog(MainActivityNEW.this, R.string.diy_road_desc_5);
                        return;
                    }
                } else {
                    if (LoginState.getInstance().getVipLife() <= 0) {
                        DialogHelper.showBuyVipDialog(MainActivityNEW.this, R.string.diy_road_desc_5);
                        return;
                    }
                }

                powerVpn(false);
            }
        }
    }

    /**
     * Switches between the connected view (close icon, running timer) and the idle view (connect
     * button, hidden timer). The spinner always ends via resetConnectingState.
     */
    public void updateUIByVpnStatus(boolean isVpnConnected) {

        if (isVpnConnected) {
            openVpnText.setVisibility(View.GONE);
            closeVpnIcon.setVisibility(View.VISIBLE);
            // A base is chosen only when the timer was hidden, so repeated calls while it is
            // visible do not reset the count. A saved start above 0 with needSetTimeBase true is
            // restored; otherwise counting starts at the current elapsedRealtime.
            if (vpnTimer.getVisibility() == View.GONE) {
                Logger2.logI("SettingsManager.getInstance().getSpeedStartTime() = "
                        + AppPrefs.getInstance().isNeedSetTimeBase());
                if (0 < AppPrefs.getInstance().getSpeedStartTime() && AppPrefs.getInstance().isNeedSetTimeBase()) {
                    vpnTimer.setBase(AppPrefs.getInstance().getSpeedStartTime());
                } else {
                    vpnTimer.setBase(SystemClock.elapsedRealtime());
                }
            }
            vpnTimer.setVisibility(View.VISIBLE);

            vpnTimer.start();
            backButton.setVisibility(View.GONE);

        } else {
            backButton.setVisibility(View.VISIBLE);
            openVpnText.setVisibility(View.VISIBLE);
            closeVpnIcon.setVisibility(View.GONE);
            vpnTimer.setVisibility(View.GONE);
            // An idle state zeroes the saved start so the next connection counts from zero.
            AppPrefs.getInstance().setSpeedStartTime(0);
            vpnTimer.stop();
        }
        resetConnectingState();
    }

    private void showConnecting() {

        // Queues message 16 for 20000 ms later, so the screen is redrawn from the real VPN state
        // even when no CONNECTED broadcast arrives.
        handler.sendEmptyMessageDelayed(16, 20000);
        backButton.setEnabled(false);
        // The animation starts only when none is attached, so repeated calls do not stack
        // rotations. It turns once every 3000 ms about the button's center, forever, until
        // resetConnectingState clears it.
        if (backButton != null && backButton.getAnimation() == null) {
            Animation rotateAnimation = new RotateAnimation(0.0f, 360.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(3000L);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            backButton.startAnimation(rotateAnimation);
            openVpnText.setText(getString(R.string.connectioning));
        }
    }

    private void resetConnectingState() {

        // Undoes showConnecting: re-enables the button, stops the rotation and restores the idle
        // label.
        backButton.setEnabled(true);
        backButton.clearAnimation();
        openVpnText.setText(getString(R.string.connection));

    }

    /**
     * Toggles the tunnel from isVpnRealConnected; the boolean argument is not read. Each call
     * closes the 3000 ms debounce gate. Connecting shows the spinner and checks config, then
     * either asks for system consent (result as request 100) or starts the service when consent
     * was already given.
     */
    public void powerVpn(boolean enabled) {

        if (!vpnToggleEnabled) {
            Toast.makeText(MainActivityNEW.this, R.string.ClickTooFast, Toast.LENGTH_SHORT).show();
            return;
        }

        vpnToggleEnabled = false;
        handler.sendEmptyMessageDelayed(15, 3000);

        if (!CommonUtils.isVpnRealConnected()) {
            showConnecting();

            // When the config check fails, the method returns with the spinner still showing; the
            // queued message 16 clears it after 20 s.
            if (!ConfigUpdater.checkConfig(this)) {
                Logger2.logI("updateconfig checkc onfig error");
                return;
            }
            CommonUtils.setUmengForVpn(this);
            // Switch button is turning to ON
            Log.i(TAG, "Service Switch is turning to ON.");
            // This local intent is the system consent screen, distinct from the vpnIntent field
            // used for binding. A null value means consent was already granted.
            Intent vpnIntent = LocalVpnService.getPrepareVpnIntent(MainActivityNEW.this);
            if (vpnIntent != null) {
                Log.i(TAG, "Starting VPN confirmation dialog");
                startActivityForResult(vpnIntent, 100);
            } else {
                Log.i(TAG, "Already approved, starting LocalVpnService");
                startVpnService();
            }
        } else {
            Log.i(TAG, "Service Switch is turning to OFF.");
            // The stop path zeroes the saved start time, asks the service to stop and drops the
            // remote reference. setConfig calls are skipped until onServiceConnected sets it
            // again.
            AppPrefs.getInstance().setSpeedStartTime(0);
            LocalVpnService.sendVpnStopIntent(this);
            // The connection stays, so onPause still unbinds it and onResume binds again.
            remoteVpnService = null;
            Logger2.logV("set ((MainActivityNEW)mActivity).iService null");
            // Redraws the screen from the real state 3000 ms later, in addition to any
            // DISCONNECTED broadcast.
            handler.sendEmptyMessageDelayed(16, 3000);
        }
    }

    private void startVpnService() {

        Logger2.logV("Call LocalVpnService.sendVpnStartIntent");
        // Sends LocalVpnService the intent that starts the tunnel. It is called both after consent
        // in request 100 and directly from powerVpn when consent was already granted.
        LocalVpnService.sendVpnStartIntent(MainActivityNEW.this);
    }

    /**
     * No-op base for JSON callbacks. userInfoCallback overrides both methods and calls super
     * first.
     */
    class JsonCallbackAdapter implements ResultCallback<JSONObject> {

        @Override
        public void onSuccess(JSONObject response, int errorCode) {

        }

        @Override
        public void onFail(VolleyError error, String msg, int errorCode) {

        }
    }


    /**
     * Turns service state broadcasts into UI changes. CONNECTED also triggers the one-time vendor
     * power-settings prompt; a status-success broadcast is only logged.
     */
    private class VpnStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if ("com.talsafen.sfly.vpn.LocalVpnService.VPN_STATE_CHANGE".equals(action)) {
                    // The state travels as a Serializable extra. A missing or unknown state
                    // matches neither branch and leaves the UI unchanged.
                    LocalVpnService.VpnState state = (LocalVpnService.VpnState) intent
                            .getSerializableExtra("vpn_state");
                    if (LocalVpnService.VpnState.CONNECTED == state) {
                        if (null == vipDialog) {
                            vipDialog = new NoNetworkDialog(MainActivityNEW.this,
                                    R.style.MyDialog);
                        }
                        // 展示弹框
                        prefs = getSharedPreferences("checkbox", MODE_PRIVATE);

                        // The prompt appears only on MIUI or Huawei devices while the flag is
                        // still true. The flag is written false before the dialogs open, so a
                        // second CONNECTED broadcast does not repeat it.
                        if (prefs.getBoolean("xiaomi", true) && (CommonUtils.isMIUI() || CommonUtils.isHUAWEI())) {
                            prefs.edit().putBoolean("xiaomi", false).commit();

                            if (CommonUtils.isMIUI()) {
                                showMiuiDialog();//小米手机
                            }
                            if (CommonUtils.isHUAWEI()) {
                                showHuaweiDialog();//华为手机
                            }
                        }

                        updateUIByVpnStatus(true);
                        dissmissPro();
                        Logger2.logI("[MainActivityNEW]Receive VPN_STATE_CHANGE CONNECTED"
                                + LoginState.getInstance().getVipLife() + CommonUtils.isVpnRealConnected());
                    } else if (LocalVpnService.VpnState.DISCONNECTED == state) {
                        Logger2.logI("stopVpn R.id.close_vpn1");

                        updateUIByVpnStatus(false);
                        Logger2.logV("[MainActivityNEW]Receive VPN_STATE_CHANGE DISCONNECTED");
                    }
                } else if ("com.talsafen.sfly.GET_STATUS_SUCCESE_ACTION".equals(action)) {

                    Logger2.logV("MainActivityNEW: receive com.talsafen.sfly.GET_STATUS_SUCCESE_ACTION");
                }
            }

        }

    }

    /**
     * Classifies the server-reported location. A name holding the first regionNames entry and none
     * of the other three gives "CN"; anything else gives "NCN". An empty name keeps the previous
     * userLocation, which is still saved with the name.
     */
    AuthJsonListener locationCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {

        @Override
        public void onSuccess(JSONObject json, int errorCode) {

            if (null != json) {
                String name = json.optString("location");
                Logger2.logI("Location get:" + json.toString());
                if (!TextUtils.isEmpty(name)) {
                    if (!name.contains(regionNames[0]) || name.contains(regionNames[1])
                            || name.contains(regionNames[2]) || name.contains(regionNames[3])) {
                        userLocation = "NCN";
                    } else {
                        userLocation = "CN";
                    }
                }

                AppPrefs.getInstance().setUserLocation(userLocation);
                RemoteVpnSettings.setLocation(name);
                RemoteVpnSettings.setSavedUserLocation(userLocation);
                AppPrefs.getInstance().setHaveLocation(true);
            }
        }

        @Override
        public void onFail(VolleyError error, String msg, int errorCode) {

        }
    });

    /**
     * Shows each server notice once. A non-empty id is wrapped as "|" + id + "id" and looked up in
     * the saved id string. For example, id 12 gives "|12id", and a saved "|7id|5id" becomes
     * "|12id|7id|5id". The newest id goes first and the string is cut to 40 characters, dropping
     * the oldest.
     */
    AuthJsonListener noticeCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject, int errorCode) {

            if (null != jsonObject) {
                final String id = jsonObject.optString("id", "");
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                String idint = "|" + id + "id";
                String noticeIds = AppPrefs.getInstance().getNoticeId();
                if (noticeIds.contains(idint)) {
                    return;
                } else {
                    String newNoticeIds = idint + noticeIds;
                    if (newNoticeIds.length() > 40) {
                        newNoticeIds = newNoticeIds.substring(0, 40);
                    }

                    // The id is recorded before the title is checked, so a notice with an empty
                    // title is also marked as seen and never shown.
                    AppPrefs.getInstance().setNoticeId(newNoticeIds);
                }

                final String title = jsonObject.optString("title", "");
                final String info = jsonObject.optString("info", "");
                if (TextUtils.isEmpty(title)) {
                    return;
                }

                // The dialog is built and shown on the handler's thread, reusing one NoticeDialog
                // cleared before each use.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null == noticeDialog) {
                            noticeDialog = new NoticeDialog(MainActivityNEW.this,
                                    R.style.MyDialog);
                        }
                        noticeDialog.clear();
                        noticeDialog.setMessage(title, info);
                        noticeDialog.show();
                    }
                });

            }
        }

        @Override
        public void onFail(VolleyError error, String msg, int errorCode) {

        }
    });

    /**
     * Copies the sign-in and video-task fields into a SinBean, with false or 0 for missing keys,
     * and passes it to message 17 to draw the button.
     */
    AuthJsonListener signCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject, int errorCode) {

            if (null != jsonObject) {
                Logger2.logI("sinjson = " + jsonObject.toString());
                long timer = jsonObject.optLong("gift_time");
                boolean isSign = jsonObject.optBoolean("has_sign", false);
                boolean isShow = jsonObject.optBoolean("isopen", false);
                long videoTimer = jsonObject.optLong("videotask_gift_time");
                boolean isVideoShow = jsonObject.optBoolean("videotask_isopen", false);
                boolean isVideoSign = jsonObject.optBoolean("videotask_done", false);

                SinBean s = new SinBean();
                s.setGift_time(timer);
                s.setHas_sign(isSign);
                s.setIsopen(isShow);
                s.setVideotask_gift_time(videoTimer);
                s.setVideotask_isopen(isVideoShow);
                s.setHas_video_sign(isVideoSign);
                Message msg = handler.obtainMessage();
                msg.what = 17;
                msg.obj = s;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(18);
            }
        }

        @Override
        public void onFail(VolleyError error, String msg, int errorCode) {

            handler.sendEmptyMessage(18);
        }
    });


    /**
     * Result of the sign-in request started in onClick. Success logs an analytics event and posts
     * 19; failure posts 20, and both update the dialog and button.
     */
    AuthJsonListener sinToUserCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject, int errorCode) {
            AppEventsLogger.newLogger(MainActivityNEW.this).logEvent(AnalyticsEvents.SIGN_IN_SUCCESS);
            handler.sendEmptyMessage(19);
        }

        @Override
        public void onFail(VolleyError error, String msg, int errorCode) {

            handler.sendEmptyMessage(20);
        }
    });
}
