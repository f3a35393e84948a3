/*
 * Shows the app settings and keeps each control in step with values stored in AppPrefs. initView
 * binds the views and click handlers. initData then loads the stored download mode, notification
 * switch and notification type, draws them, and only afterwards installs the radio-group listener.
 * Each toggle flips an in-memory field, writes it back and redraws the switch image. The
 * notification switch also starts BootService or cancels the permanent notification, and enables
 * or disables the type radios. Other rows open the store page, the website or an email action, or
 * send logs.
 */
package com.talsafen.sfly.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.analysys.BootService;
import com.talsafen.sfly.data.bean.LoginBean;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.notification.PermanentNotification;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;

public class SettingsActivity extends BaseActivityWhite implements View.OnClickListener, ResultCallback<LoginBean>{

    /**
     * Copy of the stored preference; it is flipped on each accepted tap and written back at once.
     */
    private boolean highSpeedDownload;
    /**
     * The initial true is replaced in initData by the stored value before any tap can read it.
     */
    private boolean notificationEnabled = true;

    private ImageView downloadSwitch;
    private ImageView notificationSwitch;
    private RadioGroup notificationTypeGroup;
    private RadioButton vpnType1Button;
    private RadioButton vpnType2Button;
    private RadioButton vpnType3Button;
    private TextView versionText;
    private TextView configIdText;
    private View googleButton;

    /**
     * Holds 1, 2 or 3 once the radio listener sets it; a value loaded from AppPrefs is kept as it
     * is, even outside that range.
     */
    private int notificationType;
    private View sendLogButton;
    private View versionButton;
    private View emailButton;
    private View websiteButton;


