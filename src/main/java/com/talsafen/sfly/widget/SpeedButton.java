/*
 * Acts as the home screen's VPN switch. A start click checks the network, the login state and the
 * VIP or trial time; then prepareConnection shows a wait dialog and, when needed, fetches the
 * server host list and the config location before posting startWhat to vpnHandler, which calls
 * powerVpn. powerVpn toggles on the real connection state: it asks for VPN permission with request
 * code 100, starts LocalVpnService, or stops it. The hosting activity must call setActivity before
 * any click, and the permission result reaches this view only through onActivityResult. Registered
 * SpeedButtonCallback listeners are told of each start or stop.
 */
package com.talsafen.sfly.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.callback.AuthJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.callback.SpeedButtonCallback;
import com.talsafen.sfly.dialog.NetworkErrorDialog;
import com.talsafen.sfly.dialog.NoNetworkDialog;
import com.talsafen.sfly.dnsconfig.ConfigUpdater;
import com.talsafen.sfly.dnsconfig.UpdateError;
import com.talsafen.sfly.data.bean.AppConfigBean;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.HashConfigManager;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.RemoteVpnSettings;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.ui.BuyVipActivity;
import com.talsafen.sfly.ui.LoginActivity;
import com.talsafen.sfly.ui.MainActivity;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.DialogHelper;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.vpn.LocalVpnService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedButton extends RelativeLayout implements View.OnClickListener {
	/**
	 * The message code that vpnHandler turns into a powerVpn() call.
	 */
	private final int startWhat = 1;
	private Button startButton;
	private Button stopButton;
	private ImageView speedImage;
    private Chronometer chronometer;
    private Context context;
    private Activity activity;
    private TextView tryDaysText;
	private TextView tryDaysTipsText;
	
    private LayoutInflater inflater;
    private TextView indicateText;
    private List<SpeedButtonCallback> listeners = new ArrayList<SpeedButtonCallback>();
    /**
     * Static, so one throttle covers every SpeedButton instance. powerVpn sets it false, and
     * resetHandler's message 0 sets it back after 3 seconds.
     */
    public static boolean clickAllowed = true;
	private Dialog waitDialog;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view. The network
	 * callbacks and the config download thread post startWhat here so that powerVpn touches views
	 * on that thread.
	 */
	private Handler vpnHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==startWhat){
				powerVpn();
			}
		}
	};
	 
	 /**
     * 重置Button的Handler
     */
    Handler resetHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// Message 0 ends the click throttle. Message 1 is the connecting timeout scheduled by
    		// showConnectingState.
    		switch(msg.what){
    		case 0:
    			clickAllowed = true;
    			break;
    		case 1:
    			// If the service still reports no connection 21 seconds after the start, the start
    			// button comes back.
    			if(!RemoteVpnSettings.isVpnConnected()){
    		        updateUIByVpnStatus(false);
    			}
    			break;
    		default:
    			;
    		}
    	};
    };
    
	private NetworkErrorDialog noNetDialog;
	private NoNetworkDialog vipDialog;
	private boolean wasVpnConnected;
	
	/*
	 * 获取服务器Host地址成功后保存，然后继续请求配置文件的地址信息
	 */
	AuthJsonListener hostNameRequest = new AuthJsonListener(new ResultCallback<JSONObject>() {
		@Override
		public void onSuccess(JSONObject response, int statusCode) {
			Logger2.logI("getHostName111  " +response);
			if(response!=null){
				JSONArray ipHostName = response.optJSONArray("servers");
				Logger2.logI("getHostName111  " +ipHostName);
				// Joins the server entries with HOST_SEPARATOR; for example ["a","b"] is stored as
				// a, the separator, then b. A null or empty list leaves the stored hosts
				// unchanged.
				if(ipHostName!=null&&ipHostName.length()>0){
					String str = "";
					for(int i = 0;i<ipHostName.length();i++){
						try {
							str +=ipHostName.get(i);
						} catch (JSONException e) {
						}
						if(i<ipHostName.length()-1){
							str +=ApiConstants.HOST_SEPARATOR;
						}
					}
					Logger2.logI("whileRequeststart str+ " +str);
					AppPrefs.getInstance().setHostIps(str);
				}
			}
			// The host step counts as done even when the reply had no servers, so the next start
			// skips it.
			HashConfigManager.getInstance().setHashHost(true);
			requestLocation();
		}

		@Override
		public void onFail(VolleyError error, String errorMsg, int errorCode) {
			Logger2.logI("getHostName  error");
			// The host flag stays unset, so the next start asks again; this attempt still goes on
			// to the location step.
			requestLocation();
		}
	});

	private Handler timeHandler = new Handler();
	private boolean timedOut = false;

	private Runnable timeoutRunnable = new Runnable() {
		public void run() {
			timedOut = true;
		}
	};
	/**
	 * 获取更新配置文件的地址信息
	 */
	AuthJsonListener locationRequest = new AuthJsonListener(new ResultCallback<JSONObject>() {
		@Override
		public void onSuccess(JSONObject response, int statusCode) {
			// A reply without a "pdnsd" object reads as version 0, so the VPN starts on the stored
			// config.
			Logger2.logI("whileRequeststart update localvpnservice ips ture" +response.toString());
			// The update-ips intent goes out on every successful reply, before the config version
			// is looked at.
			LocalVpnService.sendUpdateIpsIntent(SFlyApplication.getInstance().getAppContext());
			JSONObject jsonData = response.optJSONObject("pdnsd");
			if (jsonData == null) {
				jsonData = new JSONObject();
			}
			int configVersion = jsonData.optInt("version");
			// Only a newer version downloads; for example, stored 3 and reply 4 download, while a
			// reply of 3 starts the VPN at once.
			if(configVersion>AppPrefs.getInstance().getDNSConfigVersion()){
				JSONArray url_list = jsonData.optJSONArray("url_list");
				String md5 = jsonData.optString("md5");
				Logger2.logI("updateconfig clude config version = "+configVersion+"gfw_txt_url = "+url_list);
				final AppConfigBean configBean = new AppConfigBean();
				configBean.setMd5(md5);
				// The config flag is set before the download finishes; configCallback.onFailure
				// clears it again.
				HashConfigManager.getInstance().setHashConfig(true);
				if (null != url_list && url_list.length() > 0) {
					for (int m = 0; m < url_list.length(); m++) {
						try {
							configBean.setUrls(url_list.get(m).toString());
						} catch (JSONException e) {
						}
					}
				}
				configBean.setVersion(configVersion);
				Logger2.logI("updateconfig bean version"+configBean.getVersion());
				// The download runs off the calling thread, and configCallback reports back
				// through vpnHandler.
				new Thread(){
					public void run() {
						super.run();
						new ConfigUpdater(configCallback).startDownLoadConfig(configBean);
					};
				}.start();
			}else {
				vpnHandler.sendEmptyMessage(startWhat);
			}
		}

		@Override
		public void onFail(VolleyError error, String errorMsg, int errorCode) {
			Logger2.logI("whileRequeststart update localvpnservice ips false");
			// A failed location request still starts the VPN on the stored config.
			vpnHandler.sendEmptyMessage(startWhat);
		}
	});
	
	
	public SpeedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	public SpeedButton(Context context) {
		super(context);
		initView(context, null);
	}
	
	/**
	 * The layout is inflated with attachToRoot true, so this.findViewById can reach the try-days
	 * texts.
	 */
	private void initView(Context context, AttributeSet attrs) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		View mLogoView = inflater.inflate(R.layout.speed_btn_layout, this, true);
		startButton = (Button) mLogoView.findViewById(R.id.start_speed_btn);
		startButton.setOnClickListener(this);
		stopButton = (Button) mLogoView.findViewById(R.id.stop_speed_btn);
		stopButton.setOnClickListener(this);
		speedImage = (ImageView) mLogoView.findViewById(R.id.speed_image_view);
		
		chronometer = (Chronometer) mLogoView.findViewById(R.id.chronometer);
		indicateText = (TextView) mLogoView.findViewById(R.id.speed_on_indicate_tx);
		tryDaysText = (TextView) this.findViewById(R.id.try_days_tx);
		tryDaysText.setVisibility(View.VISIBLE);
		tryDaysTipsText = (TextView) this.findViewById(R.id.try_days_tips_tx);
		tryDaysTipsText.setVisibility(View.VISIBLE);
		refreshVipStatus();
		updateUIByVpnStatus(isVpnConnected());//根据加速状态更新界面
	}
	
	
	/**
	 * The activity given here is used for the dialogs and the permission request, and it is cast
	 * to MainActivity when the VPN is stopped.
	 */
	public void setActivity(Activity mActivity) {
		this.activity = mActivity;
	}
	
	/**
	 * When logged in, VIP users see their remaining VIP days and the text is hidden for everyone
	 * else. When logged out, the text shows the remaining trial days while UUIDLife is positive.
	 * The tips text is visible only when logged out.
	 */
	private void refreshVipStatus(){
		if(LoginState.getInstance().isLoginStatus() ){//已经登录
			if( LoginState.getInstance().isVip()){//是vip
				tryDaysText.setVisibility(View.VISIBLE);
				tryDaysText.setText( getContext().getString(R.string.VIP_can_used) + CommonUtils.getDayMountByMills(LoginState.getInstance().getVipLife(),getContext()));
			} else {//非vip
				tryDaysText.setText(R.string.not_VIP);
				tryDaysText.setVisibility(View.INVISIBLE); 
			}			
			tryDaysTipsText.setVisibility(View.INVISIBLE);
		} else { //未登录
			if(LoginState.getInstance().getUUIDLife() <= 0){//试用已经到期
				tryDaysText.setVisibility(View.INVISIBLE);
				tryDaysText.setText(getContext().getString(R.string.try_used_out));				
			}else { //在试用期内
				tryDaysText.setText(getContext().getString(R.string.vip_try_days, CommonUtils.getDayMountByMills(LoginState.getInstance().getUUIDLife(),getContext())));
				tryDaysText.setVisibility(View.VISIBLE);
			}			
			tryDaysTipsText.setVisibility(View.VISIBLE);
		}
	}
	
	public void setTryTvVisible(boolean isVisibility){
		if(!isVisibility){
			tryDaysText.setVisibility(View.INVISIBLE);
		}else {
			tryDaysText.setVisibility(View.VISIBLE);
		}
		refreshVipStatus();
		
	}
	
	public boolean isVpnConnected(){
		return CommonUtils.isVpnRealConnected();
	}

	/**
	 * The dialog is built once and reused, and it cannot be cancelled by the user. With no host
	 * list, the host request runs first and chains to requestLocation. With a host list but no
	 * config, only the location is requested. With both, startWhat is posted at once.
	 */
	private void prepareConnection(){
		if(waitDialog == null){
			waitDialog = DialogHelper.getInstance().genDialog(activity, activity.getString(R.string.go_check_vpn_process));
		}
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.setCancelable(false);
		waitDialog.show();
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.setCancelable(false);
		Logger2.logI("ConfigManagerSpeed"+HashConfigManager.getInstance().isHashHost()+"     "+HashConfigManager.getInstance().isHashConfig());
		if(!HashConfigManager.getInstance().isHashHost()||!HashConfigManager.getInstance().isHashConfig()){
			if(!HashConfigManager.getInstance().isHashHost()){
				UserApi.getHostName(hostNameRequest);
			}else {
				requestLocation();
			}
		}else {
			vpnHandler.sendEmptyMessage(startWhat);
		}
	}

	/**
	 * Also reached from hostNameRequest, whether that request succeeds or fails.
	 */
	private void requestLocation() {
		if(!HashConfigManager.getInstance().isHashConfig()){
			UserApi.getLocation(locationRequest);
		}else {
			vpnHandler.sendEmptyMessage(startWhat);
		}
	}

	UpdateError.Callback<UpdateError> configCallback = new UpdateError.Callback<UpdateError>() {
		@Override
		public void onSuccess() {
			// If the VPN is already running, it is restarted so the new config takes effect. A
			// failed config check only closes the wait dialog and returns without posting
			// startWhat, so powerVpn() is not reached on that path.
			if(CommonUtils.isVpnRealConnected()){
				if (!ConfigUpdater.checkConfig(activity)) {
					Logger2.logI("updateconfig checkc onfig error");
					waitDialog.dismiss();
					return;
				} else {
					LocalVpnService.restartVpn(activity);

				}
			}
			vpnHandler.sendEmptyMessage(startWhat);
		}

		@Override
		public void onFailure(UpdateError error) {
			// The config was not fetched, so the next start click asks for the location again.
			HashConfigManager.getInstance().setHashConfig(false);
			vpnHandler.sendEmptyMessage(startWhat);
		}
	};

	/**
	 * The stop button calls this directly; the start path reaches it through vpnHandler.
	 */
	public void powerVpn(){
		powerVpn(false);
	}
	
	public void powerVpn(boolean isStateRestore){//isStateRestore 为 true 时跳过防连点检查
		// The wait dialog is dismissed first, so it closes on every path, including the early
		// returns below.
		if(waitDialog!=null&&waitDialog.isShowing()){
			waitDialog.dismiss();
		}
		if(!isStateRestore){
			if(!clickAllowed){
				Toast.makeText(context, R.string.ClickTooFast, Toast.LENGTH_SHORT).show();
				return ;
			}
			// A second call within 3 seconds shows the ClickTooFast toast and returns without
			// acting.
			clickAllowed = false;
			resetHandler.sendEmptyMessageDelayed(0, 3000);					
		}
		if(context == null){
			return ;
		}
		// The direction of the toggle comes from the real connection state, not from which button
		// was pressed.
		if (!isVpnConnected()) {
			if (!ConfigUpdater.checkConfig(context)) {
				Logger2.logI("updateconfig checkc onfig error");
				// This returns with clickAllowed still false, so the user waits out the 3 seconds.
				return;
			}
			CommonUtils.setUmengForVpn(context);
			
			 Log.i("sFly", "Service Switch is turning to ON.");
	         Intent intent = LocalVpnService.getPrepareVpnIntent(context);
	         // A non-null intent means the system still needs the user's VPN consent. Its result
	         // comes back as request code 100 in onActivityResult.
	         if (intent != null) {
	             Log.i("sFly", "Starting VPN confirmation dialog");
	             if(activity!=null){
	             activity.startActivityForResult(intent, 100);
	             }else {
	            	 ((Activity)context).startActivityForResult(intent, 100);
	             }
	         } else {
	             Log.i("sFly", "Already approved, starting LocalVpnService");
	             // Listeners hear onSpeedButtonReStart before the service is started.
	             for(SpeedButtonCallback callback: listeners){
	         			callback.onSpeedButtonReStart(true);
	             }
	             startVpnService();
	             showConnectingState();//显示"正在启动..."
	             notifySpeedButtonClicked();//准备连接，立即更新外界的连接按钮状态
	         }
		} else {

            Log.i("sFly", "Service Switch is turning to OFF.");
        	/**关闭vpn时，清空统计的服务起时间*/
        	AppPrefs.getInstance().setSpeedStartTime(0L);
            LocalVpnService.sendVpnStopIntent(context);
            
            // The UI switches off at once, without waiting for the service to stop.
            updateUIByVpnStatus(false);
            
            notifySpeedButtonClicked();
            // The connection stays, so MainActivity's onPause still unbinds it and onResume binds
            // again.
			((MainActivity)activity).vpnService = null;
            Logger2.logV("set ((MainActivity)mActivity).iService null");
        }
	}

	
   private void startVpnService() {
        Logger2.logV("Call LocalVpnService.sendVpnStartIntent");
        LocalVpnService.sendVpnStartIntent(context);
    }

	@Override
	public void onClick(View v) {
		// Recorded at click time and read by notifySpeedButtonClicked later, even after the
		// asynchronous config path finishes.
		wasVpnConnected = isVpnConnected();
		Logger2.logV("mIsVpnConnected=" + wasVpnConnected);
		switch (v.getId()) {
		case R.id.net_cloud_show_layout:
			Logger2.logV("cloud layout clicked!");
			break;
		case R.id.start_speed_btn:
			//加速之前判断用户的vip状态
			
			if(noNetDialog==null){
				noNetDialog = new NetworkErrorDialog(activity, R.style.MyDialog);
			}
			if (vipDialog == null) {
				vipDialog = new NoNetworkDialog(activity, R.style.MyDialog);
			}
			vipDialog.clear();
			noNetDialog.clear();
			// The checks run in order: network, then VIP status, then remaining VIP or trial time.
			// Only a user who passes all three reaches prepareConnection.
			if(!CommonUtils.isConnected()){//请检查网络是否可用
				noNetDialog.setMessage(activity.getString(R.string.not_have_net), activity.getString(R.string.not_have_net1));
				noNetDialog.show();
			}else if(!LoginState.getInstance().isVip())
			{
				if(!LoginState.getInstance().isLoginStatus()){//用户未登陆
					vipDialog.setMessage(activity.getString(R.string.not_hava_vip_and_user),"",activity.getString(R.string.login_regist));
					vipDialog.setMessage(new NoNetworkDialog.ReloadListener() {
						@Override
						public void reload() {
							activity.startActivity(new Intent(activity, LoginActivity.class));
							activity.overridePendingTransition(R.anim.activity_start, R.anim.activity_stay);
						}
					});
					vipDialog.show();
				}else {//用户已经登陆，但无vip
					vipDialog.setMessage(activity.getString(R.string.not_hava_vip_and_user1),"",activity.getString(R.string.buy));
					vipDialog.setMessage(new NoNetworkDialog.ReloadListener() {
						@Override
						public void reload() {
							activity.startActivity(new Intent(activity,BuyVipActivity.class));
						}
					});
					vipDialog.show();
				}
			}else {//是vip
				// 判断vip倒计时
				if (!LoginState.getInstance().isLoginStatus()) { // 未登录的 vip 判断试用期时长
					if (LoginState.getInstance().getUUIDLife() <= 0) {
						// An expired trial only notifies the listeners, which receive true because
						// the VPN was off at the click.
						notifySpeedButtonClicked();// 告知用户的试用期终止
						return;
					}
				} else { // 已经登录vip，判断vip过期时间
					if (LoginState.getInstance().getVipLife() <= 0) {
						DialogHelper.showBuyVipDialog(activity,
								R.string.diy_road_desc_5);
						return;
					}
				}
				prepareConnection();// 通过以上校验之后，才能进行 vpn的连接
			}
			break;
		case R.id.stop_speed_btn:
			// The stop click goes straight to powerVpn, skipping the checks but not the click
			// throttle.
			powerVpn();
			if(timeHandler != null)
				timeHandler.removeCallbacks(timeoutRunnable);
			else
				Logger2.logV("结束时，timeHandler为空");
			break;
		default:
			break;
		}
			
	}

	
	/**
	 * The stop button appears with the starting text but cannot be clicked yet. The chronometer
	 * resumes from the stored start time when it is positive and isNeedSetTimeBase allows it;
	 * otherwise it counts from now. Any pending timeout is removed first, so only the latest start
	 * arms the 21-second check.
	 */
	private void showConnectingState() {
        speedImage.setBackgroundResource(R.drawable.home_speed_on);
        chronometer.setVisibility(View.VISIBLE);
        if(0 < AppPrefs.getInstance().getSpeedStartTime() && AppPrefs.getInstance().isNeedSetTimeBase()){
        	chronometer.setBase(AppPrefs.getInstance().getSpeedStartTime());
        }else {
        	chronometer.setBase(SystemClock.elapsedRealtime());
		}
        indicateText.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        stopButton.setClickable(false);
        
        stopButton.setText(R.string.starting_vpn);
        notifyProcessing();
        resetHandler.removeMessages(1);
        resetHandler.sendEmptyMessageDelayed(1, 21000);
    }
	
	/**
	 * The chronometer runs only once RemoteVpnSettings reports a connection. The off branch also
	 * clears the stored start time, so the next start counts from zero.
	 */
	public void updateUIByVpnStatus(boolean isVpnConnected){
		if(isVpnConnected){
			
			speedImage.setBackgroundResource(R.drawable.home_speed_on);
			chronometer.setVisibility(View.VISIBLE);
			if(RemoteVpnSettings.isVpnConnected()){
				chronometer.start();
			}
			if(0 < AppPrefs.getInstance().getSpeedStartTime() && AppPrefs.getInstance().isNeedSetTimeBase()){
				chronometer.setBase(AppPrefs.getInstance().getSpeedStartTime());
			}else {
				chronometer.setBase(SystemClock.elapsedRealtime());
			}
			indicateText.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.VISIBLE);
			stopButton.setClickable(true);
			
			stopButton.setText(R.string.stop_accelerate);
			startButton.setVisibility(View.INVISIBLE);
			
		} else {
		
			speedImage.setBackgroundResource(R.drawable.home_speed_off);
			chronometer.setVisibility(View.GONE);
			chronometer.stop();
			indicateText.setVisibility(View.GONE);
			stopButton.setVisibility(View.GONE);
			startButton.setVisibility(View.VISIBLE);
			AppPrefs.getInstance().setSpeedStartTime(0);//清空统计的服务开始的时间
		}
	}
	
	/**
	 * contains() uses equals(), so a listener registered twice is notified once.
	 */
	public void registLisener(SpeedButtonCallback l){
		if(!listeners.contains(l)){
			listeners.add(l);
		}
	}

	public void unRegistLisener(SpeedButtonCallback l){
		if(listeners.contains(l)){
			listeners.remove(l);
		}
	}
	
	private void notifyProcessing(){
		for(SpeedButtonCallback l:listeners){
			l.showProcess();
		}
	}

	private void notifySpeedButtonClicked(){
		for(SpeedButtonCallback l:listeners){
			// Passes true when the click was meant to start the VPN and false when it was meant to
			// stop it.
			l.onSpeedButtonClicked(!wasVpnConnected);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			// On consent the service starts, and the UI and RemoteVpnSettings are marked connected
			// right away. A refusal restores the start button.
			if (resultCode == Activity.RESULT_OK) {

				/** 用户同意该服务器代理时，清空原来统计的开始服务时间 */
				AppPrefs.getInstance().setSpeedStartTime(0);
				startVpnService();
				updateUIByVpnStatus(true);
				RemoteVpnSettings.setVpnConnected(true);
				notifySpeedButtonClicked();
			} else {
				updateUIByVpnStatus(false);
			}
		}
	} 
	
	
	/**
	 * The base is in SystemClock.elapsedRealtime() milliseconds, as set by showConnectingState or
	 * updateUIByVpnStatus.
	 */
	public long getTimeBase(){
		return chronometer.getBase();
	}
	
}
