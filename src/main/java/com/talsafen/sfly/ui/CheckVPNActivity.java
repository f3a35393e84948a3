/*
 * Runs a four-stage connection check. The start button stops a connected VPN, fades out the first
 * panel, then asks for the user's location and server config, and the pdnsd config download
 * decides stage 1. Each stage posts its result to checkHandler. The handler shows the result,
 * hands the spinner to the next icon and starts the next stage: config, DNS probes, SS5 probes of
 * the route domains, then TCP probes of their IPs. All stages share routeDnsBean, dnsCheckList,
 * tcpCheckResults, the location flags and errorMessage. DnsCheckHelper packs these into the report
 * JSON, which is sent after stage 4 and again from the report button.
 */
package com.talsafen.sfly.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipboardManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.analysys.ReportSender;
import com.talsafen.sfly.dnsconfig.ConfigUpdater;
import com.talsafen.sfly.dnsconfig.DnsCheckHelper;
import com.talsafen.sfly.dnsconfig.UpdateError;
import com.talsafen.sfly.data.bean.AppConfigBean;
import com.talsafen.sfly.data.bean.CheckDNSBean;
import com.talsafen.sfly.data.bean.CheckDNSrouteBean;
import com.talsafen.sfly.data.bean.LoginBean;
import com.talsafen.sfly.callback.AuthJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.RemoteVpnSettings;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.vpn.LocalVpnService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Probes run on plain worker threads or in request callbacks, and only checkHandler updates views.
 * So a stage result must reach the UI as a Message whose obj is a Boolean, or toast text for what
 * 5. The LoginBean callback methods at the end are empty; the stages report through the listener
 * fields instead.
 */
public class CheckVPNActivity extends BaseActivity implements View.OnClickListener, ResultCallback<LoginBean>{


    public ImageView vpnIcon;
    public ImageView dnsIcon;
    public ImageView ss5Icon;
    public ImageView netIcon;
    public TextView checkoutIdView;
    private View copyButton;        //复制按钮
    public CardView startButton;
    public CardView reportButton;
    public TextView checkId1View;
    public LinearLayout stepOneLayout;
    public LinearLayout stepTwoLayout;
    public LinearLayout stepThreeLayout;
    public TextView vpnStatusText;
    public TextView dnsStatusText;
    public TextView ss5StatusText;
    public TextView netStatusText;
    /**
     * Set from CommonUtils.getId in initViews; it is shown in two views, copied by the copy button
     * and sent in every report.
     */
    public String deviceId;


    /**
     * One spinner per stage icon. Each starts when its stage begins and is cancelled once that
     * stage's result has been handled, so normally only the current stage spins.
     */
    private ObjectAnimator vpnAnimator;
    private ObjectAnimator dnsAnimator;
    private ObjectAnimator ss5Animator;
    private ObjectAnimator netAnimator;