    @Override
    public String showTitleName() {
        return getResources().getString(R.string.menu_settings);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initView() {
        downloadSwitch = (ImageView) this.findViewById(R.id.select_download);
        notificationSwitch = (ImageView) findViewById(R.id.is_open_notification);
        notificationTypeGroup = (RadioGroup) findViewById(R.id.select_notification_type);
        versionText = (TextView) findViewById(R.id.version_name);
        googleButton = findViewById(R.id.go_to_google);
        configIdText = (TextView) findViewById(R.id.config_id);

        vpnType1Button = (RadioButton) findViewById(R.id.check_vpn_type1);
        vpnType2Button = (RadioButton) findViewById(R.id.check_vpn_type2);
        vpnType3Button = (RadioButton) findViewById(R.id.check_vpn_type3);
        versionButton = findViewById(R.id.check_version);
        websiteButton = findViewById(R.id.website);
        emailButton = findViewById(R.id.email);
        downloadSwitch.setOnClickListener(this);
        notificationSwitch.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        versionButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        websiteButton.setOnClickListener(this);
        ((TextView)this.findViewById(R.id.website_url)).setText(AppPrefs.getInstance().getWebUrl());
        sendLogButton = findViewById(R.id.send_log);
        sendLogButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        highSpeedDownload = AppPrefs.getInstance().isHighSpeedDownload();
        // Drawing happens before any listener can fire, so the initial drawing never writes back
        // to AppPrefs.
        updateDownloadSwitch(highSpeedDownload);
        notificationEnabled = AppPrefs.getInstance().isNotificiation();
        // When the stored value is on, this also starts BootService every time the screen is set
        // up.
        updateNotificationSwitch(notificationEnabled);
        notificationType=AppPrefs.getInstance().getNotificationType();
        // The button is checked before the listener below is attached, so this first check neither
        // stores a type nor redraws the notification; a stored type such as 0 checks the third
        // button while AppPrefs keeps 0.
        selectVpnType(notificationType);
        versionText.setText(CommonUtils.getVersion().versionName);

        notificationTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each branch stores the chosen type and asks the permanent notification to redraw
                // with it; an id outside the three buttons changes nothing.
                if (i == R.id.check_vpn_type1) {
                    Logger2.logI("check true");
                    notificationType=1;
                    AppPrefs.getInstance().setNotificationType(1);
                    PermanentNotification.getInstance().reView();

                } else if (i == R.id.check_vpn_type2) {
                    Logger2.logI("check false");
                    notificationType=2;
                    AppPrefs.getInstance().setNotificationType(2);
                    PermanentNotification.getInstance().reView();

                } else if (i == R.id.check_vpn_type3) {
                    Logger2.logI("check false");
                    notificationType=3;
                    AppPrefs.getInstance().setNotificationType(3);
                    PermanentNotification.getInstance().reView();
                }
            }
        });
        // String concatenation turns the version into text, so setText treats it as content and
        // not as a resource id.
        configIdText.setText("" + AppPrefs.getInstance().getDNSConfigVersion());
    }

    @Override
    protected boolean shouldRegisterReceiver() {
        return false;
    }

    @Override
    protected void setupReceiverFilter(IntentFilter intentFilter) {
        
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.send_log:
                Logger2.sendLogger("ui_message.text", "ui_message.zip");
                break;
            case R.id.website:
                CommonUtils.jumpWeb(this, AppPrefs.getInstance().getWebUrl());
                break;
            case R.id.email:
                CommonUtils.jumpEmail(this);
                break;
            case R.id.select_download:
                // The download mode cannot be changed while the VPN is connected
                if(CommonUtils.isVpnRealConnected()) {
                    Toast.makeText(this, R.string.high_speed_download_tips, Toast.LENGTH_SHORT).show();
                    // Returning here leaves the field, the preference and the image untouched.
                    return;
                }
                highSpeedDownload = ! highSpeedDownload;
                AppPrefs.getInstance().setHighSpeedDownload(highSpeedDownload);
                updateDownloadSwitch(highSpeedDownload);
                break;
            case R.id.is_open_notification:
                // Unlike the download switch, this toggle is not blocked while the VPN is
                // connected.
                notificationEnabled = !notificationEnabled;
                AppPrefs.getInstance().setNotificiation(notificationEnabled);
                updateNotificationSwitch(notificationEnabled);
                break;
            case R.id.go_to_google:
                try {
                    // Opens this app's own listing through the market scheme; the new-task flag
                    // starts the target in its own task.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {

                    // Any failure to start the intent, such as no app handling the market scheme,
                    // ends in this toast instead of a crash.
                    Toast.makeText(this, "您没有安装应用市场", Toast.LENGTH_SHORT).show();
                }
                break;
            // Uses the same store intent and fallback toast as the go_to_google case.
            case R.id.check_version:
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                } catch (Exception e) {
                    Toast.makeText(this, "您没有安装应用市场", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void updateDownloadSwitch(boolean on) {
        if (on)
            downloadSwitch.setImageResource(R.drawable.navi_ic_switch_on);
        else
            downloadSwitch.setImageResource(R.drawable.navi_ic_switch_off);
    }


    /**
     * On, it starts BootService and enables the three type buttons; off, it disables them and
     * cancels the permanent notification. It is called both at load and on each tap.
     */
    private void updateNotificationSwitch(boolean on) {
        if (on) {
            notificationSwitch.setImageResource(R.drawable.navi_ic_switch_on);
            startService(new Intent(this, BootService.class));
            vpnType1Button.setEnabled(true);
            vpnType2Button.setEnabled(true);
            vpnType3Button.setEnabled(true);
        } else {
            vpnType1Button.setEnabled(false);
            vpnType2Button.setEnabled(false);
            vpnType3Button.setEnabled(false);
            notificationSwitch.setImageResource(R.drawable.navi_ic_switch_off);
            PermanentNotification.getInstance().cancel(this);
        }
    }

    /**
     * Maps 1 and 2 to the first two buttons and every other value, for example 0 or 7, to the
     * third.
     */
    private void selectVpnType(int type) {
        if (1 == type)
            notificationTypeGroup.check(R.id.check_vpn_type1);
        else if (2 == type)
            notificationTypeGroup.check(R.id.check_vpn_type2);
        else
            notificationTypeGroup.check(R.id.check_vpn_type3);
    }

	/**
	 * Left empty, so results delivered here are ignored.
	 */
	@Override
	public void onSuccess(LoginBean object, int code) {
		
	}

	@Override
	public void onFail(VolleyError volleyError, String result, int code) {
		
	}
}
