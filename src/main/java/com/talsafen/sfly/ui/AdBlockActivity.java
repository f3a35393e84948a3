/*
 * Runs the ad-blocking screen. A background thread walks the installed packages and collects those
 * matching a fixed list of nine video-app package names, then reports through the main-thread
 * handler, which fills the grid with either the found apps or a fixed list of supported apps.
 * Tapping the idle button (after a login check) turns blocking on, and tapping the blocking layout
 * turns it off. Both taps store the flag through RemoteVpnSettings and start or restart the local
 * VPN behind a progress dialog. A VPN-state broadcast dismisses that dialog, or a delayed message
 * does so with a failure toast; the two rotating images spin slowly while blocking and fast
 * otherwise.
 */
package com.talsafen.sfly.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsafen.sfly.R;
import com.talsafen.sfly.data.adapter.AdBlockAppAdapter;
import com.talsafen.sfly.data.adapter.AdBlockNoAppAdapter;
import com.talsafen.sfly.data.bean.AdBlockNoAppModel;
import com.talsafen.sfly.manager.RemoteVpnSettings;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.DialogHelper;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.vpn.LocalVpnService;

import java.util.ArrayList;
import java.util.List;

public class AdBlockActivity extends BaseActivity implements View.OnClickListener {
    private ImageView clockwiseImage;// 旋转的图片
    private ImageView counterClockwiseImage;
    private TextView normalButton;// 按键平时状态的背景
    private TextView adBlockText;// “广告拦截”文字
    private View adBlockLayout;
    private GridView adBlockGrid;// 展示应用的格子
    private AdBlockAppAdapter appAdapter;// 拦截的应用程序
    private AdBlockNoAppAdapter noAppAdapter;// 没有拦截的应用程序
    private FrameLayout layoutFrame;
    private View contentLayout;
    private TextView progressText;// 扫描进度的文字
    private TextView blockingText;
    private TextView blockingStopText;
    private RotateAnimation clockwiseAnimation;// 顺时间旋转
    private RotateAnimation counterClockwiseAnimation;// 逆时间旋转
    /**
     * Filled by the scan thread and read by the handler on the main thread; created in initData
     * before the thread starts, so the thread never sees null.
     */
    private ArrayList<PackageInfo> adBlockApps;// 拦截的应用
    private ArrayList<PackageInfo> scannedApps;// 已扫描的应用
    private ArrayList<AdBlockNoAppModel> noAppModels;// 没拦截的应用
    /**
     * Lets onWindowFocusChanged build the animations only once, on the first focus gain.
     */
    private boolean firstFocus;// 第一次获取焦点
    private TextView statusText;// 状态文字
    private VpnStateReceiver vpnStateReceiver;
    private BugAlertReceiver errorReceiver;
    private Dialog progressDialog;
    private Activity activity;// 当前的上下文
    /**
     * Starts as the stored setting and is flipped by the two click branches; it picks the scan
     * branch and the spin speed.
     */
    private boolean adOpen;
    /**
     * Last percentage received from the scan thread, from 0 to 100.
     */
    private int scanProgress;
    private Dialog loginDialog;// 登录对话框