    private EditText userMailEdit;
    private TextView checkResultView;
    /**
     * DNS server entries from the check.dns section, rebuilt by parseCheckConfig; a worker thread
     * then marks each through DnsCheckHelper.checkDns.
     */
    private List<CheckDNSBean> dnsCheckList = new ArrayList<>();
    /**
     * Route DNS server plus its domain keys. parseCheckConfig nulls it first and sets it only when
     * the reply is complete, and a null bean fails stages 3 and 4 outright.
     */
    private CheckDNSBean routeDnsBean = new CheckDNSBean();
    private List<CheckDNSrouteBean> routeResultList = new ArrayList<>();
    /**
     * One entry per distinct route IP probed in stage 4; checkNet clears it before probing.
     */
    private List<CheckDNSrouteBean> tcpCheckResults = new ArrayList<>();
    /**
     * The start button resets these flags and locationCallback sets them, and they describe the
     * last run. Reports send them as they are, even if the location request never returned.
     */
    private boolean locationReady = false;
    private boolean locationChanged = false;
    /**
     * Milliseconds since the epoch when the classified location differed from the stored one, and
     * 0 when no change was seen; it is reported as a string.
     */
    private long locationChangeTime = 0;
    /**
     * Starts true, and only the failure branches of the four stage handlers write to it, each
     * setting it false.
     */
    private boolean allChecksPassed = true;
    /**
     * Holds the last failure text from the location request or the config download; it stays empty
     * until one of them fails and goes into every report.
     */
    private String errorMessage = "";
    private Handler checkHandler = new Handler() {//运行在UI线程的handler
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The what codes are 1 for the DNS stage, 2 for SS5, 3 for TCP and 4 for config, each
            // with a Boolean obj; 5 shows obj as a long toast.
            switch (msg.what) {
                case 1:
                    checkDNS((boolean) msg.obj);
                    break;
                case 2:
                    checkSS5((boolean) msg.obj);
                    break;
                case 3:
                    checkNET((boolean) msg.obj);
                    break;
                case 4:
                    checkConfig((boolean) msg.obj);
                    break;
                case 5:
                    Toast.makeText(CheckVPNActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * Index 0 is the required keyword and indexes 1 to 3 exclude; the order matters because
     * locationCallback reads them by position.
     */
    String[] regionKeywords = new String[]{ "中国", "香港", "台湾", "澳门" };
    /**
     * Default classification, kept whenever the location reply has an empty location string.
     */
    private String userLocation = "CN";
    /**
     * The request that begins stage 1, sent from animateStepOneOut. Every path out of it ends in a
     * what 4 message, sent either directly or through downloadCallback.
     */
    AuthJsonListener locationCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject result, int flag) {
            if (result != null) {
                Logger2.logI("Location get:" + result.toString());
                String location = result.optString("location");
                if (!TextUtils.isEmpty(location)) {
                    // Example: a location containing keyword 0 only gives CN; one containing
                    // keyword 0 and keyword 2 gives NCN, and so does one with none of them.
                    if (location.contains(regionKeywords[0]) && !location.contains(regionKeywords[1])
                            && !location.contains(regionKeywords[2]) && !location.contains(regionKeywords[3])) {
                        userLocation = "CN";
                    } else {
                        userLocation = "NCN";
                    }
                }
                // Set even when location was empty, in which case userLocation still holds its
                // earlier value.
                locationReady = true;
                // Compared against the stored value before the save below; e.g. a stored CN and a
                // new NCN sets locationChanged and stamps the time.
                if (!userLocation.equals(AppPrefs.getInstance().getUserLocation())) {
                    locationChanged = true;
                    locationChangeTime = System.currentTimeMillis();
                }

                // The same classification is written to both AppPrefs and RemoteVpnSettings, while
                // RemoteVpnSettings also gets the raw location text.
                AppPrefs.getInstance().setUserLocation(userLocation);
                RemoteVpnSettings.setLocation(location);

                RemoteVpnSettings.setSavedUserLocation(userLocation);
                AppPrefs.getInstance().setSavedUserLocation(userLocation);

                // The whole reply is stored, not just the fields read here.
                AppPrefs.getInstance().setServerConfig(result.toString());
                String rotute = result.optString("route_domain");
                AppPrefs.getInstance().setRoutDomain(rotute);

                //配置更新
                JSONObject jsonObject = result.optJSONObject("pdnsd");
                // A reply without "pdnsd" has no config to fetch, so stage 1 fails as a failed
                // download would.
                if (jsonObject == null) {
                    downloadCallback.onFailure(new UpdateError("no pdnsd config"));
                    return;
                }
                // Missing fields fall back to optInt and optString defaults, 0 and an empty
                // string.
                int version = jsonObject.optInt("version");
                String md5 = jsonObject.optString("md5");
                JSONArray url_list = jsonObject.optJSONArray("url_list");
                AppConfigBean appConfigBean = new AppConfigBean();
                appConfigBean.setVersion(version);
                appConfigBean.setMd5(md5);
                // Each element goes through setUrls as text; an element whose get throws is
                // skipped and the loop goes on.
                if (url_list != null && url_list.length() > 0) {
                    for (int i = 0; i < url_list.length(); i++) {
                        try {
                            appConfigBean.setUrls(url_list.get(i).toString());
                        } catch (JSONException e) {

                        }
                    }
                }
                // ConfigUpdater reports through downloadCallback, which posts what 4 with the
                // outcome.
                new ConfigUpdater(downloadCallback).startDownLoadConfig(appConfigBean);
            } else {
                // A null reply fails stage 1 without touching prefs or errorMessage.
                Logger2.logI("===========error");
                Message message = checkHandler.obtainMessage();
                message.what = 4;
                message.obj = false;
                checkHandler.sendMessage(message);
            }

        }

        @Override
        public void onFail(VolleyError error, String responseBody, int flag) {
            Message message = checkHandler.obtainMessage();
            message.what = 4;
            message.obj = false;
            checkHandler.sendMessage(message);
            // The VolleyError text wins; when there is no error object, the raw response body is
            // kept instead.
            errorMessage = error != null ? error.getLocalizedMessage() : responseBody;
        }
    });

