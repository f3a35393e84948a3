/*
 * Lets the user choose between one automatic route for all apps and a per-app route list, and
 * sends the choice to the local VPN service. onCreate loads and sorts the app list from
 * SFlyApplication and shows it through a SelfRoadAdapter. Tapping a row opens AppRoadSetActivity.
 * Its result updates that app's road, stores it in AppPrefs and RemoteVpnSettings, and asks the
 * service to reload. The service is bound in onResume and unbound in onPause, and the route mode
 * is saved on pause and on the confirm button.
 */
package com.talsafen.sfly.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.IVpnService;
import com.talsafen.sfly.data.adapter.SelfRoadAdapter;
import com.talsafen.sfly.data.bean.SelfRoadAppBean;
import com.talsafen.sfly.manager.RemoteVpnSettings;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.vpn.LocalVpnService;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetRoadSetActivity extends BaseActivity implements
		OnClickListener {
	private RelativeLayout autoRoadLayout, selfRoadLayout;
	private ImageView autoRoadIcon, selfRoadIcon;
	private ListView selfRoadList;
	private TextView selfRoadTips;
	private SelfRoadAdapter roadAdapter;
	/**
	 * Created in onCreate: message 1 builds or refreshes the list adapter, and message 2 asks the
	 * bound service to reload route apps.
	 */
	private Handler handler;
	/**
	 * Holds the inverse of RemoteVpnSettings.isAutoRoute. True means the per-app list is chosen
	 * and enabled, false means the automatic route, and every save writes !autoRoute back.
	 */
	private boolean autoRoute;
	private List<SelfRoadAppBean> roadAppList;
	private Context context;
	/**
	 * Road text that stands for the automatic route; apps with this road are left out of the saved
	 * JSON.
	 */
	private String autoRoadName = "";

	private Intent vpnIntent;
	private ServiceConnection vpnConnection;
	/**
	 * Set by the connection callbacks and cleared in onPause, so it is only non-null between bind
	 * and unbind.
	 */
	private static IVpnService vpnService;

	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (roadAdapter == null) {
						roadAdapter = new SelfRoadAdapter(
								NetRoadSetActivity.this, roadAppList);
						selfRoadList.setAdapter(roadAdapter);
					} else {
						roadAdapter.notifyDataSetChanged();
					}
					break;
				// onActivityResult runs before onResume binds again, so vpnService is often null
				// here; this polls every 200 ms until it is bound, and onPause drops pending
				// polls.
				case 2:
					if (vpnService != null) {
						try {
							vpnService.updateRouteApps();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
						handler.sendEmptyMessageDelayed(2, 200);
						Logger2.logV("iService is null when call iService.updateRouteApps()");
					}
					break;
				}
			}
		};
		context = this;
		roadAppList = SFlyApplication.getInstance().getRoadAppList();
		// Sorting needs SelfRoadAppBean to be Comparable. A null or empty list posts nothing, so
		// the list gets no adapter.
		if (roadAppList != null && roadAppList.size() > 0) {
			Collections.sort(roadAppList);
			handler.sendEmptyMessage(1);
		}
		autoRoadName = getString(R.string.netroad_set_road);
		vpnConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Logger2.logV("onServiceConnected called");
				vpnService = IVpnService.Stub.asInterface(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				vpnService = null;
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (vpnIntent == null) {
			vpnIntent = new Intent(NetRoadSetActivity.this,
					LocalVpnService.class);
		}
		if (vpnIntent != null && vpnConnection != null) {
			Logger2.logV("call bindService");
			bindService(vpnIntent, vpnConnection, Context.BIND_AUTO_CREATE);
		}
		// Redraws when returning from another screen, in case rows changed meanwhile.
		if (roadAdapter != null) {
			roadAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public String showTitleName() {
		return getResources().getString(R.string.netroad_set_title);
	}

	@Override
	public String showRightTitleName() {
		return getResources().getString(R.string.confirm);
	}

	@Override
	public void OnRightTitleClick() {
		// Holds the lock on the list while the JSON is built from it; with no list (null) the
		// stored route apps stay as they are.
		if (roadAppList != null) {
			synchronized (roadAppList) {
				RemoteVpnSettings.setRouteApps(buildRouteAppsJson(roadAppList));
			}
		}
		// Only a bound service is told to reload; otherwise the call is logged and skipped.
		if (vpnService != null) {
			try {
				vpnService.updateRouteApps();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Logger2.logV("iService is null when call iService.updateRouteApps()");
		}
		// Writes the mode back in the stored polarity; onPause writes the same value again as the
		// activity finishes.
		RemoteVpnSettings.setAutoRoute(!autoRoute);
		finish();
	}

	@Override
	protected void initViews() {
		autoRoadLayout = (RelativeLayout) findViewById(R.id.auto_road_layout);
		selfRoadLayout = (RelativeLayout) findViewById(R.id.self_road_layout);
		autoRoadLayout.setOnClickListener(this);
		selfRoadLayout.setOnClickListener(this);
		autoRoadIcon = (ImageView) findViewById(R.id.auto_road_select);
		selfRoadIcon = (ImageView) findViewById(R.id.self_road_select);
		selfRoadTips = (TextView) findViewById(R.id.self_road_tips);
		selfRoadList = (ListView) findViewById(R.id.self_road_list);
		selfRoadList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the row's name, road and index; the index comes back in the result to
				// find the row again.
				Intent intent = new Intent(NetRoadSetActivity.this,
						AppRoadSetActivity.class);
				intent.putExtra("key_app_name", ((SelfRoadAppBean) roadAdapter
						.getItem(position)).name);
				intent.putExtra("key_app_road", ((SelfRoadAppBean) roadAdapter
						.getItem(position)).road);
				intent.putExtra("key_item_index", position);
				startActivityForResult(intent, 101);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_netroad_set;
	}

	/**
	 * 包装每个应用的路线信息
	 */
	private String buildRouteAppsJson(List<SelfRoadAppBean> route_apps) {
		if (route_apps == null) {
			return "";
		}
		String ret = "";
		int count = route_apps.size();
		if (count > 0) {
			JSONObject jRoot = new JSONObject();
			try {
				JSONArray routeApps = new JSONArray();
				for (int i = 0; i < count; i++) {
					String pkg_name = route_apps.get(i).packageName;
					String road_name = route_apps.get(i).road;
					if (!autoRoadName.equals(road_name)) {
						JSONObject jPkg = new JSONObject();
						jPkg.put("key_pkg_name", pkg_name);
						jPkg.put("key_road_name", road_name);
						routeApps.put(jPkg);
					}
				}
				jRoot.put("key_route_apps", routeApps);
			} catch (JSONException e) {
				e.printStackTrace();
				return ret;
			}
			ret = jRoot.toString();
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled results, other request codes and indexes outside the list, such as the
		// -1 default when the extra is missing.
		if (101 == requestCode && RESULT_OK == resultCode && data != null) {
			String road = data.getStringExtra("key_app_road");
			int index = data.getIntExtra("key_item_index", -1);
			if (roadAppList != null && index >= 0 && index < roadAppList.size()) {
				roadAppList.get(index).road = road;
				roadAdapter.notifyDataSetChanged();
				//路线数据本地存储
				AppPrefs.getInstance().setAppRoadName(
						roadAppList.get(index).packageName, road);
				RemoteVpnSettings.setRouteApps(buildRouteAppsJson(roadAppList));
				// The reload goes through message 2 because the service may not be bound yet at
				// this point.
				handler.sendEmptyMessage(2);
			}
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Reads the stored mode inverted into autoRoute and draws the matching selection.
		autoRoute = !RemoteVpnSettings.isAutoRoute();
		updateRoadSelection(autoRoute);
	}

	/**
	 * True marks the per-app choice and enables the list at full opacity; false marks the
	 * automatic choice and dims and disables the list, so its rows cannot be tapped.
	 */
	private void updateRoadSelection(boolean autoRoute) {
		if (autoRoute) {
			autoRoadIcon.setImageResource(R.drawable.ic_select_normal);
			selfRoadIcon.setImageResource(R.drawable.ic_select_pressed);
			selfRoadList.setAlpha(1.0f);
			selfRoadList.setEnabled(true);
		} else {
			autoRoadIcon.setImageResource(R.drawable.ic_select_pressed);
			selfRoadIcon.setImageResource(R.drawable.ic_select_normal);
			selfRoadList.setAlpha(0.5f);
			selfRoadList.setEnabled(false);
		}
	}

	
	
	/**
	 * 显示开通VIP的对话框
	 */
	public void  createDialog(){
		final Dialog dialog = new Dialog(NetRoadSetActivity.this, R.style.MyDialog);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		View contentView = LayoutInflater.from(NetRoadSetActivity.this).inflate(R.layout.dialog_go_vip, null);
		dialog.setContentView(contentView);
		TextView tv = (TextView)contentView.findViewById(R.id.dialog_commons_1);
		tv.setText(R.string.dialog_commons_3);
		((TextView)contentView.findViewById(R.id.cancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		((TextView)contentView.findViewById(R.id.goVip)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent(NetRoadSetActivity.this, BuyVipActivity.class);
				NetRoadSetActivity.this.startActivity(intent);
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auto_road_layout:
			autoRoute = false;
			updateRoadSelection(autoRoute);
			break;
		case R.id.self_road_layout:
			// Only VIP users can switch to per-app routes; others get the dialog, and autoRoute
			// stays unchanged.
			if (!LoginState.getInstance().isVip()) {
				createDialog();
				return;
			} else {
				autoRoute = true;
				updateRoadSelection(autoRoute);
			}
			break;
		}
	}

	@Override
	protected boolean isReceiverEnabled() {
		return false;
	}

	@Override
	protected void setupFilter(IntentFilter filter) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the mode on each pause and unbinds to pair with onResume. It also removes pending
		// message 2 polls, since vpnService is now null and would keep them retrying.
		RemoteVpnSettings.setAutoRoute(!autoRoute);
		if (vpnConnection != null) {
			unbindService(vpnConnection);
			Logger2.logV("call unbindService()");
			vpnService = null;
		}
		if (handler != null) {
			handler.removeMessages(2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger2.logV("onDestroy");
	}
}
