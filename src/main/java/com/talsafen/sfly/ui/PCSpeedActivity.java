/*
 * Lets a VIP user on WiFi share the VPN tunnel as a SOCKS5 proxy on the device's WiFi address,
 * port 1400. The start button checks VIP status and WiFi, shows the proxy address and stores the
 * UI flag in AppPrefs. It then makes sure LocalVpnService's VPN is running, possibly through
 * system consent handled in onActivityResult with request code 100, and asks the service to start
 * SOCKS5. While the VPN starts, progressDialog is shown; timeoutHandler dismisses it after 25
 * seconds, or earlier when VpnStateReceiver hears CONNECTED. updateAcceleratorUi restores the
 * running or stopped layout when the screen is built. The receiver is registered in onResume and
 * unregistered in onDestroy.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talsafen.sfly.R;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.RemoteVpnSettings;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.DialogHelper;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.vpn.LocalVpnService;

public class PCSpeedActivity extends BaseActivityWhite implements View.OnClickListener {

    private Button stopButton;
    private TextView socketView, socketIpView, socketTipsView;
    private View socks5Button, firefoxButton;
    private Activity activity;
    private TextView tipView;
    private Button startButton;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pc_speed;
    }

    @Override
    protected void setupReceiverFilter(IntentFilter filter) {
    }

    @Override
    protected boolean shouldRegisterReceiver() {
        return false;
    }

    @Override
    public String showTitleName() {
        return getResources().getString(R.string.pc_accelerate_title);
    }

    @Override
    protected void initViews() {
        activity = this;
        socks5Button = findViewById(R.id.set_sockets5_btn);
        socks5Button.setOnClickListener(this);
        firefoxButton = findViewById(R.id.set_firefox_btn);
        firefoxButton.setOnClickListener(this);
        socketView = (TextView) findViewById(R.id.pc_accelerate_socket);
        socketIpView = (TextView) findViewById(R.id.pc_accelerate_socket_ip);
        socketTipsView = (TextView) findViewById(R.id.pc_accelerate_socket_tips);
        tipView = (TextView) findViewById(R.id.click_accelerate_tip_tx);
        startButton = (Button) findViewById(R.id.start_pc_accelerate_btn);
        startButton.setOnClickListener(this);
        stopButton = (Button) findViewById(R.id.stop_pc_accelerate_btn);
        stopButton.setOnClickListener(this);

        // sockets5_ip takes two arguments, an address and a port. This placeholder text is shown
        // until updateAcceleratorUi or the start button replaces it.
        String noInfo = String.format(getResources().getString(R.string.sockets5_ip), "0.0.0.0", "1400");
        socketIpView.setText(noInfo);
        updateAcceleratorUi();
    }

    private void updateAcceleratorUi() {
        // The running layout needs three flags to all be true: the user's saved choice, the remote
        // PC-speed state and VPN connection. With any one false, for example the VPN disconnected
        // while the preference is still true, the start layout is shown.
        if (AppPrefs.getInstance().isUIPcSpeed() && RemoteVpnSettings.isPcSpeed() && RemoteVpnSettings.isVpnConnected()) {
            if (CommonUtils.getIpAdd(activity).equals("0.0.0.0")) {
                socketIpView.setText(R.string.noWIFInoIPAddress);
            } else {
                String noInfo = String.format(getResources().getString(R.string.sockets5_ip), CommonUtils.getIpAdd(activity), "1400");
                socketIpView.setText(noInfo);
            }
            socketView.setVisibility(View.VISIBLE);
            socketIpView.setVisibility(View.VISIBLE);
            socketTipsView.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.INVISIBLE);
            startButton.setVisibility(View.INVISIBLE);
        } else {
            socketView.setVisibility(View.INVISIBLE);
            socketIpView.setVisibility(View.INVISIBLE);
            socketTipsView.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.INVISIBLE);
            tipView.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
        }
    }

    private VpnStateReceiver vpnStateReceiver;

    @Override
    protected void initData(Bundle savedInstanceState) {
        vpnStateReceiver = new VpnStateReceiver();
        // The wait dialog is built once here and reused by both the start path and
        // onActivityResult.
        progressDialog = DialogHelper.getInstance().genDialog(activity, activity.getString(R.string.please_wait));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the service's VPN state changes and for the status action. Only a CONNECTED
        // state changes anything here.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talsafen.sfly.vpn.LocalVpnService.VPN_STATE_CHANGE");
        intentFilter.addAction("com.talsafen.sfly.GET_STATUS_SUCCESE_ACTION");
        registerReceiver(vpnStateReceiver, intentFilter);
    }

    /**
     * Static, so it is shared by every instance of this activity. initData sets it and onDestroy
     * clears it to null, which is why each use checks for null.
     */
    private static Dialog progressDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(vpnStateReceiver);
        progressDialog = null;
    }

    public void createDialog() {
        // The prompt shown to non-VIP users on start. Cancel only closes it, while goVip closes it
        // and opens BuyVipActivity.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        // 加载自定义的布局文件，转换为View
        View loadingView = LayoutInflater.from(this).inflate(
                R.layout.dialog_go_vip, null);

        dialog.setContentView(loadingView);
        // 取消
        TextView cancel = (TextView) loadingView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        // 去开通
        TextView goVip = (TextView) loadingView.findViewById(R.id.goVip);
        goVip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                Intent intent = new Intent(PCSpeedActivity.this,
                        BuyVipActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();

    }

    /**
     * Static and dependent only on the given context, so it can be called without an instance of
     * this activity. The positive button opens BuyVipActivity and the negative one just dismisses.
     */
    public static void showConfirmDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.buy_vip_title);
        builder.setMessage(R.string.buy_vip_tips);
        builder.setPositiveButton(R.string.vip_priority_buy_vip, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(context, BuyVipActivity.class));
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both help buttons open WebLoadActivity with a title and a URL extra; only the
            // strings and URL constants differ.
            case R.id.set_sockets5_btn:
                Intent intent = new Intent(activity, WebLoadActivity.class);
                intent.putExtra("key_web_load_title", getResources().getString(R.string.how_to_set_sockets5));
                intent.putExtra("key_web_load_url", ApiConstants.SOCKS5_HELP_URL);
                startActivity(intent);
                break;
            case R.id.set_firefox_btn:
                intent = new Intent(activity, WebLoadActivity.class);
                intent.putExtra("key_web_load_title", getResources().getString(R.string.how_to_set_firefox));
                intent.putExtra("key_web_load_url", ApiConstants.FIREFOX_HELP_URL);
                startActivity(intent);
                break;
            case R.id.start_pc_accelerate_btn:
                // VIP is checked before WiFi, so a non-VIP user gets the purchase prompt even when
                // WiFi is off.
                if (!LoginState.getInstance().isVip()) {
                    createDialog();
                    return;
                }
                if (!CommonUtils.isWiFiActive(activity)) {
                    Toast.makeText(activity, R.string.wifi_active_msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The running layout and the saved flag are set before the service confirms
                // anything, so they reflect the request, not the result.
                socketView.setVisibility(View.VISIBLE);
                socketIpView.setVisibility(View.VISIBLE);
                String info = String.format(getResources().getString(R.string.sockets5_ip), CommonUtils.getIpAdd(activity), "1400");
                socketIpView.setText(info);
                socketTipsView.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.INVISIBLE);
                AppPrefs.getInstance().setUIPcSpeed(true);
                // If the VPN is not up it must be started first. When system consent is needed,
                // the flow goes through onActivityResult with request code 100, which sends the
                // SOCKS5 start in place of the one below.
                if (!RemoteVpnSettings.isVpnConnected()) {
                    Intent intentVpn = LocalVpnService.getPrepareVpnIntent(activity);
                    if (intentVpn != null) {
                        // The break skips the SOCKS5 start below. onActivityResult sends both the
                        // VPN start and the SOCKS5 start once consent returns.
                        activity.startActivityForResult(intentVpn, 100);
                        break;
                    }
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    // Message 0 is the timeout: after 25000 ms, handleMessage dismisses the dialog
                    // if it is still showing.
                    timeoutHandler.sendEmptyMessageDelayed(0, 25000);
                    LocalVpnService.sendVpnStartIntent(activity);
                }
                // Avoids a second start. With the VPN already connected and PC speed off, only the
                // SOCKS5 start is sent, and no dialog or timeout is set.
                if (!RemoteVpnSettings.isPcSpeed()) {
                    Logger2.logV("call  LocalVpnService.sendSS5StartIntent");
                    LocalVpnService.sendSS5StartIntent(activity);
                } else {
                    Logger2.logV("pc speed already on, do noting");
                }
                break;
            case R.id.stop_pc_accelerate_btn:
                // Mirrors the start path in reverse: the layout and flag change right away,
                // without waiting for the service.
                socketView.setVisibility(View.INVISIBLE);
                socketIpView.setVisibility(View.INVISIBLE);
                socketTipsView.setVisibility(View.INVISIBLE);
                stopButton.setVisibility(View.INVISIBLE);
                tipView.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
                // Stopping changes the UI and the preference and tells the VPN service to stop SOCKS5.
                AppPrefs.getInstance().setUIPcSpeed(false);
                LocalVpnService.sendSS5StopIntent(activity);
                break;
            default:
                break;
        }

    }

    private class VpnStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents with a null or empty action are ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if ("com.talsafen.sfly.vpn.LocalVpnService.VPN_STATE_CHANGE".equals(action)) {
                LocalVpnService.VpnState vpnState = (LocalVpnService.VpnState) intent
                        .getSerializableExtra("vpn_state");
                if (LocalVpnService.VpnState.CONNECTED == vpnState) {
                    // removeMessages cancels the pending 25 s timeout, and sendEmptyMessage then
                    // runs the same dismissal straight away, so both paths close the dialog
                    // through one handler.
                    timeoutHandler.removeMessages(0);
                    timeoutHandler.sendEmptyMessage(0);
                    Logger2.logV("Receive VPN_STATE_CHANGE CONNECTED");
                } else if (LocalVpnService.VpnState.DISCONNECTED == vpnState) {
                    Logger2.logV("Receive VPN_STATE_CHANGE DISCONNECTED");
                }
            } else if ("com.talsafen.sfly.GET_STATUS_SUCCESE_ACTION".equals(action)) {
                Logger2.logV("receive com.talsafen.sfly.GET_STATUS_SUCCESE_ACTION");
            }
        }
    }

    /**
     * Bound to the constructing thread's looper, so dismissal runs on the thread that owns the
     * dialog.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 is handled; both the timeout and a CONNECTED broadcast use it.
            if (msg.what == 0) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        }
    };

    /**
     * Starts the VPN and then the SOCKS5 sharing whatever resultCode is, so a refused consent
     * still shows the wait dialog until the timeout.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in onClick, the SOCKS5 start is skipped when the remote state already reports PC
        // speed on.
        if (requestCode == 100) {
            LocalVpnService.sendVpnStartIntent(activity);
            if (!RemoteVpnSettings.isPcSpeed()) {
                LocalVpnService.sendSS5StartIntent(activity);
            }
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            timeoutHandler.sendEmptyMessageDelayed(0, 25000);
        }
    }
}
