/*
 * Handles three broadcasts. A notification button tap toggles the VPN or opens the app. A VPN
 * state change switches the notification between its connected and disconnected look. A locale
 * change rebuilds the notification so its strings reload. Toggling shares the static
 * SpeedButton.clickAllowed flag with the rest of the app and reopens it after about one second
 * through the handler.
 */
package com.talsafen.sfly.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talsafen.sfly.R;
import com.talsafen.sfly.dnsconfig.ConfigUpdater;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.ui.MainActivity;
import com.talsafen.sfly.ui.MainActivityNEW;
import com.talsafen.sfly.ui.SplashActivity;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.vpn.LocalVpnService;
import com.talsafen.sfly.widget.SpeedButton;

public class PermanentNotificationReceiverNew extends BroadcastReceiver {
	public Context context;
	private final int defaultFlag = 0;
	Handler h;
	/**
	 * The handler is tied to the looper of the thread that builds the receiver. Message 0 sets
	 * clickAllowed back to true.
	 */
	public PermanentNotificationReceiverNew(){
		h = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0)
					SpeedButton.clickAllowed=true;
					
			}};
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.logI("notification get intent"+intent.getAction());
		// Stored because powerVpn uses this.context for the toast, the config check and the
		// service intents.
		this.context = context;
		if (intent != null && "com.talsafen.sfly.goldenkey.notification".equals(intent.getAction())) {
			// A missing extra defaults to 0, so only type 1 triggers any action.
			int type = intent.getIntExtra("NOTIFICATION_TYPE", 0);
			if(type==1)
				openVpn(context);
		}else if(intent != null && "com.talsafen.sfly.vpn.LocalVpnService.VPN_STATE_CHANGE".equals(intent.getAction())){
			Logger2.logD("notification  vpn change"+CommonUtils.isVpnRealConnected());
			LocalVpnService.VpnState state = (LocalVpnService.VpnState)intent.getSerializableExtra("vpn_state");
			// States other than CONNECTED and DISCONNECTED leave the notification as it is.
			if (LocalVpnService.VpnState.CONNECTED == state) {
				Logger2.logI("[PermanentNotificationReceiverNew]Receive VPN_STATE_CHANGE CONNECTED");
				PermanentNotification.getInstance().start_end();
			}else if (LocalVpnService.VpnState.DISCONNECTED == state) {
				PermanentNotification.getInstance().start();
				Logger2.logI("[PermanentNotificationReceiverNew]Receive VPN_STATE_CHANGE DISCONNECTED");
			}
		}
		 else if (intent.getAction().compareTo(Intent.ACTION_LOCALE_CHANGED) == 0) {
		    	PermanentNotification.getInstance().reView();
		 }

	}

	/**
	 * Logged-out users are checked on UUID life and logged-in users on VIP life. A value of zero
	 * or less opens the app instead of toggling the VPN.
	 */
	private void openVpn(Context context) {
		Logger2.logI("NOTIFICATION  openVpn =============");
		boolean vpnLife = true;
		if(!LoginState.getInstance().isLoginStatus()){
			if(LoginState.getInstance().getUUIDLife()<=0){
				vpnLife = false;
			}
		}else{
			if(LoginState.getInstance().getVipLife()<=0){
				vpnLife = false;
			}
		}
		if(vpnLife)
			powerVpn(context);
		else{
			startApp(context);
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because a receiver context is not an activity. The status
	 * bar is collapsed so the opened screen is not hidden behind it.
	 */
	public void startApp(Context context) {
		Logger2.logI("NOTIFICATION  OPENMAIN");
		if(MainActivityNEW.isActive){
			Intent intent = new Intent(context, MainActivityNEW.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else{
			Intent intent = new Intent(context, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		CommonUtils.collapseStatusBar(context);
	}

	public void powerVpn(Context context) {
		// A second tap within about one second of the last one only shows a toast. Message 0, sent
		// at 1000 ms, lifts the block.
		if(!SpeedButton.clickAllowed){
			Toast.makeText(this.context, R.string.ClickTooFast, Toast.LENGTH_SHORT).show();
	    	return;
	    }
		SpeedButton.clickAllowed=false;
		h.sendEmptyMessageDelayed(0, 1000);		
		// If the config check fails, the app opens instead of starting the VPN. A non-null prepare
		// intent means the system VPN consent screen must be shown first, so that screen is
		// launched rather than the service.
		if(!CommonUtils.isVpnRealConnected()){
			PermanentNotification.getInstance().starting();
			if(!ConfigUpdater.checkConfig(this.context)){
				startApp(context);
				Logger2.logI("updateconfig checkc onfig error");
				return;
			}
			CommonUtils.setUmengForVpn(this.context);
			Intent intent = LocalVpnService.getPrepareVpnIntent(this.context);
	        if (intent != null) {
	            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	        } else {
	            LocalVpnService.sendVpnStartIntent(this.context);
	        }
		}else{
			// Only the stopping text is shown here. The final look is set later by the
			// DISCONNECTED broadcast.
			PermanentNotification.getInstance().stoping();
			LocalVpnService.sendVpnStopIntent(this.context);
		}
	}

}