    /**
     * Fetches the stage 2 check config, requested from checkConfig whatever stage 1's result was.
     */
    AuthJsonListener checkInfoCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject result, int flag) {
            if (result != null) {
                // parseCheckConfig posts what 1 itself, either at once on an incomplete reply or
                // after its worker finishes the DNS probes.
                parseCheckConfig(result);
            } else {
                Message message = checkHandler.obtainMessage();
                message.what = 1;
                message.obj = false;
                checkHandler.sendMessage(message);
            }
        }

        @Override
        public void onFail(VolleyError error, String responseBody, int flag) {
            Logger2.logI("ERROR"+error+"========="+responseBody);
            Message message = checkHandler.obtainMessage();
            message.what = 1;
            message.obj = false;
            checkHandler.sendMessage(message);
        }
    });

    //回调
    UpdateError.Callback<UpdateError> downloadCallback = new UpdateError.Callback<UpdateError>() {
        @Override
        public void onSuccess() {
            Message message = checkHandler.obtainMessage();
            message.what = 4;
            message.obj = true;
            checkHandler.sendMessage(message);
        }

        @Override
        public void onFailure(UpdateError error) {
            Message message = checkHandler.obtainMessage();
            message.what = 4;
            message.obj = false;
            checkHandler.sendMessage(message);
            Logger2.logI(error.getErrorMsg());
            // Kept so the report carries the download failure text.
            errorMessage = error.getErrorMsg();
        }
    };



    @Override
    public String showTitleName() {
        return getResources().getString(R.string.check_vpn_line);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_vpn;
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
        // Read before initData, which puts it into the two id views.
        deviceId = CommonUtils.getId();

        checkoutIdView = (TextView) findViewById(R.id.checkout_id);

        vpnStatusText = (TextView) findViewById(R.id.check_text1);
        vpnIcon = (ImageView) findViewById(R.id.check_image1);
        dnsStatusText = (TextView) findViewById(R.id.check_text2);
        dnsIcon = (ImageView) findViewById(R.id.check_image2);
        ss5StatusText = (TextView) findViewById(R.id.check_text3);
        ss5Icon = (ImageView) findViewById(R.id.check_image3);
        netStatusText = (TextView) findViewById(R.id.check_text4);
        netIcon = (ImageView) findViewById(R.id.check_image4);
        checkId1View = (TextView) findViewById(R.id.check_id1);
        reportButton = (CardView) findViewById(R.id.check_vpn_button_4);
        reportButton.setOnClickListener(this);

        startButton = (CardView) findViewById(R.id.check_vpn_button);
        stepOneLayout = (LinearLayout) findViewById(R.id.check_vpn_lin_1);
        stepTwoLayout = (LinearLayout) findViewById(R.id.check_vpn_lin_2);
        stepThreeLayout = (LinearLayout) findViewById(R.id.check_vpn_lin_3);

        startButton.setOnClickListener(this);
        int bgColor = getResources().getColor(R.color.animation_bg);

        userMailEdit = (EditText) findViewById(R.id.user_mail);
        checkResultView = (TextView) findViewById(R.id.check_vpn_result);

        //复制按钮
        copyButton = findViewById(R.id.copy_button);
        copyButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        checkoutIdView.setText(getString(R.string.check_vpn_line5, deviceId));
        checkId1View.setText(deviceId + "");
        initAnimators();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_vpn_button://开始体检
                // Stage 1's spinner starts at once, before the 1500 ms fade that precedes the
                // location request.
                vpnAnimator.start();
                // The stop intent is sent only when CommonUtils reports a real connection.
                if (CommonUtils.isVpnRealConnected()) {
                    LocalVpnService.sendVpnStopIntent(this);
                }
                animateStepOneOut();

                // Cleared so flags from an earlier run are not reported with this one.
                locationReady = false;
                locationChanged = false;
                locationChangeTime = 0;
                break;
            case R.id.check_vpn_button_4:
                // Runs off the UI thread because the report is a network send; the outcome comes
                // back as a what 5 toast.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        String mail = userMailEdit.getText().toString();
                        // Same payload as the automatic report in checkNET, but with the mail text
                        // as it reads now and whatever the stages have collected so far.
                        String reportJson = DnsCheckHelper.getCheckDnsJsion(routeDnsBean, dnsCheckList, deviceId, mail, locationReady, locationChanged, String.valueOf(locationChangeTime), tcpCheckResults, errorMessage);
                        ReportSender reportSender = new ReportSender();
                        Logger2.logI("reportUrl" + ApiConstants.CHECK_REPORT_URL);
                        reportSender.report(ApiConstants.CHECK_REPORT_URL, reportJson, new ReportSender.ReportCallback() {
                            @Override
                            public void onSuccess() {
                                Message message = checkHandler.obtainMessage();
                                message.what = 5;
                                message.obj = getResources().getString(R.string.FeedbackSuccess);
                                checkHandler.sendMessage(message);
                                Logger2.logD("updateconfig send json success");
                            }

                            @Override
                            public void onFail() {
                                Message message = checkHandler.obtainMessage();
                                message.what = 5;
                                message.obj = getString(R.string.fail_connect_net);
                                checkHandler.sendMessage(message);
                                Logger2.logD("updateconfig send json error");
                                Logger2.logD("mingde  report=====onFail======");
                            }
                        });
                    }
                }.start();

                break;
            case R.id.copy_button:
                // Puts the bare device id on the clipboard and confirms with a short toast.
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(deviceId + "");
                Toast.makeText(this, R.string.check_vpn_line16, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Stage 1 result, handled on the UI thread from what 4. A failure is shown in a highlight
     * colour but does not stop the run, because the stage 2 request is sent either way. Starting
     * dnsAnimator and cancelling vpnAnimator hands the spinner on.
     */
    public void checkConfig(boolean isSuccess) {
        vpnStatusText.setVisibility(View.VISIBLE);
        dnsAnimator.start();
        vpnIcon.setVisibility(View.GONE);
        if(isSuccess) {
            vpnStatusText.setText(getString(R.string.complish));
            vpnStatusText.setTextColor(getResources().getColor(R.color.white));
        } else {
            vpnStatusText.setText(getString(R.string.dialog_error_title));
            vpnStatusText.setTextColor(getResources().getColor(R.color.color_fffc00));
            allChecksPassed = false;
        }
        dnsIcon.setVisibility(View.VISIBLE);
        UserApi.getCheckVpnInfo(checkInfoCallback);

        vpnAnimator.cancel();
    }

    /**
     * Stage 2 result. The text reads complete, or the error title on a failure. The
     * SS5 probe runs on a worker thread because it does network I/O.
     */
    public void checkDNS(boolean isSuccess) {
        dnsStatusText.setVisibility(View.VISIBLE);
        ss5Animator.start();
        dnsStatusText.setText(getString(isSuccess ? R.string.complish : R.string.dialog_error_title));
        dnsIcon.setVisibility(View.GONE);
        if(!isSuccess) {
            allChecksPassed = false;
        }
        ss5Icon.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                super.run();
                checkSs5Connectivity();
            }
        }.start();
        dnsAnimator.cancel();
    }

    /**
     * Stage 3 result from what 2. checkNet runs here on the UI thread and starts its own worker
     * unless the route bean is null.
     */
    public void checkSS5(boolean isSuccess) {
        ss5StatusText.setVisibility(View.VISIBLE);
        netAnimator.start();
        ss5StatusText.setText(getString(isSuccess ? R.string.complish : R.string.dialog_error_title));
        ss5Icon.setVisibility(View.GONE);
        if(!isSuccess) {
            allChecksPassed = false;
        }
        netIcon.setVisibility(View.VISIBLE);
        checkNet();

        ss5Animator.cancel();
    }

    /**
     * Stage 4: TCP-probes every route IP. Results reach checkNET either directly or through what
     * 3.
     */
    public void checkNet() {
        tcpCheckResults.clear();
        // With no route bean, the failure is applied at once on the calling thread, which is the
        // UI thread when called from checkSS5.
        if (routeDnsBean == null) {
            checkNET(false);
        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Map<String, String> routeiplist = new HashMap<String, String>();
                    for (Map.Entry<String, CheckDNSrouteBean> item : routeDnsBean.getDomains().entrySet()) {
                        // Looked up again by key, which yields the same bean as item.getValue().
                        CheckDNSrouteBean routeBean = routeDnsBean.getDomains().get(item.getKey());
                        for (int k = 0; k < routeBean.getIp().size(); k++) {
                            routeiplist.put(routeBean.getIp().get(k), "");
                        }
                    }
                    // Starts true, so an empty IP set passes. Every IP is still probed after a
                    // failure, because the loop does not break.
                    boolean isSuccess = true;
                    for (Map.Entry entry : routeiplist.entrySet()) {
                        String ip = (String) entry.getKey();
                        Logger2.logI("updateconfig TCP = " + ip);
                        CheckDNSrouteBean tcpCheckResult = CommonUtils.TCP(ip, 3);
                        // Every probe's bean is kept for the report, whether or not it connected.
                        tcpCheckResults.add(tcpCheckResult);
                        if (!tcpCheckResult.isConnect()) {
                            isSuccess = false;
                        }
                    }
                    if (isSuccess) {
                        Message message = checkHandler.obtainMessage();
                        message.what = 3;
                        message.obj = true;
                        checkHandler.sendMessage(message);
                    } else {
                        Message message = checkHandler.obtainMessage();
                        message.what = 3;
                        message.obj = false;
                        checkHandler.sendMessage(message);
                    }
                }
            }.start();
        }
    }

    /**
     * Final stage, from what 3 or directly from checkNet. It sends the report without waiting,
     * only logging the outcome, then fades stage two out to show stage three.
     */
    public void checkNET(boolean isSuccess) {
        netStatusText.setVisibility(View.VISIBLE);
        netStatusText.setText(getString(isSuccess ? R.string.complish : R.string.dialog_error_title));
        netIcon.setVisibility(View.GONE);
        if(!isSuccess) {
            allChecksPassed = false;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Built on the worker thread from the shared state as it stands when the thread
                // runs.
                String jsonString = DnsCheckHelper.getCheckDnsJsion(routeDnsBean, dnsCheckList, deviceId, userMailEdit.getText().toString(), locationReady, locationChanged, "" + locationChangeTime, tcpCheckResults, errorMessage);
                ReportSender reportSender = new ReportSender();
                reportSender.report(ApiConstants.CHECK_REPORT_URL, jsonString, new ReportSender.ReportCallback() {
                    @Override
                    public void onSuccess() {
                        Logger2.logD("updateconfig send json success");
                    }

                    @Override
                    public void onFail() {
                        Logger2.logD("updateconfig send json error");
                        Logger2.logD("mingde  report=====onFail======");
                    }
                });
            }
        }.start();
        animateStepTwoOut();
        // Cancelled after the fade is started, so the spinner stops while the panel fades.
        netAnimator.cancel();
    }

    /**
     * Each spinner turns 0 to 359 degrees and back to 0 within 2000 ms, and repeats until
     * cancelled. Starting one before this runs would throw, so initData must call this before any
     * click.
     */
    private void initAnimators() {
        vpnAnimator = ObjectAnimator.ofFloat(vpnIcon, "rotation", new float[]{0, 359, 0});
        //循环播放，设置为无穷
        vpnAnimator.setDuration(2000);
        vpnAnimator.setRepeatCount(ValueAnimator.INFINITE);

        dnsAnimator = ObjectAnimator.ofFloat(dnsIcon, "rotation", new float[]{0, 359, 0});
        //循环播放，设置为无穷
        dnsAnimator.setDuration(2000);
        dnsAnimator.setRepeatCount(ValueAnimator.INFINITE);

        ss5Animator = ObjectAnimator.ofFloat(ss5Icon, "rotation", new float[]{0, 359, 0});
        //循环播放，设置为无穷
        ss5Animator.setDuration(2000);
        ss5Animator.setRepeatCount(ValueAnimator.INFINITE);

        netAnimator = ObjectAnimator.ofFloat(netIcon, "rotation", new float[]{0, 359, 0});
        //循环播放，设置为无穷
        netAnimator.setDuration(2000);
        netAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Fades the first panel over 1500 ms. The location request starts only when the fade ends, so
     * stage 1 begins about 1.5 s after the tap.
     */
    private void animateStepOneOut() {
        // 消失
        ObjectAnimator animator = ObjectAnimator.ofFloat(stepOneLayout, "alpha", 1f, 0f);
        animator.setDuration(1500);
        animator.setInterpolator(new DecelerateInterpolator());//设置动画类型，这里是减速

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                stepOneLayout.setVisibility(View.GONE);
                stepTwoLayout.setVisibility(View.VISIBLE);
                //开始总测试
                UserApi.getLocation(locationCallback);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Fades the stage panel over 1000 ms, then swaps it for the result panel.
     */
    private void animateStepTwoOut() {
        // 消失
        ObjectAnimator animator = ObjectAnimator.ofFloat(stepTwoLayout, "alpha", 1f, 0f);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());//设置动画类型，这里是减速

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                stepTwoLayout.setVisibility(View.GONE);
                stepThreeLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }


    /**
     * Stage 3 probe, run on a worker thread from checkDNS. It posts what 2: false for a null route
     * bean or any unconnected domain, true otherwise.
     */
    private void checkSs5Connectivity() {
        if (routeDnsBean == null) {
            Message message = checkHandler.obtainMessage();
            message.what = 2;
            message.obj = false;
            checkHandler.sendMessage(message);
            return;
        }
        // The bean returned by checkSS5 replaces the shared one, so checkNet and the reports read
        // its post-probe state.
        routeDnsBean = DnsCheckHelper.checkSS5(routeDnsBean);
        // The first unconnected domain ends the method with false. An empty domain map falls
        // through to true.
        for (Map.Entry<String, CheckDNSrouteBean> item : routeDnsBean.getDomains().entrySet()) {
            if (!item.getValue().isConnect()) {
                Message message = checkHandler.obtainMessage();
                message.what = 2;
                message.obj = false;
                checkHandler.sendMessage(message);
                return;
            }
        }
        Message message = checkHandler.obtainMessage();
        message.what = 2;
        message.obj = true;
        checkHandler.sendMessage(message);
    }

    /**
     * Parses the check reply into dnsCheckList and routeDnsBean, then probes each DNS entry on a
     * worker thread and posts what 1.
     */
    private void parseCheckConfig(JSONObject jsonObject) {
        // Reset first, so an incomplete reply leaves no route bean or DNS entries from an earlier
        // run.
        routeDnsBean = null;
        dnsCheckList.clear();
        // A reply that lacks the check section, or its dns or route dns part, fails the DNS stage;
        // the later stages then see no route bean.
        JSONObject checkSection = jsonObject.optJSONObject("check");
        JSONObject checkObject = checkSection == null ? null : checkSection.optJSONObject("dns");
        JSONObject routeSection = checkSection == null ? null : checkSection.optJSONObject("route");
        if (checkObject == null || routeSection == null || routeSection.optJSONObject("dns") == null) {
            Message message = checkHandler.obtainMessage();
            message.what = 1;
            message.obj = false;
            checkHandler.sendMessage(message);
            return;
        }
        // Each key under check.dns is one server, and the key becomes its id.
        Iterator it = checkObject.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            JSONObject dnsJsonObject = checkObject.optJSONObject(key);

            CheckDNSBean bean = new CheckDNSBean();
            // Elements whose get throws stay null in the array, and the cast assumes each element
            // is a string.
            String[] ips = new String[dnsJsonObject.optJSONArray("ip").length()];
            for (int i = 0; i < dnsJsonObject.optJSONArray("ip").length(); i++) {
                try {
                    ips[i] = (String) dnsJsonObject.optJSONArray("ip").get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bean.setIp(ips);
            bean.setId(key);
            bean.setPort(dnsJsonObject.optString("port"));
            bean.setDomain(dnsJsonObject.optString("domain"));
            bean.setCheck53(dnsJsonObject.optBoolean("checkport53"));
            bean.setCheckTcp(dnsJsonObject.optBoolean("checktcp"));
            dnsCheckList.add(bean);
        }
        // Re-read from the same path that the null check above already confirmed.
        JSONObject routKeyObject = jsonObject.optJSONObject("check").optJSONObject("route").optJSONObject("dns");
        routeDnsBean = new CheckDNSBean();
        String[] ss = new String[routKeyObject.optJSONArray("ip").length()];
        for (int i = 0; i < routKeyObject.optJSONArray("ip").length(); i++) {
            try {
                ss[i] = (String) routKeyObject.optJSONArray("ip").get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        routeDnsBean.setIp(ss);
        routeDnsBean.setPort(routKeyObject.optString("port"));
        // Each domain string becomes a key that checkSS5 and checkNet later walk.
        JSONArray domains = jsonObject.optJSONObject("check").optJSONObject("route").optJSONArray("domains");
        for (int i = 0; i < domains.length(); i++) {
            try {
                routeDnsBean.addDomainsKEY(domains.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean isSuccess = true;
                // Servers are probed one after another. E.g. with three servers where the second
                // fails, all three are still probed and the result is false.
                for (int i = 0; i < dnsCheckList.size(); i++) {
                    CheckDNSBean bean = dnsCheckList.get(i);
                    bean.setCheck(DnsCheckHelper.checkDns(bean));
                    if (!bean.isCheck()) {
                        isSuccess = false;
                    }
                }
                Message message = checkHandler.obtainMessage();
                message.what = 1;
                message.obj = isSuccess;
                checkHandler.sendMessage(message);
            }
        }.start();
    }


    /**
     * Empty; the screen's own requests use the JSON listener fields above.
     */
    @Override
    public void onSuccess(LoginBean result, int flag) {

    }

    @Override
    public void onFail(VolleyError error, String responseBody, int flag) {
    }


}