    /**
     * Created during construction on the main thread, so every case here runs on the UI thread.
     * Message 1 is per-package scan progress, 3 is the end of a silent scan made while blocking
     * was already on, and 4 closes the progress dialog.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PackageInfo packageInfo = (PackageInfo) msg.obj;
                    scanProgress = msg.arg1;
                    // The button stays disabled while the scan runs and is re-enabled at 100. With
                    // 200 packages, the tick for i = 1 is the first to compute 1.
                    if (1 == scanProgress) {
                        normalButton.setClickable(false);
                        progressText.setVisibility(View.VISIBLE);
                        progressText.bringToFront();
                    }
                    progressText.setText(scanProgress + "%");
                    adBlockText.setText(getString(R.string.ad_block_scanning)
                            + packageInfo.applicationInfo.loadLabel(getPackageManager()));
                    // The last tick computes size * 100 / size, so it is exactly 100 whenever at
                    // least one package exists.
                    if (100 == scanProgress) {
                        // At least one installed app matched, so those apps are shown and the
                        // blocking labels stay hidden until the user turns blocking on.
                        if (adBlockApps.size() > 0) {
                            adBlockText.setText(R.string.suggest_open_ad_block);
                            blockingText.setVisibility(View.GONE);
                            blockingStopText.setVisibility(View.GONE);
                            appAdapter = new AdBlockAppAdapter(adBlockApps);
                            adBlockGrid.setAdapter(appAdapter);
                        } else {
                            adBlockText.setText(getString(R.string.only_ad_block_apps));// 只拦截列表中的应用
                            adBlockText.setTextColor(Color.rgb(255, 255, 255));
                            TranslateAnimation ta = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0.f,
                                    Animation.RELATIVE_TO_SELF, 0.f,
                                    Animation.RELATIVE_TO_SELF, 0.f,
                                    Animation.RELATIVE_TO_SELF, -0.1f);
                            ta.setDuration(1000);
                            ta.setRepeatCount(0);
                            ta.setFillAfter(true);
                            ta.setFillEnabled(true);
                            // No matching app is installed, so the grid shows the nine supported
                            // players as icon-and-name models instead. Case 3 builds the same nine
                            // entries.
                            noAppModels = new ArrayList<AdBlockNoAppModel>();
                            noAppModels.add(new AdBlockNoAppModel(
                                    R.drawable.adblock_ic_aiqiyi, getString(R.string.aiqiyi)));
                            noAppModels.add(new AdBlockNoAppModel(
                                    R.drawable.adblock_ic_baidu, getString(R.string.baidu_shipin)));
                            noAppModels.add(new AdBlockNoAppModel(
                                    R.drawable.adblock_ic_leshi, getString(R.string.leshi_shipin)));
                            noAppModels.add(new AdBlockNoAppModel(
                                    R.drawable.adblock_ic_mangguo, getString(R.string.mangguo_tv)));
                            noAppModels.add(new AdBlockNoAppModel(
                                    R.drawable.adblock_ic_souhu, getString(R.string.souhu_shipin)));
                            noAppModels.add(new AdBlockNoAppModel(
                                    R.drawable.adblock_ic_tengxun, getString(R.string.tengxun_shipin)));
                            noAppModels.add(new AdBlockNoAppModel(
                                    R.drawable.adblock_ic_youku, getString(R.string.youku_shipin)));
                            noAppModels.add(new AdBlockNoAppModel(
                                    R.drawable.adblock_ic_pptv, getString(R.string.pptv_shipin)));
                            noAppModels.add(new AdBlockNoAppModel(
                                    R.drawable.adblock_ic_tudou, getString(R.string.tudou_shipin)));
                            noAppAdapter = new AdBlockNoAppAdapter(AdBlockActivity.this, noAppModels);
                            adBlockGrid.setAdapter(noAppAdapter);
                        }
                        // Hides the percentage and hands the top layer back to the now clickable
                        // button.
                        progressText.setVisibility(View.GONE);
                        normalButton.bringToFront();
                        normalButton.setClickable(true);
                    }
                    break;
                case 3:
                    // Reached only from the silent scan, after blocking was already on. It picks
                    // the grid contents the same way as the end of a normal scan, but with the
                    // blocking texts.
                    if (null == adBlockApps || 0 == adBlockApps.size()) {
                        adBlockText.setText(R.string.only_ad_block_apps);
                        noAppModels = new ArrayList<AdBlockNoAppModel>();
                        noAppModels.add(new AdBlockNoAppModel(R.drawable.adblock_ic_aiqiyi,
                                getString(R.string.aiqiyi)));
                        noAppModels.add(new AdBlockNoAppModel(R.drawable.adblock_ic_baidu,
                                getString(R.string.baidu_shipin)));
                        noAppModels.add(new AdBlockNoAppModel(R.drawable.adblock_ic_leshi,
                                getString(R.string.leshi_shipin)));
                        noAppModels.add(new AdBlockNoAppModel(R.drawable.adblock_ic_mangguo,
                                getString(R.string.mangguo_tv)));
                        noAppModels.add(new AdBlockNoAppModel(R.drawable.adblock_ic_souhu,
                                getString(R.string.souhu_shipin)));
                        noAppModels.add(new AdBlockNoAppModel(R.drawable.adblock_ic_tengxun,
                                getString(R.string.tengxun_shipin)));
                        noAppModels.add(new AdBlockNoAppModel(R.drawable.adblock_ic_youku,
                                getString(R.string.youku_shipin)));
                        noAppModels.add(new AdBlockNoAppModel(R.drawable.adblock_ic_pptv,
                                getString(R.string.pptv_shipin)));
                        noAppModels.add(new AdBlockNoAppModel(R.drawable.adblock_ic_tudou,
                                getString(R.string.tudou_shipin)));
                        noAppAdapter = new AdBlockNoAppAdapter(AdBlockActivity.this, noAppModels);
                        adBlockGrid.setAdapter(noAppAdapter);
                    } else {
                        adBlockText.setText(R.string.ad_blocking_video);
                        appAdapter = new AdBlockAppAdapter(adBlockApps);
                        adBlockGrid.setAdapter(appAdapter);
                    }
                    // Switches the UI to the blocking state: hides the idle button and shows both
                    // blocking labels.
                    normalButton.setVisibility(View.GONE);
                    blockingText.setVisibility(View.VISIBLE);
                    blockingStopText.setVisibility(View.VISIBLE);
                    blockingText.setText(getString(R.string.ad_blocking));
                    blockingStopText.setText(getString(R.string.ad_blocking_stop));
                    // Slows the spin to one turn per 5000 ms to mark blocking as active. The null
                    // checks cover a scan that finishes before the first window focus has created
                    // the animations.
                    if (clockwiseAnimation != null) {
                        clockwiseAnimation.setDuration(5000);
                    }
                    if (counterClockwiseAnimation != null) {
                        counterClockwiseAnimation.setDuration(5000);
                    }
                    break;
                case 4:
                    // Sent both by the CONNECTED broadcast and by the 21-second timeout. The
                    // receiver clears vpnStarting before this message is handled, because both run
                    // on the main thread, so the failure toast shows only when the timeout fires
                    // first.
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        if (vpnStarting) {
                            Toast.makeText(AdBlockActivity.this, R.string.start_vpn_fail,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Started once from initData. A Thread object cannot be started twice, so the scan runs once
     * per activity instance.
     */
    private Thread scanThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // Flags 0 request no extra package details; only packageName and applicationInfo are
            // used.
            List<PackageInfo> applicationsList = getPackageManager().getInstalledPackages(0);
            int listSize = applicationsList.size();
            String tmpPackageName;
            Message msg;
            // When blocking is on and the VPN reports a real connection, the thread only collects
            // the matches and sends a single message 3. Otherwise it reports every package through
            // message 1, pausing 10 ms each.
            if (adOpen && CommonUtils.isVpnRealConnected()) {
                for (int i = 0; i < listSize; i++) {
                    tmpPackageName = applicationsList.get(i).packageName;
                    // 支持广告拦截的视频客户端
                    if (tmpPackageName.equals("com.tencent.qqlive")
                            || tmpPackageName.equals("com.baidu.video")
                            || tmpPackageName.equals("com.letv.android.client")
                            || tmpPackageName.equals("com.sohu.sohuvideo")
                            || tmpPackageName.equals("com.qiyi.video")
                            || tmpPackageName.equals("com.youku.phone")
                            || tmpPackageName.equals("com.hunantv.imgo.activity")
                            || tmpPackageName.equals("com.pplive.androidphone")
                            || tmpPackageName.equals("com.tudou.android")) {
                        adBlockApps.add(applicationsList.get(i));
                    }
                }
                messageHandler.sendEmptyMessage(3);
            } else {
                for (int i = 0; i < listSize; i++) {
                    tmpPackageName = applicationsList.get(i).packageName;
                    msg = Message.obtain();
                    msg.what = 1;
                    // Integer division. With 250 packages, i = 0 and i = 1 both give 0, i = 2
                    // gives 1, and the last index gives 100.
                    msg.arg1 = (i + 1) * 100 / applicationsList.size();
                    msg.obj = applicationsList.get(i);
                    // Slows the loop so the percentage and the label visibly advance, about 10 ms
                    // per installed package.
                    SystemClock.sleep(10);
                    // 支持广告拦截的视频客户端
                    if (tmpPackageName.equals("com.tencent.qqlive")
                            || tmpPackageName.equals("com.baidu.video")
                            || tmpPackageName.equals("com.letv.android.client")
                            || tmpPackageName.equals("com.sohu.sohuvideo")
                            || tmpPackageName.equals("com.qiyi.video")
                            || tmpPackageName.equals("com.youku.phone")
                            || tmpPackageName.equals("com.hunantv.imgo.activity")
                            || tmpPackageName.equals("com.pplive.androidphone")
                            || tmpPackageName.equals("com.tudou.android")) {
                        adBlockApps.add(applicationsList.get(i));
                    }
                    // Posted after the check, so the 100% tick finds the last package's app added.
                    messageHandler.sendMessage(msg);
                }
                // Sets the idle scan path to the 5000 ms spin when the loop ends.
                if (clockwiseAnimation != null)
                    clockwiseAnimation.setDuration(5000);
                if (counterClockwiseAnimation != null)
                    counterClockwiseAnimation.setDuration(5000);
            }
        }
    });// 扫描线程

    /**
     * Set when a VPN start or restart is requested and cleared on CONNECTED. The case-4 handler
     * reads it to decide whether to show the failure toast.
     */
    private boolean vpnStarting = false;// VPN开始的记录标示


    /**
     * Listens for the VPN service's state broadcasts. Only CONNECTED changes anything; the other
     * actions are just logged.
     */
    private class VpnStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action))
                return;
            if ("com.talsafen.sfly.vpn.LocalVpnService.VPN_STATE_CHANGE".equals(action)) {
                LocalVpnService.VpnState state = (LocalVpnService.VpnState) intent
                        .getSerializableExtra("vpn_state");
                // Cancels the pending 21-second timeout, then queues an immediate message 4 to
                // close the dialog.
                if (LocalVpnService.VpnState.CONNECTED == state) {
                    messageHandler.removeMessages(4);
                    messageHandler.sendEmptyMessage(4);
                    vpnStarting = false;
                    Logger2.logV("Receive VPN_STATE_CHANGE CONNECTED");
                } else if (LocalVpnService.VpnState.DISCONNECTED == state) {
                    Logger2.logV("Receive VPN_STATE_CHANGE DISCONNECTED");
                }
            } else if ("com.talsafen.sfly.GET_STATUS_SUCCESE_ACTION".equals(action)) {
                Logger2.logV("receive com.talsafen.sfly.GET_STATUS_SUCCESE_ACTION");
            }
        }
    }

    /**
     * Shows an alert for every error broadcast from the VPN service. The positive button's
     * listener is empty, so it only closes the dialog.
     */
    private class BugAlertReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AdBlockActivity.this);
            builder.setTitle(getString(R.string.activity_44_bug_title))
                    .setMessage(getString(R.string.activity_44_bug_info))
                    .setPositiveButton(getString(R.string.activity_44_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
        }

    }

    /**
     * Binds the views and uses the stored ad-block flag to decide whether the blocking layout or
     * the idle button sits on top and takes clicks.
     */
    @Override
    protected void initViews() {
        clockwiseImage = (ImageView) findViewById(R.id.adblock_animation_01);
        counterClockwiseImage = (ImageView) findViewById(R.id.adblock_animation_02);
        normalButton = (TextView) findViewById(R.id.adblock_bg_adblock_normal);
        adBlockText = (TextView) findViewById(R.id.tv_ad_block);
        layoutFrame = (FrameLayout) findViewById(R.id.fl_layout);
        contentLayout = findViewById(R.id.ll_layout);
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressText.setVisibility(View.GONE);
        adBlockGrid = (GridView) findViewById(R.id.gv_ad_block);
        adBlockLayout = findViewById(R.id.ll_ad_block);
        adBlockLayout.setOnClickListener(this);
        // Blocking is off: the idle button is on top and the blocking layout ignores clicks. When
        // blocking is on, the layers are reversed.
        if (!RemoteVpnSettings.isAdOpen()) {
            adBlockLayout.setClickable(false);
            normalButton.bringToFront();
        } else {
            adBlockLayout.bringToFront();
            normalButton.setClickable(false);

        }
        blockingText = (TextView) findViewById(R.id.adblock_bg_adblock_pressed1);
        blockingStopText = (TextView) findViewById(R.id.adblock_bg_adblock_pressed2);
        blockingText.setText(getString(R.string.ad_blocking));
        blockingStopText.setText(getString(R.string.ad_blocking_stop));
        // Clicks do nothing until the found-apps adapter exists. The position is bounds-checked
        // against that adapter before its package is launched.
        adBlockGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null == appAdapter) {
                    return;
                }
                if (position >= 0 && position < appAdapter.getCount()) {
                    PackageInfo info = (PackageInfo) appAdapter.getItem(position);
                    if (null != info) {
                        CommonUtils.openOtherAppByPkg(info.packageName);
                    }
                }
            }
        });
        statusText = (TextView) findViewById(R.id.status_tv);
    }

    /**
     * adOpen and adBlockApps are set before scanThread.start() because the thread reads both at
     * once.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

        activity = this;
        // Built up front and shown from onClick when the user is not logged in.
        loginDialog = DialogHelper.createLoginDialog(this);
        adOpen = RemoteVpnSettings.isAdOpen();
        adBlockApps = new ArrayList<>();
        scannedApps = new ArrayList<>();
        scanThread.start();

        normalButton.setOnClickListener(this);
        firstFocus = true;
        vpnStateReceiver = new VpnStateReceiver();
        IntentFilter vpnFilter = new IntentFilter();
        vpnFilter.addAction("com.talsafen.sfly.vpn.LocalVpnService.VPN_STATE_CHANGE");
        vpnFilter.addAction("com.talsafen.sfly.GET_STATUS_SUCCESE_ACTION");
        // Both receivers are registered here and unregistered in onDestroy; they must stay paired
        // to avoid a leaked receiver.
        registerReceiver(vpnStateReceiver, vpnFilter);
        errorReceiver = new BugAlertReceiver();
        IntentFilter bugFilter = new IntentFilter();
        bugFilter.addAction("com.talsafen.sfly.vpn.LocalVpnService.ERROR");
        registerReceiver(errorReceiver, bugFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used for the VPN consent intent. The VPN is started only
        // when the user consents; otherwise the timeout reports the failure.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            LocalVpnService.sendVpnStartIntent(activity);
        }
    }

    @Override
    protected void onDestroy() {
        // 关闭扫描线程
        if (scanThread != null) {
            scanThread.interrupt();
        }

        super.onDestroy();

        stopAnimations();
        unregisterReceiver(vpnStateReceiver);
        unregisterReceiver(errorReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus gain, so coming back to the screen does not rebuild the
        // rotations.
        if (hasFocus && firstFocus) {
            startAnimations();
            Logger2.logV("enter onWindowFocusChanged");
            firstFocus = false; // 改变这个值
        }
    }


    /**
     * Replaces both animation fields. Other code only changes their durations, which is why it
     * checks for null until this has run.
     */
    private void startAnimations() {

        // Spins each image about its own center, half its width and half its height.
        clockwiseAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // 逆时针
        counterClockwiseAnimation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One turn per 5000 ms while blocking and 1000 ms while idle; the handler and the click
        // handler switch between these speeds.
        if (adOpen) {
            clockwiseAnimation.setDuration(5000);
            counterClockwiseAnimation.setDuration(5000);
        } else {
            clockwiseAnimation.setDuration(1000);
            counterClockwiseAnimation.setDuration(1000);
        }
        clockwiseAnimation
                .setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.linear_interpolator));
        counterClockwiseAnimation.setInterpolator(AnimationUtils.loadInterpolator(this,
                android.R.anim.linear_interpolator));
        clockwiseAnimation.setRepeatCount(Animation.INFINITE);
        // 设置重复次数
        counterClockwiseAnimation.setRepeatCount(Animation.INFINITE);
        clockwiseImage.startAnimation(clockwiseAnimation);
        counterClockwiseImage.startAnimation(counterClockwiseAnimation);
    }

    private void stopAnimations() {
        if (clockwiseAnimation != null) {
            clockwiseAnimation.cancel();
        }
        if (counterClockwiseAnimation != null) {
            counterClockwiseAnimation.cancel();
        }
    }

    @Override
    public String showTitleName() {
        return getResources().getString(R.string.InterceptVideoAD);
    }

    /**
     * Both branches store the new flag and then go through startAdBlockVpn, which restarts or
     * starts the VPN.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adblock_bg_adblock_normal:
                Logger2.logV("Enter into adblock_bg_adblock_normal clicked!");
                // Blocking requires a login, or a positive UUID life left; otherwise the login
                // dialog opens and nothing else changes.
                if (!LoginState.getInstance().isLoginStatus()
                        && LoginState.getInstance().getUUIDLife() <= 0) {
                    loginDialog.show();
                    return;
                }
                // Swaps which layer takes clicks, so the next tap on the blocking layout turns
                // blocking off.
                normalButton.setClickable(false);
                adBlockLayout.setClickable(true);
                // 第一页（拦截按键和旋转背景）设置可见，扫描不可见
                adBlockLayout.setVisibility(View.VISIBLE);
                adBlockLayout.bringToFront();
                blockingText.setVisibility(View.VISIBLE);
                blockingStopText.setVisibility(View.VISIBLE);
                blockingText.setText(getString(R.string.ad_blocking));
                blockingStopText.setText(getString(R.string.ad_blocking_stop));
                adBlockText.setText(R.string.ad_blocking_video);
                if (clockwiseAnimation != null)
                    clockwiseAnimation.setDuration(5000);
                if (counterClockwiseAnimation != null)
                    counterClockwiseAnimation.setDuration(5000);
                adOpen = true;
                RemoteVpnSettings.setAdOpen(true);
                startAdBlockVpn();

                break;
            case R.id.ll_ad_block:
                Logger2.logV("Enter into ll_ad_block clicked!");
                // Turning blocking off reverses the layers and labels, then restarts the VPN with
                // the flag now false.
                adBlockLayout.setClickable(false);
                normalButton.setClickable(true);
                normalButton.setVisibility(View.VISIBLE);
                blockingText.setVisibility(View.GONE);
                blockingStopText.setVisibility(View.GONE);
                normalButton.bringToFront();
                adBlockText.setText(R.string.suggest_open_ad_block);
                adOpen = false;
                RemoteVpnSettings.setAdOpen(false);
                startAdBlockVpn();// 关闭拦截
                break;

            default:
                break;
        }
    }

    /**
     * Shows the shared progress dialog and arms a 21000 ms message 4 as a timeout. It then
     * restarts a running VPN, asks for consent with request code 100, or sends the start request
     * directly.
     */
    private void startAdBlockVpn() {
        // The dialog is created lazily once and reused on every later toggle.
        if (progressDialog == null) {
            progressDialog = DialogHelper.getInstance().genDialog(activity, activity.getString(R.string.setInterceptAD));// 设置广告拦截包括开启和停止
        }
        progressDialog.show();
        // Clears any earlier timeout so that only the latest request can expire.
        messageHandler.removeMessages(4);
        messageHandler.sendEmptyMessageDelayed(4, 21000);
        vpnStarting = true;
        if (LocalVpnService.isVpnConnected(activity)) {
            LocalVpnService.restartVpn(activity);
        } else {
            Intent intent = LocalVpnService.getPrepareVpnIntent(activity);
            // A non-null intent means consent is needed; onActivityResult starts the VPN only if
            // the user agrees. A null intent leads straight to the start request.
            if (null != intent) {
                activity.startActivityForResult(intent, 100);
            } else {
                LocalVpnService.sendVpnStartIntent(activity);
            }
        }
    }

    @Override
    protected void setupFilter(IntentFilter intentFilter) {

    }

    /**
     * Returns false, so the base class's own receiver is not used; this screen registers its
     * receivers itself.
     */
    @Override
    protected boolean isReceiverEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad_block;
    }

    @Override
    public boolean isShowTitleView() {
        return true;
    }
}
