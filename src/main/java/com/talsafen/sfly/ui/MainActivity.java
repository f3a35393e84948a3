/*
 * Drives the app's main screen: it hosts MainFragment and builds a side drawer with a profile
 * header, a daily sign-in row, a share-code row and a menu, keeping them in step with the account.
 * Network results arrive in AuthJsonListener callbacks and in this activity's own UserStatusBean
 * callback. These mostly store data in LoginState or AppPrefs, then post a numbered message to one
 * Handler that does the view work. onResume binds LocalVpnService through IVpnService and pushes
 * the unlock, VIP and PC-speed flags, and onPause unbinds. Receivers and an EventBus subscription
 * registered in onCreate are released in onDestroy, which also stops the ten-minute status
 * refresh.
 */
package com.talsafen.sfly.ui;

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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.talsafen.sfly.IVpnService;
import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.analysys.UserActivityStatistics;
import com.talsafen.sfly.callback.AuthJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.callback.UserStatusListener;
import com.talsafen.sfly.data.adapter.UserProfileAdapter;
import com.talsafen.sfly.data.bean.AppConfigBean;
import com.talsafen.sfly.data.bean.ShareIdBean;
import com.talsafen.sfly.data.bean.SinBean;
import com.talsafen.sfly.data.bean.UserProfileBean;
import com.talsafen.sfly.data.bean.UserStatusBean;
import com.talsafen.sfly.data.misc.DataSyncEvent;
import com.talsafen.sfly.data.misc.UserStatusEvent;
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
import com.talsafen.sfly.network.RequestManager;
import com.talsafen.sfly.ui.viewsupport.CustomNetworkImageView;
import com.talsafen.sfly.update.Dialogs;
import com.talsafen.sfly.update.UpdateManager;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.AnalyticsEvents;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.DialogHelper;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.vpn.LocalVpnService;
import com.talsafen.sfly.widget.RedDotTextView;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.inmobi.sdk.InMobiSdk;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener, ResultCallback<UserStatusBean> {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Public and assigned in initLeftLayout; onBackPressed and openLeftLayout dereference it, so
     * they rely on onCreate having run initView first.
     */
    public DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Set true in onCreate and false in onDestroy. Being static it is shared by every instance, so
     * whichever instance is destroyed clears it, even if another instance is still alive.
     */
    public static boolean isActive = false;

    private RelativeLayout leftMenuLayout;

    /**
     * Adapter for the drawer menu list; onResume and the 104 result call notifyDataSetChanged on
     * it so rows redraw with current state.
     */
    private UserProfileAdapter menuAdapter;

    /**
     * Header views inflated from user_layout in initLeftLayout; handler messages, onResume and
     * onActivityResult write to them without null checks, so initLeftLayout must run before any of
     * those can fire.
     */
    private TextView loginNameText;
    private TextView vipText;
    private CustomNetworkImageView headImageView;
    /**
     * Each of the four receivers is registered in onCreate and unregistered in onDestroy; a new
     * receiver needs both calls or unregisterReceiver will throw or the receiver will leak.
     */
    private VpnStateReceiver vpnStateReceiver;
    private RebootDialogReceiver errorReceiver;
    private LoginErrorReceiver loginErrorReceiver;
    private UserHeadReceiver headChangedReceiver;

    private RelativeLayout loginLayout;
    /**
     * Created and committed in initView; the handler, the receivers, onPause and onActivityResult
     * all call into it directly.
     */
    private MainFragment mainFragment;
    private ListView userProfileList;

    /**
     * Paired with menuTitles by index in initLeftLayout, so menuTitles may hold at most six
     * entries or the lookup menuIcons[i] goes out of bounds.
     */
    private final int[] menuIcons = {
            R.drawable.buy_icon,
            R.drawable.navi_ic_location_normal,
            R.drawable.navi_ic_netdetect,
            R.drawable.navi_ic_miui,
            R.drawable.navi_ic_safastbox,
            R.drawable.navi_ic_setting
    };

    private String[] menuTitles;
    /**
     * Static, so it is created by the first instance that passes the check in onCreate and then
     * kept for the whole process; it holds the updateListener of that instance.
     */
    private static UpdateManager updateManager;

    /**
     * Re-entry guard for checkUpdateCompleted, shared by all instances because it is static.
     */
    private static boolean isCheckingUpdate;

    private View mailToMeView;
    private RelativeLayout shareLayout;
    private TextView shareIdText;
    private RedDotTextView shareRedDot;

    /**
     * Double-back-to-exit state: the first back press sets it, and message 6, posted 2000 ms
     * later, clears it again.
     */
    private boolean backPressed = false;
    private static Dialog configDialog;
    /**
     * Sign-in state written by message 10; messages 12, 13 and 15 read it without a null check, so
     * they assume message 10 has already been handled.
     */
    private SinBean signBean;
    private RelativeLayout signLayout;
    private ImageView signImage;
    private TextView signTimeText;
    /**
     * A new SignInDialog is made on each sign-in tap; messages 12 and 13 update whichever one was
     * made last.
     */
    private SignInDialog signDialog;
    private NoticeDialog noticeDialog;
    /**
     * Opened in VpnStateReceiver right before either device dialog is shown; the dialogs' buttons
     * write through it, so they rely on that order.
     */
    private SharedPreferences checkboxPrefs;
    /**
     * Latest share data from message 14, passed to ShareIDActivity when the share row is tapped;
     * it stays null until the first share response arrives.
     */
    private ShareIdBean shareBean;

    /**
     * Turns the sign-in status JSON into a SinBean and posts it as message 10; a null body or a
     * failed request posts 11, which hides the sign-in row. Missing keys fall back to 0 or false,
     * so an empty object still shows the row as unsigned with a gift of 0 formatted by
     * getDayMountByMills.
     */
    AuthJsonListener sinCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {

        @Override
        public void onSuccess(JSONObject jsonObject, int statusCode) {
            if (jsonObject != null) {
                long gift_time = jsonObject.optLong("gift_time");
                boolean has_sign = jsonObject.optBoolean("has_sign", false);
                boolean isopen = jsonObject.optBoolean("isopen", false);
                SinBean bean = new SinBean();
                bean.setGift_time(gift_time);
                bean.setHas_sign(has_sign);
                bean.setIsopen(isopen);

                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = bean;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(11);
            }
        }

        @Override
        public void onFail(VolleyError volleyError, String tag, int statusCode) {
            handler.sendEmptyMessage(11);
        }
    });

    /**
     * Copies id, headimgurl, nickname and sex into LoginState, then posts 4 so the avatar reloads.
     * A null body or a failure posts 5, which has no case in the handler, so the header keeps
     * whatever it showed. Missing keys are stored as empty strings by optString.
     */
    NoOpJsonCallback personalInfoCallbackImpl = new NoOpJsonCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject, int statusCode) {
            super.onSuccess(jsonObject, statusCode);
            Logger2.logD("headimgurl = " + jsonObject);
            if (jsonObject != null) {
                String uid = jsonObject.optString("id");
                LoginState.getInstance().setUserID(uid);
                String headimgurl = jsonObject.optString("headimgurl");
                LoginState.getInstance().setUserIcon(headimgurl);
                String nickname = jsonObject.optString("nickname");
                LoginState.getInstance().setNickName(nickname);
                String sex = jsonObject.optString("sex");
                LoginState.getInstance().setUserGender(sex);
                handler.sendEmptyMessage(4);
            } else {
                handler.sendEmptyMessage(5);
            }
        }

        @Override
        public void onFail(VolleyError volleyError, String tag, int statusCode) {
            super.onFail(volleyError, tag, statusCode);
            handler.sendEmptyMessage(5);
        }
    };

    /**
     * Reports to this activity's onSuccess and onFail. setLoginStatus is switched before requests
     * so it matches whether a token exists.
     */
    private UserStatusListener userStatusCallback = new UserStatusListener(this, true);
    /**
     * Must stay below personalInfoCallbackImpl: fields initialise in declaration order, and if
     * this line came first it would wrap a null callback.
     */
    AuthJsonListener personalInfoCallback = new AuthJsonListener(personalInfoCallbackImpl);
    /**
     * Builds a ShareIdBean with 0, false or empty-string defaults and posts it as message 14. A
     * failed request is ignored, so the share row keeps its previous state.
     */
    AuthJsonListener shareUserCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject, int statusCode) {
            ShareIdBean shareBean = new ShareIdBean();
            shareBean.count = jsonObject.optLong("count", 0);
            shareBean.days_des = jsonObject.optLong("days_des", 0);
            shareBean.days_src = jsonObject.optLong("days_src", 0);
            shareBean.code = jsonObject.optString("code");
            shareBean.is_open = jsonObject.optBoolean("is_open", false);
            shareBean.ad_url = jsonObject.optString("ad_url");
            Message message = handler.obtainMessage();
            message.obj = shareBean;
            message.what = 14;
            handler.sendMessage(message);
        }

        @Override
        public void onFail(VolleyError volleyError, String tag, int statusCode) {

        }
    });
    /**
     * All view updates from network callbacks go through this switch by message code. The
     * no-argument Handler constructor binds it to the Looper of the thread that creates the
     * activity, which is the main thread, so each case may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Status refresh succeeded; onSuccess has already written LoginState. Notify
                // EventBus subscribers, then show VIP time and VIP state and make the fragment's
                // try text visible.
                case 1:
                    EventBus.getDefault().post(new UserStatusEvent());

                    vipText.setText(getString(R.string.user_profile_vip_text, CommonUtils.getDayMountByMills(LoginState.getInstance().getVipLife(), MainActivity.this)));
                    mainFragment.updateVipStatus(LoginState.getInstance().isVip());
                    mainFragment.setTryTvVisible(true);
                    break;
                case 2:
                    // The cast below unboxes msg.obj as an Integer error code; a message without
                    // obj returns early instead of throwing.
                    if (msg.obj == null) {
                        return;
                    }
                    int errorCode = (int) msg.obj;
                    Toast.makeText(MainActivity.this, ApiConstants.getErrorMsg(errorCode), Toast.LENGTH_LONG).show();
                    break;
                // Posted after the profile fetch stores a new icon URL. The view's URL is reset to
                // empty, then loadUserHead fetches the current icon 100 ms later; nothing happens
                // when the icon URL is empty.
                case 4:
                    if (!TextUtils.isEmpty(LoginState.getInstance().getUserIcon())) {
                        headImageView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader imageLoader = RequestManager.getInstance().getImageLoader();
                                headImageView.setImageUrl("", imageLoader);
                                loadUserHead();
                            }
                        }, 100);
                    }
                    break;
                // Sent 2000 ms after the first back press, so a later press shows the toast again
                // instead of exiting.
                case 6:
                    backPressed = false;
                    break;
                // Status request failed. The error text replaces the VIP line only when the
                // balance that applies is used up: VIP life for users with a token, UUID life
                // otherwise. A remaining time already on screen is kept.
                case 7:
                    if (!TextUtils.isEmpty(LoginState.getInstance().getToken())) {
                        if (LoginState.getInstance().getVipLife() <= 0) {
                            String error = (String) msg.obj;
                            vipText.setText(getString(R.string.user_profile_vip_text, getString(R.string.user_info_error)));
                        }
                    } else {
                        if (LoginState.getInstance().getUUIDLife() <= 0) {
                            vipText.setText(getString(R.string.user_profile_vip_text, getString(R.string.user_info_error)));
                        }
                    }
                    break;
                case 8:
                    Logger2.logD("updateconfig aaaaaaaaaaaaaaaaaaaaaaa===================================================");
                    // configDialog is created in onCreate and dismissed here whether the config
                    // update succeeded or failed. onDestroy has already closed and cleared it when
                    // the download ends after the activity has gone.
                    if (null != MainActivity.configDialog) {
                        MainActivity.configDialog.dismiss();
                    }
                    break;
                case 9:
                    if (!TextUtils.isEmpty(LoginState.getInstance().getToken())) {
                        userStatusCallback.setLoginStatus(true);
                        new UserHandler().getUserStatus(LoginState.getInstance().getUUID(), LoginState.getInstance().getToken(), userStatusCallback);
                        UserApi.getPersonalInfo(personalInfoCallback);
                    } else {
                        new UserHandler().getUserStatusUUID(LoginState.getInstance().getUUID(), userStatusCallback);
                    }
                    // The handler re-posts 9 to itself, so the status refresh repeats every 10 *
                    // 60 * 1000 = 600000 ms (ten minutes) until onDestroy removes it.
                    handler.sendEmptyMessageDelayed(9, 10 * 60 * 1000);
                    break;
                // Unlike case 15 this ignores isopen and always shows the row. Signed: not
                // clickable, pressed icon, signed text. Unsigned: clickable, with the gift shown
                // as a plus sign followed by getDayMountByMills of gift_time.
                case 10:
                    signBean = (SinBean) msg.obj;
                    signLayout.setVisibility(View.VISIBLE);
                    if (signBean.isHas_sign()) {
                        signLayout.setClickable(false);
                        signImage.setImageResource(R.drawable.navi_signin_ic_pressed);
                        signTimeText.setText(R.string.signed);
                    } else {
                        signLayout.setClickable(true);
                        signImage.setImageResource(R.drawable.navi_signin_ic_normal);
                        signTimeText.setText("+" + CommonUtils.getDayMountByMills(signBean.getGift_time(), MainActivity.this));
                    }


                    break;
                case 11:
                    signLayout.setVisibility(View.GONE);
                    break;
                // Sign-in accepted: signBean is marked signed locally and the dialog shows the
                // gift. Status is then requested again, so the added time reaches LoginState and
                // message 1 redraws the VIP line.
                case 12:

                    signLayout.setVisibility(View.VISIBLE);
                    signLayout.setClickable(false);
                    signBean.setHas_sign(true);
                    signTimeText.setText(R.string.signed);
                    signDialog.setSinTrue(CommonUtils.getDayMountByMills(signBean.getGift_time(), MainActivity.this));
                    signImage.setImageResource(R.drawable.navi_signin_ic_pressed);
                    if (!TextUtils.isEmpty(LoginState.getInstance().getToken())) {

                        new UserHandler().getUserStatus(LoginState.getInstance().getUUID(), LoginState.getInstance().getToken(), userStatusCallback);
                    } else {
                        new UserHandler().getUserStatusUUID(LoginState.getInstance().getUUID(), userStatusCallback);
                    }

                    break;
                // Sign-in failed: the dialog switches to its failure state and the row goes back
                // to the unsigned look; clickability stays as case 10 left it.
                case 13:
                    signDialog.setSinFalse();
                    signImage.setImageResource(R.drawable.navi_signin_ic_normal);
                    signTimeText.setText("+" + CommonUtils.getDayMountByMills(signBean.getGift_time(), MainActivity.this));
                    break;
                // is_open false hides the row. An empty code shows the red dot and hides the id
                // text. Otherwise the code is shown, and the dot argument comes from comparing
                // count with the stored share size. Example: count 3 and stored size 2 pass 1;
                // equal values pass 0.
                case 14:
                    shareBean = (ShareIdBean) msg.obj;
                    if (shareBean.is_open) {
                        shareLayout.setVisibility(View.VISIBLE);
                        if (shareBean.code.length() == 0) {
                            shareRedDot.setRedDotVisibility(View.VISIBLE);
                            shareIdText.setVisibility(View.GONE);
                        } else {
                            Logger2.logI("logi = shareBean.count " + shareBean.count + "   " + AppPrefs.getInstance().getShareSize());
                            if (shareBean.count != AppPrefs.getInstance().getShareSize()) {
                                shareRedDot.setRedDotVisibility(1);
                            } else {
                                shareRedDot.setRedDotVisibility(0);
                            }
                            shareIdText.setVisibility(View.VISIBLE);
                            shareIdText.setText(shareBean.code);

                        }
                    } else {
                        shareLayout.setVisibility(View.GONE);
                    }

                    break;
                // Redraws the sign-in row from the stored signBean and hides it when isopen is
                // false; like 12 and 13 it needs signBean to be set.
                case 15:
                    if (!signBean.isopen()) {
                        signLayout.setVisibility(View.GONE);
                    } else {
                        signLayout.setVisibility(View.VISIBLE);
                        if (signBean.isHas_sign()) {
                            signLayout.setClickable(false);
                            signImage.setImageResource(R.drawable.navi_signin_ic_pressed);
                            signTimeText.setText(R.string.signed);
                        } else {
                            signLayout.setClickable(true);
                            signTimeText.setText("+" + CommonUtils.getDayMountByMills(signBean.getGift_time(), MainActivity.this));
                            signImage.setImageResource(R.drawable.navi_signin_ic_normal);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Result of the sign-in request: success posts 12 and failure posts 13. The response body is
     * not read.
     */
    AuthJsonListener signCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject, int statusCode) {
            handler.sendEmptyMessage(12);

        }

        @Override
        public void onFail(VolleyError volleyError, String tag, int statusCode) {
            handler.sendEmptyMessage(13);
        }
    });
    /**
     * Both outcomes post message 8, so the blocking config dialog closes whether the download
     * worked or not. obj carries either a success string or the error text.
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
        public void onFailure(UpdateError updateError) {
            Message msg = handler.obtainMessage();
            msg.what = 8;
            msg.obj = updateError.getErrorMsg();
            handler.sendMessage(msg);
        }
    };
    /**
     * Last location class, either CN or NCN; it keeps its previous value when a response has no
     * location text.
     */
    private String userLocation = "NCN";
    /**
     * Classification rule used below: a location counts as CN only if it contains the first entry
     * and none of the other three.
     */
    String locationNames[] = {"中国", "香港", "台湾", "澳门"};
    /**
     * Stores the class in AppPrefs and RemoteVpnSettings and sets HaveLocation, so onResume stops
     * asking. A failure is ignored, and the next onResume retries.
     */
    AuthJsonListener locationCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {

        @Override
        public void onSuccess(JSONObject jsonObject, int statusCode) {
            String location;
            if (jsonObject != null) {
                location = jsonObject.optString("location");
                Logger2.logI("Location get:" + jsonObject.toString());
                if (!TextUtils.isEmpty(location)) {
                    if (location.contains(locationNames[0]) && !location.contains(locationNames[1]) && !location.contains(locationNames[2]) && !location.contains(locationNames[3]))
                        userLocation = "CN";
                    else
                        userLocation = "NCN";
                }
                AppPrefs.getInstance().setUserLocation(userLocation);
                RemoteVpnSettings.setLocation(location);
                RemoteVpnSettings.setSavedUserLocation(userLocation);
                AppPrefs.getInstance().setHaveLocation(true);
                // The VPN restarts only when the class changes. Example: saved NCN and new CN
                // writes CN and calls restartVpn; saved CN and new CN writes nothing new.
                if (!AppPrefs.getInstance().getSavedUserLocation().equals(userLocation)) {
                    AppPrefs.getInstance().setSavedUserLocation(userLocation);
                    LocalVpnService.restartVpn(MainActivity.this);
                }
                AppPrefs.getInstance().setSavedUserLocation(userLocation);
            }
        }

        @Override
        public void onFail(VolleyError volleyError, String tag, int statusCode) {
        }
    });
    /**
     * Shows each server notice at most once, keyed by its id. A missing or empty id stops here,
     * before anything is recorded.
     */
    AuthJsonListener noticeCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject, int statusCode) {
            if (jsonObject != null) {
                String id = jsonObject.optString("id", "");
                if (TextUtils.isEmpty(id))
                    return;
                // 标记公告是否出现过
                id = "|" + id + "id";
                // Stored markers are kept newest first. Example: id 42 becomes |42id; with stored
                // |41id|40id the new value is |42id|41id|40id. The bars and the trailing id text
                // stop id 4 from matching inside |42id.
                String prefstr = AppPrefs.getInstance().getNoticeId();
                if (prefstr.contains(id))
                    return;
                id += prefstr;
                // The cap of 40 characters (eight five-character markers) drops the oldest markers
                // and may leave one cut short, so very old notices can match again.
                if (id.length() > 40)
                    id = id.substring(0, 40);
                AppPrefs.getInstance().setNoticeId(id);
                final String title = jsonObject.optString("title", "");
                final String info = jsonObject.optString("info", "");
                // An empty title still leaves its id recorded above, so that notice is never shown
                // later.
                if (!TextUtils.isEmpty(title)) {
                    // Runs on the handler's thread. One NoticeDialog is created lazily and reused,
                    // and it is cleared before each new message.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (noticeDialog == null)
                                noticeDialog = new NoticeDialog(MainActivity.this, R.style.MyDialog);
                            noticeDialog.clear();
                            noticeDialog.setMessage(title, info);
                            noticeDialog.show();
                        }
                    });
                }
            }
        }

        @Override
        public void onFail(VolleyError volleyError, String tag, int statusCode) {

        }
    });

    /**
     * Order matters: menuTitles is loaded before initView, because initLeftLayout reads it.
     * setContentView comes before initView and the share-row lookups, and initView creates
     * drawerLayout before setupDrawerToggle uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        Logger2.logD("-------");
        EventBus.getDefault().register(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        SFlyApplication.setSendAnalysisTime(new Date());
        menuTitles = getResources().getStringArray(R.array.user_Profile_Arr1);
        setContentView(R.layout.main_frame_activity);
        highSpeedDownload = AppPrefs.getInstance().isHighSpeedDownload();
        // A config passed in the launching intent under UP_CONFIG is downloaded on a background
        // thread. The non-cancelable dialog blocks the screen until configCallback posts message
        // 8.
        final AppConfigBean bean = (AppConfigBean) this.getIntent().getSerializableExtra("UP_CONFIG");
        // The dialog is static; onDestroy closes and clears it, so each activity builds its own
        // with its own context.
        if (configDialog == null) {
            configDialog = DialogHelper.getInstance().genDialog(this, getString(R.string.go_check_vpn_process));
            configDialog.setCanceledOnTouchOutside(false);
            configDialog.setCancelable(false);
        }
        if (bean != null) {
            Logger2.logI("updateconfig bean version" + bean.getVersion());
            configDialog.show();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    ConfigUpdater configUpdater = new ConfigUpdater(configCallback);
                    configUpdater.startDownLoadConfig(bean);
                }
            }.start();
        }

        resetVpnStateIfStopped();
        sendUpdateNotification();
        initView();
        setupDrawerToggle();
        Logger2.logI("UpdateManager UMENG_CHANNEL + = " + CommonUtils.getMetaData("UMENG_CHANNEL"));
        // Runs at most once per process, because the manager is static and checked for null. It
        // also needs the UMENG_CHANNEL meta-data to equal the literal compared here;
        // checkUpdate(true) then reports through updateListener.
        if (updateManager == null && CommonUtils.getMetaData("UMENG_CHANNEL").equals("ture")) {
            updateManager = new UpdateManager(this, updateListener);
            updateManager.checkUpdate(true);
        }
        // The state receiver handles both VPN state changes and the status-success broadcast; its
        // actions must match what VpnStateReceiver.onReceive compares.
        vpnStateReceiver = new VpnStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talsafen.sfly.vpn.LocalVpnService.VPN_STATE_CHANGE");
        filter.addAction("com.talsafen.sfly.GET_STATUS_SUCCESE_ACTION");
        registerReceiver(vpnStateReceiver, filter);
        errorReceiver = new RebootDialogReceiver();
        IntentFilter errorFilter = new IntentFilter();
        errorFilter.addAction("com.talsafen.sfly.vpn.LocalVpnService.ERROR");
        registerReceiver(errorReceiver, errorFilter);

        loginErrorReceiver = new LoginErrorReceiver();
        IntentFilter loginErrorFilter = new IntentFilter();
        loginErrorFilter.addAction("com.talsafen.sfly.vpn.LocalVpnService.loginerror");
        registerReceiver(loginErrorReceiver, loginErrorFilter);

        headChangedReceiver = new UserHeadReceiver();
        IntentFilter headFilter = new IntentFilter();
        headFilter.addAction("ACTION_USER_HEAD_CHANGED");
        registerReceiver(headChangedReceiver, headFilter);

        // Stored in a static field and replaced on every onCreate. onResume binds with it and
        // onPause unbinds. On connect it wraps the binder as IVpnService and pushes the current
        // unlock, VIP and PC-speed flags; any failure is only printed.
        vpnServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger2.logV("onServiceConnected called");
                vpnService = IVpnService.Stub.asInterface(service);
                try {
                    vpnService.setConfig(LoginState.getInstance().isUnlocked(), LoginState.getInstance().isVip(),
                            AppPrefs.getInstance().isUIPcSpeed());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                vpnService = null;
            }
        };
        //分享ID
        shareLayout = (RelativeLayout) findViewById(R.id.share_lin);
        shareIdText = (TextView) findViewById(R.id.share_id);
        shareRedDot = (RedDotTextView) findViewById(R.id.share_name_textview);
        shareRedDot.setWithRatio(0.88f);
        shareRedDot.setHeightRatio(0.0f);
        shareLayout.setOnClickListener(this);
//定时
        handler.sendEmptyMessageDelayed(9, 10 * 60 * 1000);
    }

    /**
     * Two separate checks: whether the service is running, and CommonUtils.isVpnRealConnected. If
     * either reports no VPN, the connected flag is cleared and the speed start time reset to 0, so
     * a stale connected flag does not reach the screen.
     */
    private void resetVpnStateIfStopped() {
        //need to reset vpn status if not running
        boolean vpnReallyRunning = LocalVpnService.isServiceRunning(this, "com.talsafen.sfly.vpn.LocalVpnService");
        if (!vpnReallyRunning) {
            RemoteVpnSettings.setVpnConnected(false);
            AppPrefs.getInstance().setSpeedStartTime(0);
        }

        if (!CommonUtils.isVpnRealConnected()) {
            RemoteVpnSettings.setVpnConnected(false);
            AppPrefs.getInstance().setSpeedStartTime(0);
        }
    }

    /**
     * 更新通知
     */
    private void sendUpdateNotification() {
        LocalVpnService.sendUpdateNotificationIntent(this);
    }

    /**
     * commitAllowingStateLoss does not throw if state was already saved. initLeftLayout must run
     * before the login check, because it creates loginNameText and vipText. The benefit dialog is
     * shown at most once, guarded and then recorded through the ActivityDialog pref.
     */
    public void initView() {

        mainFragment = new MainFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_content_frame_parent, mainFragment);
        fragmentTransaction.commitAllowingStateLoss();
        initLeftLayout();
        if (LoginState.getInstance().isLoginStatus()) {
            loginNameText.setText(LoginState.getInstance().getNickName());
            vipText.setText(getString(R.string.user_profile_vip_text, CommonUtils.getDayMountByMills(LoginState.getInstance().getVipLife(), this)));
        }
        if (AppPrefs.getInstance().isBenefitDuring() && CommonUtils.isBenefitChannel() && !AppPrefs.getInstance().hasShowActivityDialog()) {
            DialogHelper.showRegistBenefitDialog(MainActivity.this);
            AppPrefs.getInstance().setShowActivityDialog(true);
        }
    }

    /**
     * 返回键监听
     */
    @Override
    public void onBackPressed() {
        // An open drawer takes the press. Otherwise the first press shows a toast and sets
        // backPressed, and a second press within 2000 ms, before message 6 clears it, finishes the
        // activity. The drawer menu calls this method to close itself after launching a screen.
        if (drawerLayout.isDrawerOpen(leftMenuLayout)) {
            drawerLayout.closeDrawer(leftMenuLayout);
        } else {
            if (!backPressed) {
                Toast.makeText(this, R.string.back_tips, Toast.LENGTH_SHORT).show();
                backPressed = true;
                handler.sendEmptyMessageDelayed(6, 2000);
            } else {
                finish();
            }

        }
    }

    /**
     * Runs on every return to the screen. It binds the service (matched by unbindService in
     * onPause) and redraws the header from cached LoginState. After 500 ms it sends the status,
     * profile, share, location and notice requests.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.newLogger(this).logEvent(AnalyticsEvents.EVENT_MAIN_RESUME);
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
        UserActivityStatistics.openUi();

        if (vpnIntent == null) {
            vpnIntent = new Intent(this, LocalVpnService.class);
        }
        //bind and connect to LocalVpnService
        if (vpnIntent != null && vpnServiceConnection != null) {
            Logger2.logV("call bindService");
            bindService(vpnIntent, vpnServiceConnection, Context.BIND_AUTO_CREATE);
            // unbindService in onPause does not call onServiceDisconnected, so vpnService can
            // still hold the earlier binder here; in that case the flags are pushed at once, and
            // again when onServiceConnected fires.
            if (vpnService != null) {
                try {
                    Logger2.logV("MainActivity onResume, isUnlock="
                            + LoginState.getInstance().isUnlocked() + ", isVip="
                            + LoginState.getInstance().isVip());
                    vpnService.setConfig(LoginState.getInstance().isUnlocked(), LoginState.getInstance()
                            .isVip(), AppPrefs.getInstance().isUIPcSpeed());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        refreshLoginInfo();
        // NeedSetTimeBase mirrors the current VPN connection on each resume; onPause saves the
        // fragment's timer base while connected.
        if (LocalVpnService.isVpnConnected(this)) {
            AppPrefs.getInstance().setNeedSetTimeBase(true);
        } else {
            AppPrefs.getInstance().setNeedSetTimeBase(false);
        }

        // Users with a token see VIP life; others see the life tied to their UUID.
        if (!TextUtils.isEmpty(LoginState.getInstance().getToken())) {
            vipText.setText(getString(R.string.user_profile_vip_text, CommonUtils.getDayMountByMills(LoginState.getInstance().getVipLife(), this)));
        } else {
            vipText.setText(getString(R.string.user_profile_vip_text, CommonUtils.getDayMountByMills(LoginState.getInstance().getUUIDLife(), this)));
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Same branch rule as message 9: with a token, status is requested with uuid and
                // token, plus the profile and the logged-in share data; without one, the UUID
                // status and anonymous share data are requested.
                if (!TextUtils.isEmpty(LoginState.getInstance().getToken())) {
                    userStatusCallback.setLoginStatus(true);
                    new UserHandler().getUserStatus(LoginState.getInstance().getUUID(), LoginState.getInstance().getToken(), userStatusCallback);
                    UserApi.getPersonalInfo(personalInfoCallback);
                    UserApi.getShareUser(shareUserCallback);

                } else {
                    UserApi.getShareUnUser(shareUserCallback);
                    new UserHandler().getUserStatusUUID(LoginState.getInstance().getUUID(), userStatusCallback);
                }

                // Asked only until one response succeeds, because locationCallback sets
                // HaveLocation.
                if (!(AppPrefs.getInstance().getHaveLocation())) {
                    UserApi.getLocationInfo(locationCallback);
                }
                // Notice language is cn when CommonUtils.isZh reports true, en otherwise.
                if (CommonUtils.isZh(MainActivity.this)) {
                    UserApi.getMainNotice("cn", noticeCallback);
                } else {
                    UserApi.getMainNotice("en", noticeCallback);
                }
            }
        }, 500);
    }

    /**
     * Delivered on the main thread by EventBus. It repeats the status, profile and share requests
     * from onResume, without the location and notice fetches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(DataSyncEvent event) {
        if (!TextUtils.isEmpty(LoginState.getInstance().getToken())) {
            userStatusCallback.setLoginStatus(true);
            new UserHandler().getUserStatus(LoginState.getInstance().getUUID(), LoginState.getInstance().getToken(), userStatusCallback);
            UserApi.getPersonalInfo(personalInfoCallback);
            UserApi.getShareUser(shareUserCallback);
        } else {
            UserApi.getShareUnUser(shareUserCallback);
            new UserHandler().getUserStatusUUID(LoginState.getInstance().getUUID(), userStatusCallback);
        }

    }

    /**
     * Redraws the header from cached LoginState without a network call. When logged in, an icon
     * URL leads to loadUserHead after 2000 ms; with no URL a VIP or plain logged-in default head
     * is set. When logged out, the header is reset and the fragment gets the current VIP state.
     */
    private void refreshLoginInfo() {
        if (LoginState.getInstance().isLoginStatus()) {
            if (loginNameText == null) {
                Logger2.logV("mUserProfileLoginTx is null");
            }
            loginNameText.setText(LoginState.getInstance().getNickName());
            vipText.setText(getString(R.string.user_profile_vip_text, CommonUtils.getDayMountByMills(LoginState.getInstance().getVipLife(), this)));
            if (!TextUtils.isEmpty(LoginState.getInstance().getUserIcon())) {
                headImageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadUserHead();
                    }
                }, 2000);
            } else {
                if (LoginState.getInstance().isVip()) {
                    headImageView.setDefaultImageResId(R.drawable.navi_ic_head_vip);
                } else {
                    headImageView.setDefaultImageResId(R.drawable.navi_ic_head_loggedin);
                }
            }
        } else {
            loginNameText.setText(R.string.login_or_regist);
            vipText.setText("");
            headImageView.setImageUrl(null, null);
            headImageView.setDefaultImageResId(R.drawable.navi_ic_head_normal);
            mainFragment.updateVipStatus(LoginState.getInstance().isVip());
        }
    }

    /**
     * Index 3 is skipped unless isMIUI or isHUAWEI is true, so list positions can shift. Example:
     * with six titles on other devices, positions 0 to 4 hold titles 0, 1, 2, 4, 5. That is why
     * onItemClick compares names with menuTitles instead of positions.
     */
    public void initLeftLayout() {
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        leftMenuLayout = (RelativeLayout) findViewById(R.id.main_left_drawer_layout);
        LayoutInflater inflater = getLayoutInflater();
        View userLayout = inflater.inflate(R.layout.user_layout, null);
        mailToMeView = userLayout.findViewById(R.id.mail_to_me);
        List<UserProfileBean> menus = new ArrayList<>();
        for (int i = 0; i < menuTitles.length; i++) {
            if (!CommonUtils.isMIUI() && !CommonUtils.isHUAWEI() && 3 == i)
                continue;
            UserProfileBean bean = new UserProfileBean();
            // Only the second title is flagged as the location entry.
            if (i == 1) {
                bean.setLocation(true);
            }
            bean.setIconId(menuIcons[i]);
            bean.setName(menuTitles[i]);
            menus.add(bean);
        }
        loginNameText = (TextView) userLayout.findViewById(R.id.user_profile_login_tx);
        vipText = (TextView) userLayout.findViewById(R.id.user_profile_vip_tx);
        headImageView = (CustomNetworkImageView) userLayout.findViewById(R.id.user_profile_user_head);
        headImageView.setDefaultImageResId(R.drawable.navi_ic_head_normal);
        // A cached icon URL is loaded after 2000 ms; until then the plain default head set just
        // above is shown.
        if (!TextUtils.isEmpty(LoginState.getInstance().getUserIcon())) {
            headImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUserHead();
                }
            }, 2000);
        }
        loginLayout = (RelativeLayout) userLayout.findViewById(R.id.user_profile_login_rl);
        loginLayout.setOnClickListener(this);
        signLayout = (RelativeLayout) userLayout.findViewById(R.id.sin_lin);
        signLayout.setOnClickListener(this);
        signImage = (ImageView) userLayout.findViewById(R.id.select_sin);
        signTimeText = (TextView) userLayout.findViewById(R.id.sin_time);
        menuAdapter = new UserProfileAdapter(this, menus);
        mailToMeView.setOnClickListener(this);
        userProfileList = (ListView) userLayout.findViewById(R.id.user_profile_list);
        userProfileList.setAdapter(menuAdapter);
        userProfileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {


                // Each name check stands on its own. A match starts the screen and onBackPressed
                // closes the still-open drawer. Two menu entries with the same title would both
                // fire.
                if (((UserProfileBean) menuAdapter.getItem(pos)).getName().equals(menuTitles[0])) {
                    startActivity(new Intent(MainActivity.this, BuyVipActivity.class));
                    onBackPressed();
                }


                Logger2.logV("onItemClick pos=" + pos);
                // Region choice is refused while the VPN is really connected, and the drawer stays
                // open in that case.
                if (((UserProfileBean) menuAdapter.getItem(pos)).getName().equals(menuTitles[1])) {
                    if (CommonUtils.isVpnRealConnected()) {
                        Toast.makeText(MainActivity.this, R.string.stop_vpn_select_location, Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(MainActivity.this, SelectRegionMainActivity.class));
                        onBackPressed();
                    }

                }
                if (((UserProfileBean) menuAdapter.getItem(pos)).getName().equals(menuTitles[2])) {
                    startActivity(new Intent(MainActivity.this, CheckVPNActivity.class));
                    onBackPressed();
                }
                if (((UserProfileBean) menuAdapter.getItem(pos)).getName().equals(menuTitles[3])) {
                    startActivity(new Intent(MainActivity.this, MyProtectActivity.class));
                    onBackPressed();
                }
                // Only this entry leaves the drawer open. Any exception from building or showing
                // the box dialog becomes a toast instead of a crash.
                if (((UserProfileBean) menuAdapter.getItem(pos)).getName().equals(menuTitles[4])) {
                    try {
                        DialogHelper.getBoxDialog(MainActivity.this).show();
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "您没有安装应用市场", Toast.LENGTH_SHORT).show();
                    }
                }
                if (((UserProfileBean) menuAdapter.getItem(pos)).getName().equals(menuTitles[5])) {
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                    onBackPressed();
                }

            }

        });
        leftMenuLayout.addView(userLayout);
    }

    /**
     * Fetches LoginState's icon URL through the shared Volley ImageLoader. Volley calls onResponse
     * at once, with a null bitmap when the image is not cached, and again when it arrives, so both
     * calls reach setLocalImageBitmap. An error puts back the plain default head.
     */
    private void loadUserHead() {
        ImageLoader imageLoader = RequestManager.getInstance().getImageLoader();
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                headImageView.setDefaultImageResId(R.drawable.navi_ic_head_normal);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                headImageView.setLocalImageBitmap(response.getBitmap(), true);
            }
        };
        imageLoader.get(LoginState.getInstance().getUserIcon(), listener);
    }

    /**
     * The toggle only logs and records a drawer-open analytics event; it is installed as the
     * drawer's listener so those callbacks fire.
     */
    private void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.drawable.ic_launcher,
                R.string.open,
                R.string.close
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Log.d(TAG, "onDrawerOpened...");
                AppEventsLogger.newLogger(MainActivity.this).logEvent(AnalyticsEvents.EVENT_DRAWER_OPEN);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Log.d(TAG, "onDrawerClosed...");
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Public toggle: it closes the drawer if open, otherwise opens it.
     */
    public void openLeftLayout() {
        Logger2.logI("drawerLayout.isDrawerOpen(leftMenuLayout) = " + drawerLayout.isDrawerOpen(leftMenuLayout));
        if (drawerLayout.isDrawerOpen(leftMenuLayout)) {
            drawerLayout.closeDrawer(leftMenuLayout);
        } else {
            drawerLayout.openDrawer(leftMenuLayout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 pushes the current unlock, VIP and PC-speed flags to the bound service, or
        // only logs if none is bound, then forwards the result to the fragment.
        if (requestCode == 100) {
            if (vpnService != null) {
                try {
                    Logger2.logV("Call iService.setConfig()");
                    vpnService.setConfig(LoginState.getInstance().isUnlocked(), LoginState.getInstance().isVip(),
                            AppPrefs.getInstance().isUIPcSpeed());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Logger2.logV("iService RemoteException");
                }
            } else {
                Logger2.logV("iService is null");
            }
            mainFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 102) {
            // Return from PersonInfoActivity with RESULT_OK is treated as logout: the header is
            // reset and UUID status requested with login status switched off.
            if (RESULT_OK == resultCode) {// 注销成功
                loginNameText.setText(R.string.notLogin);
                vipText.setText(getString(R.string.user_profile_vip_text, CommonUtils.getDayMountByMills(LoginState.getInstance().getUUIDLife(), this)));
                headImageView.setImageUrl(null, null);
                headImageView.setDefaultImageResId(R.drawable.navi_ic_head_normal);
                mainFragment.updateVipStatus(LoginState.getInstance().isVip());
                userStatusCallback.setLoginStatus(false);
                new UserHandler().getUserStatusUUID(LoginState.getInstance().getUUID(), userStatusCallback);
            }
        } else if (requestCode == 103) {
            // Return from LoginActivity with RESULT_OK is treated as a fresh login. Flags go to
            // the service, the fragment gets the result, the header shows name and VIP time, and
            // status and profile are requested with login status switched on.
            if (RESULT_OK == resultCode) {
                if (vpnService != null) {
                    try {
                        Logger2.logV("Call iService.setConfig()");
                        vpnService.setConfig(LoginState.getInstance().isUnlocked(), LoginState.getInstance().isVip(),
                                AppPrefs.getInstance().isUIPcSpeed());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        Logger2.logV("iService RemoteException");
                    }
                } else {
                    Logger2.logV("iService is null");
                }
                mainFragment.onActivityResult(requestCode, resultCode, data);
                loginNameText.setText(LoginState.getInstance().getNickName());
                vipText.setText(getString(R.string.user_profile_vip_text, CommonUtils.getDayMountByMills(LoginState.getInstance().getVipLife(), this)));
                mainFragment.setTryTvVisible(true);
                userStatusCallback.setLoginStatus(true);
                new UserHandler().getUserStatus(LoginState.getInstance().getUUID(), LoginState.getInstance().getToken(), userStatusCallback);
                UserApi.getPersonalInfo(personalInfoCallback);
            }

        } else if (requestCode == 104) {
            // Request 104 with RESULT_OK only redraws the drawer menu.
            if (RESULT_OK == resultCode) {
                if (menuAdapter != null) {
                    menuAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Only the header row uses request codes 102 and 103. The sign-in and share rows send
     * logged-out users to LoginActivity with plain startActivity, so their return does not run the
     * 103 branch of onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_profile_login_rl:
                if (LoginState.getInstance().isLoginStatus()) {
                    startActivityForResult(new Intent(this, PersonInfoActivity.class), 102);
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 103);
                }
                break;
            case R.id.mail_to_me:
                CommonUtils.jumpEmail(this);
                break;
            case R.id.sin_lin:
                if (LoginState.getInstance().isLoginStatus()) {

                    // The dialog opens before the request goes out; messages 12 and 13 later
                    // update it with the result.
                    signDialog = new SignInDialog(MainActivity.this, R.style.MyDialog);
                    signDialog.show();
                    UserApi.sinToUser(signCallback);
                } else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
                break;
            case R.id.share_lin:
                if (!LoginState.getInstance().isLoginStatus()) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                } else {
                    Intent intent = new Intent(MainActivity.this, ShareIDActivity.class);
                    intent.putExtra("SHAREBEAN", shareBean);
                    startActivity(intent);
                }

                break;

        }
    }


    /**
     * A null bean is ignored. When logged in, VIP life, VIP flag and unlock flag are stored;
     * otherwise only UUID life is stored. Message 1 then redraws the header and the fragment.
     */
    @Override
    public void onSuccess(UserStatusBean userStatusBean, int statusCode) {
        if (userStatusBean != null) {
            if (LoginState.getInstance().isLoginStatus()) {
                LoginState.getInstance().setVipLife(userStatusBean.vipLife);
                LoginState.getInstance().setIsVip(userStatusBean.isVip);
                LoginState.getInstance().setUnlocked(userStatusBean.isUnlocked);
            } else {
                LoginState.getInstance().setUUIDLife(userStatusBean.uuidLife);
            }
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Any failed status request ends in message 7, which may replace the VIP line with error text.
     */
    @Override
    public void onFail(VolleyError volleyError, String tag, int statusCode) {
        handler.sendEmptyMessage(7);
    }

    /**
     * Matches bindService in onResume. While the VPN is connected, the fragment's timer base is
     * saved as the speed start time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != vpnServiceConnection) {
            unbindService(vpnServiceConnection);
        }
        if (LocalVpnService.isVpnConnected(this)) {
            long t = mainFragment.getTimeBase();
            AppPrefs.getInstance().setSpeedStartTime(t);
        }
    }

    /**
     * Undoes each registration made in onCreate: all four receivers and EventBus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        unregisterReceiver(vpnStateReceiver);
        unregisterReceiver(errorReceiver);
        unregisterReceiver(headChangedReceiver);
        unregisterReceiver(loginErrorReceiver);
        EventBus.getDefault().unregister(this);
        if (null != configDialog && configDialog.isShowing()) {
            configDialog.dismiss();
        }
        configDialog = null;
        // Ends the 10-minute status refresh that case 9 keeps posting.
        handler.removeMessages(9);
    }

    /**
     * Reacts to VPN state and status broadcasts. CONNECTED updates the fragment and may show one
     * of the dialogs below; DISCONNECTED only updates the fragment.
     */
    private class VpnStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if ("com.talsafen.sfly.vpn.LocalVpnService.VPN_STATE_CHANGE".equals(action)) {
                    LocalVpnService.VpnState state = (LocalVpnService.VpnState) intent.getSerializableExtra("vpn_state");
                    if (LocalVpnService.VpnState.CONNECTED == state) {
                        mainFragment.vpnStatusUpdate(true);
                        mainFragment.dissmissPro();

                        if (vipDialog == null) {
                            vipDialog = new NoNetworkDialog(MainActivity.this, R.style.MyDialog);
                        }
                        checkboxPrefs = getSharedPreferences("checkbox", Context.MODE_PRIVATE);
                        // The key defaults to true and is written false before any dialog appears.
                        // So on a device where isMIUI or isHUAWEI is true, the device dialog is
                        // shown on the first connection only.
                        if (checkboxPrefs.getBoolean("xiaomi", true) && (CommonUtils.isMIUI() || CommonUtils.isHUAWEI())) {
                            checkboxPrefs.edit().putBoolean("xiaomi", false).commit();
                            if (CommonUtils.isMIUI()) {
                                showXiaomiDialog();
                            }
                            if (CommonUtils.isHUAWEI()) {
                                showHuaweiDialog();
                            }
                        } else if (LoginState.getInstance().getVipLife() < 60 * 60 * 24 * 7 && CommonUtils.isVpnRealConnected() && AppPrefs.getInstance().isPay()) {
                            AppPrefs.getInstance().setIsPay(false);
                            vipDialog.clear();
                            vipDialog.setMessage(getString(R.string.not_hava_vip_quick), "", getString(R.string.buy));
                            vipDialog.setMessage(new NoNetworkDialog.ReloadListener() {
                                                     @Override
                                                     public void reload() {
                                                         startActivity(new Intent(MainActivity.this, BuyVipActivity.class));
                                                     }
                                                 }
                            );
                            vipDialog.setImage(getDrawable(R.drawable.not_have_vip_image));
                            vipDialog.show();
                        }
                        Logger2.logI("[MainActivity]Receive VPN_STATE_CHANGE CONNECTED" + LoginState.getInstance().getVipLife() + CommonUtils.isVpnRealConnected());
                    } else if (LocalVpnService.VpnState.DISCONNECTED == state) {
                        mainFragment.vpnStatusUpdate(false);
                        Logger2.logV("[MainActivity]Receive VPN_STATE_CHANGE DISCONNECTED");
                    }
                } else if ("com.talsafen.sfly.GET_STATUS_SUCCESE_ACTION".equals(action)) {
                    mainFragment.setTryTvVisible(true);
                    Logger2.logV("MainActivity: receive com.talsafen.sfly.GET_STATUS_SUCCESE_ACTION");
                }
            }
        }
    }

    /**
     * Shows a new avatar bitmap sent in the data extra straight away, with no network fetch; a
     * missing extra or bitmap changes nothing.
     */
    private class UserHeadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_USER_HEAD_CHANGED".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Bitmap headBitmap = (Bitmap) extras.get("data");
                    if (headBitmap != null) {
                        headImageView.setLocalImageBitmap(headBitmap, true);
                    }
                }
            }

        }
    }

    /**
     * Shows an alert for any broadcast it receives; only the service ERROR action is registered
     * for it. The button only closes the dialog. The fragment is then set to disconnected and its
     * progress hidden.
     */
    private class RebootDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(getString(R.string.activity_44_bug_title));
            builder.setMessage(getString(R.string.activity_44_bug_info));
            builder.setPositiveButton(getString(R.string.activity_44_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
            mainFragment.vpnStatusUpdate(false);
            mainFragment.dissmissPro();

            Logger2.logV("show reboot dialog");
        }
    }

    /**
     * Clears the stored login. Views are not redrawn here; the header catches up in the next
     * onResume through refreshLoginInfo.
     */
    private class LoginErrorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginState.getInstance().clearLoginStatus();
        }
    }

    /**
     * Empty base so a subclass overrides only what it needs; personalInfoCallbackImpl calls super
     * in both methods, which does nothing.
     */
    class NoOpJsonCallback implements ResultCallback<JSONObject> {
        @Override
        public void onFail(VolleyError volleyError, String tag, int statusCode) {
        }

        @Override
        public void onSuccess(JSONObject jsonObject, int statusCode) {
        }
    }

    /**
     * Uses a custom layout inside an AlertDialog. show must come before setContentView, because
     * the AlertDialog installs its own layout when it is created and would replace a view set
     * earlier. Both buttons write false under the xiaomi key through checkboxPrefs, which must
     * already be open.
     */
    private void showXiaomiDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        RelativeLayout noticeDialog = (RelativeLayout) layoutInflater.inflate(R.layout.dialog_xiaomi_shenyin, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        TextView content = (TextView) noticeDialog.findViewById(R.id.dialog_xiaomi_1);
        content.setText(Html.fromHtml(getString(R.string.xiaomi_shenyin1)));
        TextView runPath = (TextView) noticeDialog.findViewById(R.id.dialog_xiaomi_2);
        runPath.setText(Html.fromHtml(getString(R.string.xiaomi_shenyin_lujing1)));
        dialog.show();
        dialog.getWindow().setContentView(noticeDialog);
        setDialogSize(dialog);
        View delectView = noticeDialog.findViewById(R.id.xiaomi_delect);
        CheckBox cb = (CheckBox) noticeDialog.findViewById(R.id.iv_no_notice);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
            }
        });
        delectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing records the flag and the current time under xiaomi_delete before
                // dismissing.
                checkboxPrefs.edit().putBoolean("xiaomi", false).commit();
                checkboxPrefs.edit().putLong("xiaomi_delete", System.currentTimeMillis()).commit();
                dialog.dismiss();
            }
        });
        TextView goSettingView = (TextView) noticeDialog.findViewById(R.id.goSetting);
        goSettingView.setVisibility(View.VISIBLE);
        goSettingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens MyProtectActivity, then calls CommonUtils.goPowerkeeper, so that second
                // call's screen is started after it.
                startActivity(new Intent(MainActivity.this, MyProtectActivity.class));
                CommonUtils.goPowerkeeper(MainActivity.this);
                checkboxPrefs.edit().putBoolean("xiaomi", false).commit();
                dialog.dismiss();
            }
        });
    }

    /**
     * Same layout, sizing and xiaomi prefs key as showXiaomiDialog, with its own texts and icon.
     * goSetting calls CommonUtils.jumppHuawei instead of goPowerkeeper.
     */
    private void showHuaweiDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        RelativeLayout noticeDialog = (RelativeLayout) layoutInflater.inflate(R.layout.dialog_xiaomi_shenyin, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        TextView content = (TextView) noticeDialog.findViewById(R.id.dialog_xiaomi_1);
        content.setText(Html.fromHtml(getString(R.string.huawei_shenyin)));
        TextView runPath = (TextView) noticeDialog.findViewById(R.id.dialog_xiaomi_2);
        runPath.setText(Html.fromHtml(getString(R.string.huawei_shenyin_lujing)));
        ((ImageView) noticeDialog.findViewById(R.id.icon_xiaomi)).setImageResource(R.drawable.huawei_mobil);
        dialog.show();
        dialog.getWindow().setContentView(noticeDialog);
        setDialogSize(dialog);
        View delectView = noticeDialog.findViewById(R.id.xiaomi_delect);
        CheckBox cb = (CheckBox) noticeDialog.findViewById(R.id.iv_no_notice);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
            }
        });
        delectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkboxPrefs.edit().putBoolean("xiaomi", false).commit();
                checkboxPrefs.edit().putLong("xiaomi_delete", System.currentTimeMillis()).commit();
                dialog.dismiss();
            }
        });
        TextView goSettingView = (TextView) noticeDialog.findViewById(R.id.goSetting);
        goSettingView.setVisibility(View.VISIBLE);
        goSettingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyProtectActivity.class));
                CommonUtils.jumppHuawei(MainActivity.this);
                checkboxPrefs.edit().putBoolean("xiaomi", false).commit();
                dialog.dismiss();
            }
        });
    }

    /**
     * Centres the dialog at 80% of the display in each direction. Example: a 1080 by 1920 display
     * gives 864 by 1536, with fractions cut off by the int casts. Call it after show, when the
     * window attributes apply.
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
     * Static, created by the update confirm button and read by the download callbacks; it may
     * outlive the activity that created it.
     */
    private static ProgressDialog progressDialog;
    NoNetworkDialog vipDialog;
    private static boolean highSpeedDownload;
    /**
     * Public, static binder shared by every instance. Set in onServiceConnected and nulled only in
     * onServiceDisconnected, so it can refer to a service that is no longer bound.
     */
    public static IVpnService vpnService;
    private Intent vpnIntent;
    public static ServiceConnection vpnServiceConnection;

    /**
     * Listener handed to updateManager. It shows download progress, installs on success and offers
     * a retry on failure.
     */
    UpdateManager.UpdateListener updateListener = new UpdateManager.UpdateListener() {
        @Override
        public void downloadProgressChanged(int progress) {
            // Progress is passed on only while the dialog is showing; the dialog's maximum is 100.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.setProgress(progress);
        }

        @Override
        public void downloadCanceled() {
        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // On success updateManager.update runs. On failure a confirm dialog offers
            // downloadPackage again, while the other button has no listener and only closes the
            // dialog.
            if (sucess) {
                updateManager.update();
            } else {
                Dialogs.Confirm(MainActivity.this, R.string.dialog_error_title, R.string.dialog_downfailed_msg,
                        R.string.dialog_downfailed_btndown, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateManager.downloadPackage();
                            }
                        }, R.string.dialog_downfailed_btnnext, null);
            }
        }

        @Override
        public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {

            // The flag is set and cleared within this one call, so it only blocks a call that
            // arrives while the confirm dialog is being built.
            if (isCheckingUpdate)
                return;
            isCheckingUpdate = true;
            if (hasUpdate) {
                Dialogs.Confirm(MainActivity.this, getText(R.string.dialog_update_title), getText(R.string.dialog_update_msg).toString() + updateInfo,
                        getText(R.string.dialog_update_btnupdate), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On confirm, a horizontal progress dialog from 0 to 100 is shown
                                // before the download starts, so downloadProgressChanged finds it
                                // showing.
                                progressDialog = new ProgressDialog(MainActivity.this);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.setMessage(getText(R.string.dialog_downloading_msg));
                                progressDialog.setIndeterminate(false);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setMax(100);
                                progressDialog.setProgress(0);
                                progressDialog.show();
                                updateManager.downloadPackage();
                            }
                        }, getText(R.string.dialog_update_btnnext), null);
            }
            isCheckingUpdate = false;
        }
    };
}
