/*
 * Drives the main screen of a VPN app: a speed button, a grid of five feature tiles plus a "more"
 * tile, a line picker, a sign-in row, a VIP status line and a draggable image ad. Tile states are
 * rebuilt from RemoteVpnSettings, AppPrefs and LoginState by refreshStatusViews on resume, on VPN
 * status changes and after each initView. Server replies (sign-in status, sign-in action, ad data)
 * arrive through AuthJsonListener callbacks and are turned into messages or runnables on
 * uiHandler, so view updates run on the main thread behind an isAdded check. EventBus events and
 * the SpeedButtonCallback methods feed the same views. onCreateView registers with EventBus and
 * the speed button, and onDestroyView undoes both.
 */
package com.talsafen.sfly.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.AuthJsonListener;
import com.talsafen.sfly.callback.EmptyJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.callback.SpeedButtonCallback;
import com.talsafen.sfly.data.bean.DnsConfigBean;
import com.talsafen.sfly.data.bean.MainAdBean;
import com.talsafen.sfly.data.bean.SinBean;
import com.talsafen.sfly.data.misc.FlagHolder;
import com.talsafen.sfly.data.misc.SignInDoneEvent;
import com.talsafen.sfly.data.misc.VipInfoEvent;
import com.talsafen.sfly.dialog.MoreFuncPopup;
import com.talsafen.sfly.dialog.SignInDialog;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.RemoteVpnSettings;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.ActivityUtils;
import com.talsafen.sfly.utils.AnalyticsEvents;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.utils.ScreenRatio;
import com.talsafen.sfly.vpn.LocalVpnService;
import com.talsafen.sfly.widget.DragFloatActionButton;
import com.talsafen.sfly.widget.RedDotTextView;
import com.talsafen.sfly.widget.SpeedButton;
import com.facebook.appevents.AppEventsLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener, SpeedButtonCallback {

    /**
     * Set in onCreateView and read across this class for resources, toasts and intents; being
     * static, it keeps the activity of the most recently created view.
     */
    public static Activity currentActivity;
    public RedDotTextView menuButton;
    public ImageButton shareButton;
    private SpeedButton speedButton;
    private View rootView;
    /**
     * Static, so every instance shares one dialog; showProcess and dissmissPro act only while it
     * is non-null, and setDialogNull clears it when a view is destroyed.
     */
    private static Dialog processDialog;
    private ImageView pcAccelerateIcon;
    private ImageView adBlockIcon;
    private ImageView netRoadSetIcon;
    private ImageView netControlIcon;
    private ImageView vipPriorityIcon;
    private ImageView moreFuncIcon;
    private ImageView lineIconView;
    private TextView pcAccelerateStatus;
    private boolean isBannerShown = false;
    private TextView adBlockStatus;
    private TextView netRoadSetStatus;
    private TextView netControlStatus;
    private RelativeLayout titleLayout;
    private TextView vipPriorityStatus;
    private boolean isAdOpen = false;
    private boolean isPcSpeed;//是否加速的状态
    private boolean isAutoRouteOff = false;
    private boolean isNetControl = false;
    private boolean isVip = false;
    private String[] nameArray;
    private MoreFuncPopup moreFuncDialog;
    private boolean isBannerVisibleFlag = false;
    /**
     * Indexed in the same order as nameArray and the tiles: 0 PC acceleration, 1 ad block, 2 line
     * setting, 3 network control, 4 VIP priority. onIcons uses the same indices, so the two arrays
     * must stay the same length and order.
     */
    private final int[] offIcons = new int[]{R.drawable.home_computer_off
            , R.drawable.home_adblock_off
            , R.drawable.home_link_off
            , R.drawable.home_web_off
            , R.drawable.home_vip_off};
    private final int[] onIcons = new int[]{
            R.drawable.home_computer_on
            , R.drawable.home_adblock_on
            , R.drawable.home_link_on
            , R.drawable.home_web_on
            , R.drawable.home_vip_on};
    private LinearLayout upLineLayout;
    private TextView lineNameView;
    private boolean isVpnConnected = false;
    /**
     * Counts the 100 ms re-polls done by the SPEEDBUTTON_STATUS case; once it reaches 20 (about
     * two seconds of polling) no further poll is queued.
     */
    private int retryCount = 0;
    /**
     * Set back to true when uiHandler handles NORMAL_HIDDEN_SPLASH.
     */
    public static boolean isReady = true;
    private SignInDialog signInDialog;
    private LinearLayout signInLayout;
    private ImageView signInIconView;
    private TextView signInTimeView;
    /**
     * Message codes for uiHandler; codes 2, 4 and 5 are not handled by the switch below.
     */
    private static final int SPEEDBUTTON_STATUS = 1;
    private static final int NORMAL_HIDDEN_SPLASH = 0;
    private static final int DIALOG_DISSMISS = 3;
    private static final int SIGN_IN_GET_INFO = 6;
    private static final int SIGN_IN_GET_ERROR = 7;
    private static final int SIGN_IN_INFO = 8;
    private static final int SIGN_IN_ERROR = 9;
    private boolean isAdClick = false;
    private DragFloatActionButton dragButton;
    /**
     * Raw screen coordinates of the last ACTION_DOWN on either ad view; both touch listeners share
     * these and isAdClick.
     */
    private int touchDownX;
    private int touchDownY;
    /**
     * When true, the request-code 100 result in onActivityResult opens PCSpeedActivity and then
     * clears the flag.
     */
    private boolean isPcSpeedPending = false;
    private int screenHeight;
    /**
     * Ratio of the new visible height to the previous one, set by the global layout listener and
     * applied to the current status text size in initView; it starts at 1 so the first initView
     * keeps the layout's size.
     */
    private float layoutScale = 1;
    /**
     * Holds the last ad parsed by adRequest with a non-empty image title; a tap on the ad image
     * passes it to ImageADActivity.
     */
    MainAdBean mainAd;

    Handler noopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Main-thread handler through which every network reply and delayed step reaches the views.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the fragment has left its activity has no screen to draw on.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case NORMAL_HIDDEN_SPLASH:
                    isReady = true;
                    break;
                case DIALOG_DISSMISS:
                    dissmissPro();
                    break;

                // Polls speedButton until it reports a connection, then redraws the tiles; each
                // miss re-queues this same message after 100 ms.
                case SPEEDBUTTON_STATUS:
                    isVpnConnected = speedButton.isVpnConnected();
                    if (isVpnConnected) {
                        refreshStatusViews();
                    } else {
                        if (retryCount < 20) {
                            uiHandler.sendEmptyMessageDelayed(SPEEDBUTTON_STATUS, 100);
                            retryCount++;
                        }
                    }
                    break;

                // Message carries the SinBean parsed by signInStatusRequest; with a null obj the
                // previous signInInfo is reused, which is never null since the field starts as an
                // empty SinBean.
                case SIGN_IN_GET_INFO:
                    if (msg.obj != null) {
                        signInInfo = (SinBean) msg.obj;
                    }
                    signInLayout.setVisibility(View.VISIBLE);
                    // Already signed: the row is shown but not clickable, so onClick never sees
                    // sin_lin until state changes. Otherwise it becomes clickable and shows the
                    // sign-in label followed by text CommonUtils builds from the gift time.
                    if (signInInfo.isHas_sign()) { // 已经签到
                        signInLayout.setClickable(false);
                        signInIconView.setImageResource(R.drawable.home_radiobutton_signin_off);
                        signInTimeView.setText(R.string.signed);
                        signInTimeView.setTextColor(getResources().getColor(R.color.vip_buy_txt_commons_color));
                    } else {
                        signInLayout.setClickable(true);
                        signInIconView.setImageResource(R.drawable.home_radiobutton_signin_on);
                        signInTimeView.setText(getString(R.string.sign_in_new) + CommonUtils.getDayMountByMills(signInInfo.getGift_time(),
                                MainFragment.currentActivity));
                        signInTimeView.setTextColor(getResources().getColor(R.color.black));
                    }
                    break;
                case SIGN_IN_GET_ERROR:
                    break;
                // Sent by signInRequest on success; marks the row as signed and updates the dialog
                // that onClick created just before sending the request.
                case SIGN_IN_INFO:
                    signInLayout.setVisibility(View.VISIBLE);
                    signInLayout.setClickable(false);
                    signInTimeView.setText(R.string.signed);

                    signInTimeView.setTextColor(getResources().getColor(R.color.vip_buy_txt_commons_color));
                    // With no known gift time (absent from the server reply, optLong gives 0) the
                    // dialog is given the text for 0 milliseconds.
                    if (signInInfo != null && signInInfo.getGift_time() > 0) {
                        signInInfo.setHas_sign(true);
                        signInDialog.setSinTrue(CommonUtils.getDayMountByMills(signInInfo.getGift_time(), getContext()));

                    } else {
                        signInDialog.setSinTrue(CommonUtils.getDayMountByMills(0, getContext()));
                    }
                    signInIconView.setImageResource(R.drawable.navi_signin_ic_pressed);
                    // Lets other EventBus subscribers know that the sign-in completed.
                    EventBus.getDefault().post(new SignInDoneEvent());
                    break;
                // Sent by signInRequest on failure; resets the dialog and restores the unsigned
                // label with the known gift time, or 0 if none.
                case SIGN_IN_ERROR:
                    signInDialog.setSinFalse();
                    signInIconView.setImageResource(R.drawable.navi_signin_ic_normal);
                    if (signInInfo != null && signInInfo.getGift_time() > 0) {
                        signInTimeView.setText(getString(R.string.sign_in_new) + CommonUtils.getDayMountByMills(signInInfo.getGift_time(), getContext()));

                    } else {
                        signInTimeView.setText(getString(R.string.sign_in_new) + CommonUtils.getDayMountByMills(0, getContext()));
                    }
                    signInTimeView.setTextColor(getResources().getColor(R.color.black));
                    break;
            }
        }
    };
    /**
     * Last sign-in status from the server; starts empty so the handler and onResume can read it
     * before any reply.
     */
    private SinBean signInInfo = new SinBean();
    private ImageView adImageView;
    private TextView adTextView;
    EmptyJsonListener httpHelper = new EmptyJsonListener();
    /**
     * Callback for the sign-in action sent from onClick; it logs an analytics event on success and
     * passes either outcome to uiHandler as SIGN_IN_INFO or SIGN_IN_ERROR.
     */
    AuthJsonListener signInRequest = new AuthJsonListener(new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject, int id) {
            AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
            logger.logEvent(AnalyticsEvents.SIGN_IN_SUCCESS);
            uiHandler.sendEmptyMessage(SIGN_IN_INFO);

        }

        @Override
        public void onFail(VolleyError error, String s, int id) {
            uiHandler.sendEmptyMessage(SIGN_IN_ERROR);
        }
    });
    /**
     * Callback for the status query sent from onResume; the fields the reply carries are copied
     * into a fresh SinBean and handed to uiHandler.
     */
    AuthJsonListener signInStatusRequest = new AuthJsonListener(new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject, int id) {
            if (jsonObject != null) {
                Logger2.logI("sinjson = " + jsonObject.toString());
                // optLong and optBoolean never throw: a missing gift_time becomes 0 and a missing
                // flag becomes false, so a partial reply still yields a complete bean.
                long gift_time = jsonObject.optLong("gift_time");
                boolean has_sign = jsonObject.optBoolean("has_sign", false);
                boolean isopen = jsonObject.optBoolean("isopen", false);
                long videotask_gift_time = jsonObject.optLong("videotask_gift_time");
                boolean videotask_isopen = jsonObject.optBoolean("videotask_isopen", false);
                boolean videotask_done = jsonObject.optBoolean("videotask_done", false);

                SinBean sinBean = new SinBean();
                sinBean.setGift_time(gift_time);
                sinBean.setHas_sign(has_sign);
                sinBean.setIsopen(isopen);
                sinBean.setVideotask_gift_time(videotask_gift_time);
                sinBean.setVideotask_isopen(videotask_isopen);
                sinBean.setHas_video_sign(videotask_done);
                // Sending through uiHandler instead of touching views here puts the update behind
                // the handler's isAdded check.
                Message message = uiHandler.obtainMessage();
                message.what = SIGN_IN_GET_INFO;
                message.obj = sinBean;
                uiHandler.sendMessage(message);
            } else {
                // A null reply is treated like a failed request; SIGN_IN_GET_ERROR leaves the
                // views unchanged.
                uiHandler.sendEmptyMessage(SIGN_IN_GET_ERROR);
            }
        }

        @Override
        public void onFail(VolleyError error, String s, int id) {
            uiHandler.sendEmptyMessage(SIGN_IN_GET_ERROR);
        }
    });

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Writes the fragment's last-read ad-block flag back to RemoteVpnSettings, stops listening to
     * the speed button and clears the shared progress dialog before unregistering from EventBus.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RemoteVpnSettings.setAdOpen(isAdOpen);
        if (speedButton != null) {
            speedButton.unRegistLisener(this);
        }
        setDialogNull();
        // Paired with the register in onCreateView, which runs again when the view is recreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Callback for the main ad request sent from onCreateView; the ad only becomes current when it
     * has an image title, and the image is then fetched with UserApi.getImage.
     */
    AuthJsonListener adRequest = new AuthJsonListener(new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject, int id) {
            Logger2.logI("mainad" + jsonObject);
            MainAdBean mainAdBean = new MainAdBean();
            mainAdBean.img_info = jsonObject.optString("img_info", "");
            mainAdBean.img_title = jsonObject.optString("img_title", "");
            mainAdBean.url_redirect = jsonObject.optString("url_redirect", "");
            mainAdBean.title = jsonObject.optString("title", "");
            // Ads without an image title are dropped: mainAd keeps its previous value and no image
            // is fetched.
            if (!TextUtils.isEmpty(mainAdBean.img_title)) {
                mainAd = mainAdBean;
                UserApi.getImage(mainAdBean.img_title, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(final Bitmap bitmap) {
                        // The bitmap is applied through uiHandler.post so the ImageView and the
                        // drag button change on the main thread.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                adImageView.setImageBitmap(bitmap);
                                // The drag button is made visible only once a bitmap has arrived;
                                // an image error leaves it as the layout had it.
                                dragButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
        }

        @Override
        public void onFail(VolleyError error, String errorMessage, int id) {
        }
    });

    /**
     * Registers with EventBus first, so events posted while the view is being built are received,
     * then inflates the layout and installs a layout listener that rebuilds the views when the
     * visible height changes. currentActivity and screenHeight must be set before initView(true),
     * which reads both; the VIP flag is loaded first so initView can draw the VIP tile. The ad
     * request is sent last, after dragButton and adImageView exist for its callback.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.main_fragment, null);
        nameArray = getResources().getStringArray(R.array.name_Arr);
        // Runs on every layout pass but acts only when the visible window height differs from the
        // stored one. Example: stored 1920, visible frame 1200 gives layoutScale 0.625 and
        // initView(false); returning to 1920 gives 1.6, and since each pass scales the current
        // status text size, 0.625 × 1.6 restores the original.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = r.bottom - r.top;
                if (screenHeight != MainFragment.this.screenHeight) {
                    layoutScale = screenHeight / (float) MainFragment.this.screenHeight;
                    MainFragment.this.screenHeight = screenHeight;

                    initView(false);
                }
            }
        });
        currentActivity = getActivity();
        // Runs before the first layout pass, so the listener compares the first visible frame with
        // this full screen height.
        screenHeight = ScreenRatio.getInstance().getScreenHeight();
        loadVipStatus();
        initView(true);
        moreFuncDialog = new MoreFuncPopup(getActivity(), rootView);
        UserApi.getMainAd(adRequest);

        return rootView;
    }

    private void loadVipStatus() {
        isVip = LoginState.getInstance().isVip();
    }

    /**
     * Three request codes are handled; any other result is ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (speedButton != null) {
                speedButton.onActivityResult(requestCode, resultCode, data);
            }
            // Only after the speed button has handled the result does a pending PC-speed request
            // open its screen, and the flag is cleared so it fires once.
            if (isPcSpeedPending) {
                startActivity(new Intent(getActivity(), PCSpeedActivity.class));
                isPcSpeedPending = false;
            }
        } else if (requestCode == 103) {

            // The VPN is started only when it is not already connected and the user has VIP time
            // or UUID time left (either above 0).
            if (!LocalVpnService.isVpnConnected(getActivity())) {
                if (LoginState.getInstance().getVipLife() > 0 || LoginState.getInstance().getUUIDLife() > 0) {
                    Logger2.logV("call mSpeedButton.powerVpn()");
                    speedButton.powerVpn();
                }
            }
        } else if (requestCode == 4) {
            // Request code 4 is the one onClick passes when it starts AppRoadSetActivity; on
            // RESULT_OK the line icon and name are re-read from AppPrefs.
            Activity mainActivity = MainFragment.currentActivity;
            if (Activity.RESULT_OK == resultCode) {
                String tempRoadSet = AppPrefs.getInstance().getRoadSet();

                String tempCountryCode = AppPrefs.getInstance().getSelectedLineCountry();

                lineIconView.setImageResource(DnsConfigBean.getLineIcon(tempCountryCode));
                // An empty saved road setting falls back to the default line label, as initView
                // does.
                if (TextUtils.isEmpty(tempRoadSet)) {
                    lineNameView.setText(getResources().getString(R.string.netroad_set_road));
                } else {
                    lineNameView.setText(tempRoadSet);
                }

            }
        }
    }

    /**
     * Resyncs the screen from stored state each time the fragment is shown: speed button, tiles,
     * VIP line, and the VPN entitlement check. It then queries sign-in status.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only the disconnected state is pushed to the button here, always with false.
        if (!speedButton.isVpnConnected()) {
            speedButton.updateUIByVpnStatus(speedButton.isVpnConnected());
        }
        isPcSpeed = RemoteVpnSettings.isPcSpeed();
        Logger2.logV("mIsPcSpeed=" + RemoteVpnSettings.isPcSpeed());
        refreshStatusViews();
        userStatusView.setText(getString(R.string.user_profile_vip_text, CommonUtils.getDayMountByMills(LoginState.getInstance().getVipLife(), getContext())));
        // A connected VPN is handed to speedButton.powerVpn(true) when the user has no
        // entitlement: with no token, when neither logged in nor holding UUID time; with a token,
        // when VIP time is 0 or less.
        if (TextUtils.isEmpty(LoginState.getInstance().getToken()) && CommonUtils.isVpnRealConnected()) {
            if (LoginState.getInstance().isLoginStatus() || LoginState.getInstance().getUUIDLife() > 0) {
            } else {
                speedButton.powerVpn(true);
            }
        } else if (!TextUtils.isEmpty(LoginState.getInstance().getToken()) && CommonUtils.isVpnRealConnected()) {
            if (LoginState.getInstance().getVipLife() > 0) {
            } else {
                speedButton.powerVpn(true);
            }
        }
        // When logged out, the row is reset to the clickable unsigned look; a click then leads to
        // LoginActivity.
        if (!LoginState.getInstance().isLoginStatus()) {
            signInLayout.setClickable(true);
            signInIconView.setImageResource(R.drawable.home_radiobutton_signin_on);
            signInTimeView.setText(getString(R.string.sign_in_new) + CommonUtils.getDayMountByMills(signInInfo.getGift_time(), getContext()));
            signInTimeView.setTextColor(getResources().getColor(R.color.black));
        }

        // The status query runs 500 ms after resume, on the main thread via uiHandler, using the
        // logged-in or logged-out endpoint as LoginState says at that moment.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LoginState.getInstance().isLoginStatus()) {
                    UserApi.isSign(signInStatusRequest);
                } else {
                    UserApi.isSignUnLogin(signInStatusRequest);
                }
            }
        }, 500);


    }


    /**
     * EventBus picks a subscriber by parameter type, so this and the FlagHolder method below share
     * a name without clashing; both run on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(VipInfoEvent event) {
        // currentActivity supplies the string and context, so nothing is drawn before onCreateView
        // has set it.
        if (currentActivity != null) {
            if (userStatusView != null) {
                userStatusView.setText(currentActivity.getString(R.string.user_profile_vip_text, CommonUtils.getDayMountByMills(LoginState.getInstance().getVipLife(), currentActivity)));
            }
        }
    }

    /**
     * Marks the sign-in row as signed and not clickable, and stores the event's flag as the video
     * task's open state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(FlagHolder event) {
        signInInfo.setVideotask_isopen(event.enabled);
        signInLayout.setClickable(false);
        signInIconView.setImageResource(R.drawable.home_radiobutton_signin_off);
        signInTimeView.setText(R.string.signed);
        signInTimeView.setTextColor(getResources().getColor(R.color.vip_buy_txt_commons_color));
    }

    /**
     * Draws the VIP tile the same way initView does, using index 4 of the icon arrays.
     */
    public void updateVipStatus(boolean isVip) {
        this.isVip = isVip;
        if (this.isVip) {
            this.vipPriorityStatus.setText(R.string.opened);
            this.vipPriorityStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_fragment_bg));
            this.vipPriorityStatus.setBackgroundResource(R.drawable.home_status_on);
            this.vipPriorityIcon.setImageResource(onIcons[4]);
        } else {
            this.vipPriorityStatus.setText(R.string.notOpened);
            this.vipPriorityStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_grid_stauts_color));
            this.vipPriorityStatus.setBackgroundResource(R.drawable.home_status_disable);
            this.vipPriorityIcon.setImageResource(offIcons[4]);
        }
    }

    public void setTryTvVisible(boolean flag) {
        speedButton.setTryTvVisible(flag);
    }

    /**
     * Tiles have three looks: on (feature enabled and VPN connected), enabled but idle (text mOpen
     * with the off background and icon), and disabled. PC acceleration has no idle look and shows
     * mNotOpen when not connected. The cached flags set here are also read by
     * onSpeedButtonClicked.
     */
    private void refreshStatusViews() {
        Logger2.logV("RemoteVpnSettings.isPcSpeed()=" + RemoteVpnSettings.isPcSpeed() + ", SettingsManager.getInstance().isUIPcSpeed()=" + AppPrefs.getInstance().isUIPcSpeed());
        Logger2.logV("RemoteVpnSettings.isPcSpeed()=" + RemoteVpnSettings.isPcSpeed() + ", RemoteVpnSettings.isVpnConnected()=" + RemoteVpnSettings.isVpnConnected());
        // isPcSpeed is true only when both the remote setting and the UI preference are true; in
        // every other case the UI preference is written back as false.
        if (RemoteVpnSettings.isPcSpeed()) {
            if (AppPrefs.getInstance().isUIPcSpeed()) {
                isPcSpeed = true;
            } else {
                isPcSpeed = false;
                AppPrefs.getInstance().setUIPcSpeed(false);
            }
        } else {
            isPcSpeed = false;
            AppPrefs.getInstance().setUIPcSpeed(false);
        }

        // Connection state is asked of speedButton for each tile rather than taken from the
        // isVpnConnected field.
        if (isPcSpeed) {
            if (this.speedButton.isVpnConnected()) {
                this.pcAccelerateStatus.setText(R.string.mOpen);
                this.pcAccelerateStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_fragment_bg));
                this.pcAccelerateStatus.setBackgroundResource(R.drawable.home_status_on);
                this.pcAccelerateIcon.setImageResource(onIcons[0]);
            } else {
                this.pcAccelerateStatus.setText(R.string.mNotOpen);
                this.pcAccelerateStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_grid_stauts_color));
                this.pcAccelerateStatus.setBackgroundResource(R.drawable.home_status_disable);
                this.pcAccelerateIcon.setImageResource(offIcons[0]);
            }
        } else {
            pcAccelerateStatus.setText(R.string.mNotOpen);
            this.pcAccelerateStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_grid_stauts_color));
            this.pcAccelerateStatus.setBackgroundResource(R.drawable.home_status_disable);
            pcAccelerateIcon.setImageResource(offIcons[0]);
        }


        // The network control, line setting and ad block tiles below share the same three-way
        // pattern; for line setting the tile counts as enabled when auto-route is off.
        isNetControl = AppPrefs.getInstance().isNetControl();
        if (isNetControl) {
            if (this.speedButton.isVpnConnected()) {
                this.netControlStatus.setText(R.string.mOpen);
                this.netControlStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_fragment_bg));
                this.netControlStatus.setBackgroundResource(R.drawable.home_status_on);
                this.netControlIcon.setImageResource(onIcons[3]);
            } else {
                this.netControlStatus.setText(R.string.mOpen);
                this.netControlStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_grid_stauts_color));
                this.netControlStatus.setBackgroundResource(R.drawable.home_status_off);
                this.netControlIcon.setImageResource(offIcons[3]);
            }
        } else {
            this.netControlStatus.setText(R.string.mNotOpen);
            this.netControlStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_grid_stauts_color));
            this.netControlStatus.setBackgroundResource(R.drawable.home_status_disable);
            this.netControlIcon.setImageResource(offIcons[3]);
        }

        isAutoRouteOff = !RemoteVpnSettings.isAutoRoute();
        if (isAutoRouteOff) {
            if (this.speedButton.isVpnConnected()) {
                this.netRoadSetStatus.setText(R.string.mOpen);
                this.netRoadSetStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_fragment_bg));
                this.netRoadSetStatus.setBackgroundResource(R.drawable.home_status_on);
                this.netRoadSetIcon.setImageResource(onIcons[2]);
            } else {
                this.netRoadSetStatus.setText(R.string.mOpen);
                this.netRoadSetStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_grid_stauts_color));
                this.netRoadSetStatus.setBackgroundResource(R.drawable.home_status_off);
                this.netRoadSetIcon.setImageResource(offIcons[2]);
            }
        } else {
            this.netRoadSetStatus.setText(R.string.mNotOpen);
            this.netRoadSetStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_grid_stauts_color));
            this.netRoadSetStatus.setBackgroundResource(R.drawable.home_status_disable);
            this.netRoadSetIcon.setImageResource(offIcons[2]);
        }

        isAdOpen = RemoteVpnSettings.isAdOpen();
        if (isAdOpen) {
            if (this.speedButton.isVpnConnected()) {
                this.adBlockStatus.setText(R.string.mOpen);
                this.adBlockStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_fragment_bg));
                this.adBlockStatus.setBackgroundResource(R.drawable.home_status_on);
                this.adBlockIcon.setImageResource(onIcons[1]);
            } else {
                this.adBlockStatus.setText(R.string.mOpen);
                this.adBlockStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_grid_stauts_color));
                this.adBlockStatus.setBackgroundResource(R.drawable.home_status_off);
                this.adBlockIcon.setImageResource(offIcons[1]);
            }
        } else {
            this.adBlockStatus.setText(R.string.mNotOpen);
            this.adBlockStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_grid_stauts_color));
            this.adBlockStatus.setBackgroundResource(R.drawable.home_status_disable);
            this.adBlockIcon.setImageResource(offIcons[1]);
        }
    }

    /**
     * Looks up and configures every view of the layout and sizes the grid from screenHeight; it
     * runs once from onCreateView and again from the layout listener, so each run reassigns the
     * view fields, re-registers the click and speed listeners and ends with refreshStatusViews.
     */
    public void initView(boolean isFirst) {
        signInLayout = (LinearLayout) rootView.findViewById(R.id.sin_lin);
        signInLayout.setOnClickListener(this);
        // The row stays unclickable until the SIGN_IN_GET_INFO case or onResume decides whether
        // the user may sign in.
        signInLayout.setClickable(false);
        signInIconView = (ImageView) rootView.findViewById(R.id.select_sin);
        signInTimeView = (TextView) rootView.findViewById(R.id.sin_time);
        // Placeholder label built from a gift time of 0 until the status reply arrives.
        signInTimeView.setText(getString(R.string.sign_in_new) + CommonUtils.getDayMountByMills(0, currentActivity));
        View titleLayoutWrapper = rootView.findViewById(R.id.main_fragment_title_layout);
        ActivityUtils.initAfterSetContentView(currentActivity, titleLayoutWrapper);
        menuButton = (RedDotTextView) rootView.findViewById(R.id.menu_btn);
        menuButton.setOnClickListener(this);
        shareButton = (ImageButton) rootView.findViewById(R.id.share_btn);
        shareButton.setOnClickListener(this);
        speedButton = (SpeedButton) rootView.findViewById(R.id.speed_btn);
        speedButton.setActivity(getActivity());
        speedButton.registLisener(this);
        upLineLayout = (LinearLayout) rootView.findViewById(R.id.up_line);
        lineNameView = (TextView) rootView.findViewById(R.id.line_name);
        lineIconView = (ImageView) rootView.findViewById(R.id.line_icon);
        String tempRoadSet = AppPrefs.getInstance().getRoadSet();
        if (TextUtils.isEmpty(tempRoadSet)) {
            lineNameView.setText(getResources().getString(R.string.netroad_set_road));
        } else {
            lineNameView.setText(tempRoadSet);
        }
        String tempCountryCode = AppPrefs.getInstance().getSelectedLineCountry();
        lineIconView.setImageResource(DnsConfigBean.getLineIcon(tempCountryCode));
        upLineLayout.setOnClickListener(this);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.main_fragment_title_layout);
        // This is the height from the layout params, not a measured height.
        int titleLayoutHeight = titleLayout.getLayoutParams().height;

        // A tile cell's height is half of half the height below the title. Example: screen 1920
        // and title 150 give (int)(1770 × 0.5) = 885, then integer division by 2 gives 442.
        int gridHeight = (int) ((screenHeight - titleLayoutHeight) * 0.5) / 2;

        //加速
        View pcAccelerate = rootView.findViewById(R.id.pc_accelerate);
        pcAccelerate.setOnClickListener(this);
        pcAccelerate.findViewById(R.id.left_line).setVisibility(View.GONE);
        pcAccelerate.findViewById(R.id.top_line).setVisibility(View.GONE);
        pcAccelerate.findViewById(R.id.bottom_line).setVisibility(View.GONE);
        pcAccelerateIcon = (ImageView) pcAccelerate.findViewById(R.id.icon_imageview);

        pcAccelerateIcon.setImageResource(offIcons[0]);
        RelativeLayout.LayoutParams pcAccerIconParams = (RelativeLayout.LayoutParams) pcAccelerateIcon.getLayoutParams();
        // Icon margin and side are 10% and 33% of the cell height: for 442, margin (int) 44.2 = 44
        // and side (int) 145.86 = 145; the name text below becomes 48.62 px.
        int iconMargin = (int) (gridHeight * 0.1);
        int iconLength = (int) (gridHeight * 0.33);
        pcAccerIconParams.topMargin = iconMargin;
        pcAccerIconParams.height = iconLength;
        pcAccerIconParams.width = iconLength;
        TextView pcAccelerateName = (TextView) pcAccelerate.findViewById(R.id.name_tv);
        pcAccelerateName.setText(nameArray[0]);
        float textSize = (float) (gridHeight * 0.11);
        pcAccelerateName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        pcAccelerateStatus = (TextView) pcAccelerate.findViewById(R.id.status_tv);
        // Scales the status text from its current size, so repeated runs compound the ratios set
        // by the layout listener.
        float textSizeStatus = pcAccelerateStatus.getTextSize() * layoutScale;
        pcAccelerateStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeStatus);

        //广告
        View adBlock = rootView.findViewById(R.id.ad_block);
        adBlock.setOnClickListener(this);
        adBlock.findViewById(R.id.left_line).setVisibility(View.GONE);
        adBlock.findViewById(R.id.top_line).setVisibility(View.GONE);
        adBlock.findViewById(R.id.bottom_line).setVisibility(View.GONE);
        adBlockIcon = (ImageView) adBlock.findViewById(R.id.icon_imageview);

        adBlockIcon.setImageResource(offIcons[1]);
        RelativeLayout.LayoutParams adBlockIconParams = (RelativeLayout.LayoutParams) adBlockIcon.getLayoutParams();
        adBlockIconParams.topMargin = iconMargin;
        adBlockIconParams.height = iconLength;
        adBlockIconParams.width = iconLength;
        TextView adBlockName = (TextView) adBlock.findViewById(R.id.name_tv);
        adBlockName.setText(nameArray[1]);
        adBlockName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        adBlockStatus = (TextView) adBlock.findViewById(R.id.status_tv);
        adBlockStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeStatus);


        //设定线路
        View netRoadSet = rootView.findViewById(R.id.net_road_set);
        netRoadSet.setOnClickListener(this);
        netRoadSet.findViewById(R.id.left_line).setVisibility(View.GONE);
        netRoadSet.findViewById(R.id.top_line).setVisibility(View.GONE);
        netRoadSet.findViewById(R.id.bottom_line).setVisibility(View.GONE);
        netRoadSetIcon = (ImageView) netRoadSet.findViewById(R.id.icon_imageview);

        netRoadSetIcon.setImageResource(offIcons[2]);
        RelativeLayout.LayoutParams netRoadSetIconParams = (RelativeLayout.LayoutParams) netRoadSetIcon.getLayoutParams();
        netRoadSetIconParams.topMargin = iconMargin;
        netRoadSetIconParams.height = iconLength;
        netRoadSetIconParams.width = iconLength;
        TextView netRoadSetName = (TextView) netRoadSet.findViewById(R.id.name_tv);
        netRoadSetName.setText(nameArray[2]);
        netRoadSetName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        netRoadSetStatus = (TextView) netRoadSet.findViewById(R.id.status_tv);
        netRoadSetStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeStatus);

        //网络控制
        View netControl = rootView.findViewById(R.id.net_control);
        netControl.setOnClickListener(this);
        netControl.findViewById(R.id.left_line).setVisibility(View.GONE);
        netControl.findViewById(R.id.bottom_line).setVisibility(View.GONE);
        netControlIcon = (ImageView) netControl.findViewById(R.id.icon_imageview);

        netControlIcon.setImageResource(offIcons[3]);
        RelativeLayout.LayoutParams netControlIconParams = (RelativeLayout.LayoutParams) netControlIcon.getLayoutParams();
        netControlIconParams.topMargin = iconMargin;
        netControlIconParams.height = iconLength;
        netControlIconParams.width = iconLength;
        TextView netControlName = (TextView) netControl.findViewById(R.id.name_tv);
        netControlName.setText(nameArray[3]);
        netControlName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        netControlStatus = (TextView) netControl.findViewById(R.id.status_tv);
        netControlStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeStatus);


        View vipPriority = rootView.findViewById(R.id.vip_priority);
        vipPriority.setOnClickListener(this);
        vipPriority.findViewById(R.id.left_line).setVisibility(View.GONE);
        vipPriorityIcon = (ImageView) vipPriority.findViewById(R.id.icon_imageview);
        RelativeLayout.LayoutParams vipPriorityIconParams = (RelativeLayout.LayoutParams) vipPriorityIcon.getLayoutParams();
        vipPriorityIconParams.topMargin = iconMargin;
        vipPriorityIconParams.height = iconLength;
        vipPriorityIconParams.width = iconLength;
        TextView vipPriorityName = (TextView) vipPriority.findViewById(R.id.name_tv);
        vipPriorityName.setText(nameArray[4]);
        vipPriorityName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        vipPriorityStatus = (TextView) vipPriority.findViewById(R.id.status_tv);
        vipPriorityStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeStatus);
        // Same drawing as updateVipStatus, using the isVip value loaded before the first initView.
        if (isVip) {
            this.vipPriorityStatus.setText(R.string.opened);
            this.vipPriorityStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_fragment_bg));
            this.vipPriorityStatus.setBackgroundResource(R.drawable.home_status_on);
            this.vipPriorityIcon.setImageResource(onIcons[4]);
        } else {
            this.vipPriorityStatus.setText(R.string.notOpened);
            this.vipPriorityStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_grid_stauts_color));
            this.vipPriorityStatus.setBackgroundResource(R.drawable.home_status_disable);
            this.vipPriorityIcon.setImageResource(offIcons[4]);
        }
        //更多功能
        View moreFunc = rootView.findViewById(R.id.more_func);
        moreFunc.setOnClickListener(this);
        moreFunc.findViewById(R.id.left_line).setVisibility(View.GONE);
        moreFuncIcon = (ImageView) moreFunc.findViewById(R.id.icon_imageview);
        moreFuncIcon.setImageResource(R.drawable.home_more_normal);
        RelativeLayout.LayoutParams moreFuncIconParams = (RelativeLayout.LayoutParams) moreFuncIcon.getLayoutParams();
        moreFuncIconParams.topMargin = iconMargin;
        moreFuncIconParams.height = iconLength;
        moreFuncIconParams.width = iconLength;
        TextView moreFuncName = (TextView) moreFunc.findViewById(R.id.name_tv);
        moreFuncName.setText(R.string.more_func_tool);
        moreFuncName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        View moreFuncStatus = moreFunc.findViewById(R.id.status_tv);
        // The more-functions tile has no status, so its status view keeps its space but is hidden.
        moreFuncStatus.setVisibility(View.INVISIBLE);

        dragButton = (DragFloatActionButton) rootView.findViewById(R.id.dragFloatActionButton);
        adImageView = (ImageView) rootView.findViewById(R.id.image_ad);
        adTextView = (TextView) rootView.findViewById(R.id.text_ad);

        userStatusView = (TextView) rootView.findViewById(R.id.user_status);
        userStatusView.setOnClickListener(this);
        // Tells a tap from a drag on the ad image: a press that ends within 10 px of where it
        // started on both axes counts as a tap and opens ImageADActivity with mainAd. Example:
        // down at (300, 500) and up at (306, 508) is a tap; up at (315, 500) is a drag.
        adImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                Logger2.logI("rawX====" + rawX + "rawY====" + rawY);
                int action = event.getAction();
                // Masking the action strips the pointer index bits, so multi-touch variants fall
                // into the same cases.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = rawX;
                        touchDownY = rawY;
                        isAdClick = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger2.logI("Math.abs(rawX - lastX) = " + Math.abs(rawX - touchDownX));
                        Logger2.logI("Math.abs(rawY - lastY) = " + Math.abs(rawY - touchDownY));
                        if (Math.abs(rawX - touchDownX) < 10 && Math.abs(rawY - touchDownY) < 10) {
                            if (mainAd != null) {
                                Intent intent = new Intent(getContext(), ImageADActivity.class);
                                intent.putExtra("key_ad_bean", mainAd);
                                startActivity(intent);
                            }
                        } else {
                            isAdClick = false;
                        }
                        break;
                    // Once a move passes the 10 px limit, isAdClick stays false for the rest of
                    // the gesture, since only ACTION_DOWN sets it back.
                    case MotionEvent.ACTION_MOVE:
                        Logger2.logI("Math.abs(rawX - lastX) ACTION_MOVE= " + Math.abs(rawX - touchDownX));
                        Logger2.logI("Math.abs(rawY - lastY) ACTION_MOVE= " + Math.abs(rawY - touchDownY));
                        if (Math.abs(rawX - touchDownX) < 10 && Math.abs(rawY - touchDownY) < 10) {

                        } else {
                            isAdClick = false;
                        }
                        break;
                }

                Logger2.logI("Math.isOnclickAd  = " + isAdClick);
                // Every event, including taps, is also fed to the drag button so it can move while
                // the ad is dragged.
                dragButton.onTouchEvent(event);
                // Returning true on ACTION_DOWN claims the gesture; after a drag is detected,
                // false lets the event pass on to the view's own handling.
                return isAdClick;
            }
        });

        // Same tap-or-drag test as the ad image, but a tap on the text hides the whole drag button
        // instead of opening the ad.
        adTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                Logger2.logI("rawX====" + rawX + "rawY====" + rawY);
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = rawX;
                        touchDownY = rawY;
                        isAdClick = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger2.logI("Math.abs(rawX - lastX) = " + Math.abs(rawX - touchDownX));
                        Logger2.logI("Math.abs(rawY - lastY) = " + Math.abs(rawY - touchDownY));
                        if (Math.abs(rawX - touchDownX) < 10 && Math.abs(rawY - touchDownY) < 10) {
                            dragButton.setVisibility(View.GONE);
                        } else {
                            isAdClick = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(rawX - touchDownX) < 10 && Math.abs(rawY - touchDownY) < 10) {

                        } else {
                            isAdClick = false;
                        }
                        break;
                }
                dragButton.onTouchEvent(event);
                return isAdClick;
            }
        });
        // Tiles are redrawn from stored state each time the views are rebuilt, since every icon
        // above was reset to its off drawable.
        refreshStatusViews();
        Log.v("jdoe", "SplashFragment initView");
    }

    private TextView userStatusView;

    /**
     * Dispatches clicks from the title buttons, the tiles, the line picker, the sign-in row, the
     * VIP line and the ad text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn:
                AppPrefs.getInstance().setHasClickedMainUIMenu(true);
                menuButton.setRedDotVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).openLeftLayout();
                break;
            case R.id.share_btn:
                startActivity(new Intent(getContext(), NoticesListActivity.class));
                break;
            case R.id.pc_accelerate:
                // PC acceleration needs either a login or remaining UUID time; otherwise the click
                // does nothing.
                if (!LoginState.getInstance().isLoginStatus() && LoginState.getInstance().getUUIDLife() <= 0) {
                    return;
                }
                startActivity(new Intent(getActivity(), PCSpeedActivity.class));
                break;
            case R.id.ad_block:
                startActivity(new Intent(getActivity(), AdBlockActivity.class));
                break;
            case R.id.vip_priority:
                startActivity(new Intent(getActivity(), VipPriorityActivity.class));
                break;
            case R.id.up_line:
                // The line cannot be changed while CommonUtils reports the VPN as really
                // connected; a toast is shown instead.
                if (CommonUtils.isVpnRealConnected()) {
                    Toast.makeText(currentActivity, R.string.line_selected_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(currentActivity, AppRoadSetActivity.class);
                String appRoad = AppPrefs.getInstance().getRoadSet();
                intent.putExtra("key_app_road", TextUtils.isEmpty(appRoad) ? currentActivity.getString(R.string.netroad_set_road) : appRoad);
                // Request code 4 is matched in onActivityResult to refresh the line name and icon.
                startActivityForResult(intent, 4);
                break;
            case R.id.net_road_set:
                Toast.makeText(getActivity(), R.string.more_func_tips, Toast.LENGTH_SHORT).show();
                break;
            case R.id.net_control:
                startActivity(new Intent(getActivity(), NetControlActivity.class));
                break;
            case R.id.more_func:
                // The popup is reachable only when CommonUtils.isNeedUnlock() is true; it is
                // created lazily if it is missing.
                if (!CommonUtils.isNeedUnlock()) {
                    Toast.makeText(getActivity(), R.string.more_func_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (moreFuncDialog == null) {
                    moreFuncDialog = new MoreFuncPopup(getActivity(), rootView);
                }
                moreFuncDialog.showDialog();
                break;
            case R.id.sin_lin:
                // A logged-in click opens a new SignInDialog and sends the sign-in request; the
                // SIGN_IN_INFO and SIGN_IN_ERROR cases later update this same dialog.
                if (LoginState.getInstance().isLoginStatus()) {
                    AppEventsLogger logger2 = AppEventsLogger.newLogger(getContext());
                    logger2.logEvent(AnalyticsEvents.SIGN_IN_CLICK);
                    signInDialog = new SignInDialog(getContext(), R.style.MyDialog);
                    signInDialog.show();
                    UserApi.sinToUser(signInRequest);
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
                break;
            case R.id.user_status:
                Logger2.logI("startBuyVipActivity");
                startActivity(new Intent(getContext(), BuyVipActivity.class));
                break;
            case R.id.text_ad:
                dragButton.setVisibility(View.GONE);

                break;
        }

    }

    /**
     * Shows the shared progress dialog if it exists and is hidden, and queues DIALOG_DISSMISS to
     * close it after 21000 ms (21 s).
     */
    @Override
    public void showProcess() {
        if (processDialog != null && !processDialog.isShowing()) {
            processDialog.show();
            uiHandler.sendEmptyMessageDelayed(MainFragment.DIALOG_DISSMISS, 21000);
        }
    }

    /**
     * Closes the shared dialog if it is showing; reached through the delayed DIALOG_DISSMISS
     * message.
     */
    public void dissmissPro() {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
    }

    /**
     * Static so onDestroyView can clear the dialog that all instances share.
     */
    public static void setDialogNull() {
        processDialog = null;
    }

    /**
     * Redraws tiles straight after a speed-button press using the flags cached by the last
     * refreshStatusViews, except isAdOpen, which is re-read here. Users without a login and
     * without UUID time get no update.
     */
    @Override
    public void onSpeedButtonClicked(boolean isVpnConnected) {
        if (!LoginState.getInstance().isLoginStatus() && LoginState.getInstance().getUUIDLife() <= 0) {
            return;
        }
        isAdOpen = RemoteVpnSettings.isAdOpen();
        // On connect, only tiles whose feature is enabled are switched to the on look; the others
        // keep their current look.
        if (isVpnConnected) {
            if (isPcSpeed) {
                this.pcAccelerateStatus.setText(R.string.mOpen);
                this.pcAccelerateStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_fragment_bg));
                this.pcAccelerateStatus.setBackgroundResource(R.drawable.home_status_on);
                this.pcAccelerateIcon.setImageResource(onIcons[0]);
            }
            if (isAdOpen) {
                this.adBlockStatus.setText(R.string.mOpen);
                this.adBlockStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_fragment_bg));
                this.adBlockStatus.setBackgroundResource(R.drawable.home_status_on);
                this.adBlockIcon.setImageResource(onIcons[1]);
            }
            if (isAutoRouteOff) {
                this.netRoadSetStatus.setText(R.string.mOpen);
                this.netRoadSetStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_fragment_bg));
                this.netRoadSetStatus.setBackgroundResource(R.drawable.home_status_on);
                this.netRoadSetIcon.setImageResource(onIcons[2]);
            }
            if (isNetControl) {
                this.netControlStatus.setText(R.string.mOpen);
                this.netControlStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_fragment_bg));
                this.netControlStatus.setBackgroundResource(R.drawable.home_status_on);
                this.netControlIcon.setImageResource(onIcons[3]);
            }
        } else {
            // On disconnect, PC acceleration is always shown as off and its UI preference cleared;
            // other enabled tiles take the idle look, and ad block also drops to disabled when not
            // enabled.
            this.pcAccelerateStatus.setText(R.string.mNotOpen);
            this.pcAccelerateStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_grid_stauts_color));
            this.pcAccelerateStatus.setBackgroundResource(R.drawable.home_status_disable);
            this.pcAccelerateIcon.setImageResource(offIcons[0]);
            AppPrefs.getInstance().setUIPcSpeed(false);

            if (isAdOpen) {
                this.adBlockStatus.setText(R.string.mOpen);
                this.adBlockStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_grid_stauts_color));
                this.adBlockStatus.setBackgroundResource(R.drawable.home_status_off);
                this.adBlockIcon.setImageResource(offIcons[1]);
            } else {
                this.adBlockStatus.setText(R.string.mNotOpen);
                this.adBlockStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_grid_stauts_color));
                this.adBlockStatus.setBackgroundResource(R.drawable.home_status_disable);
                this.adBlockIcon.setImageResource(offIcons[1]);
            }
            if (isAutoRouteOff) {
                this.netRoadSetStatus.setText(R.string.mOpen);
                this.netRoadSetStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_grid_stauts_color));
                this.netRoadSetStatus.setBackgroundResource(R.drawable.home_status_off);
                this.netRoadSetIcon.setImageResource(offIcons[2]);
            }
            if (isNetControl) {
                this.netControlStatus.setText(R.string.mOpen);
                this.netControlStatus.setTextColor(currentActivity.getResources().getColor(R.color.main_grid_stauts_color));
                this.netControlStatus.setBackgroundResource(R.drawable.home_status_off);
                this.netControlIcon.setImageResource(offIcons[3]);
            }
        }
    }

    @Override
    public void onSpeedButtonReStart(boolean isVpnConnected) {
        // Routes into the requestCode 100 branch of onActivityResult: forwards to speedButton and,
        // if a PC-speed launch was pending, opens PCSpeedActivity.
        onActivityResult(100, Activity.RESULT_OK, null);
    }

    /**
     * Redraws from the connection state already stored in RemoteVpnSettings.
     */
    public void vpnStatusUpdate() {
        this.vpnStatusUpdate(RemoteVpnSettings.isVpnConnected());
    }

    /**
     * Stores the given state in RemoteVpnSettings only when it differs, then updates the speed
     * button and all tiles.
     */
    public void vpnStatusUpdate(boolean isVpnConnected) {
        if (isVpnConnected != RemoteVpnSettings.isVpnConnected()) {
            RemoteVpnSettings.setVpnConnected(isVpnConnected);
        }
        speedButton.updateUIByVpnStatus(isVpnConnected);
        refreshStatusViews();
    }

    /**
     * Delegates to the speed button's time base.
     */
    public long getTimeBase() {
        return speedButton.getTimeBase();
    }

    /**
     * Asks LocalVpnService to restart the VPN using the activity saved in currentActivity.
     */
    public void restartWhenSpeedOn() {
        LocalVpnService.restartVpn(currentActivity);
    }
}
