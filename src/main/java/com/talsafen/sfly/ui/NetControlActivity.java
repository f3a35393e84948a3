/*
 * Lets the user pick which installed apps belong to a network control group, and passes that
 * choice to the local VPN service. The saved group is parsed from RemoteVpnSettings into
 * controlApps. A background thread then fills allApps with the remaining apps and hands off to the
 * handler on the main thread. Tapping an app in the lower grid moves it into the group; in edit
 * mode, tapping a group app moves it back. Each change is written back as JSON and, while
 * IVpnService is bound, the service is told to reload; onPause saves, notifies and unbinds,
 * pairing with the bind in onResume.
 */
package com.talsafen.sfly.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.IVpnService;
import com.talsafen.sfly.data.adapter.SelfRoadAppAdapter;
import com.talsafen.sfly.data.bean.SelfRoadAppBean;
import com.talsafen.sfly.manager.RemoteVpnSettings;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.vpn.LocalVpnService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetControlActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	/**记录选中的联网限制的APP**/
	public static List<SelfRoadAppBean> controlApps = new ArrayList<SelfRoadAppBean>();
	/**除联网限制之外的手机APP**/
	public static List<SelfRoadAppBean> allApps = new ArrayList<SelfRoadAppBean>();
	/**
	 * Package name to bean for the apps read from settings. The background load uses it to strip
	 * them from allApps; it is not updated when apps are moved later.
	 */
	private Map<String, SelfRoadAppBean> controlAppMap = new HashMap<String, SelfRoadAppBean>();

	private ServiceConnection serviceConnection;
	private Intent vpnIntent;
	/**
	 * Set by the connection callbacks and cleared on unbind; while null, changes are only saved to
	 * settings, not pushed to the service.
	 */
	private static IVpnService vpnService = null;

	/**用来展示控制组中的APP列表**/
	private GridView controlGridView;
	private SelfRoadAppAdapter controlAdapter;
	/**用来展示不在控制组中的APP列表**/
	private GridView allAppsGridView;
	private SelfRoadAppAdapter allAppsAdapter;
	/**控制组中没有APP时显示的提示图层**/
	private View noControlLayout;
	/**编辑按钮**/
	private Button blockAppsButton;

	/**
	 * When true, the group apps carry isAllowVistitNet as true, and a tap on one of them moves it
	 * back to allApps.
	 */
	private boolean editMode = false;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent by the background load: builds the lower grid's adapter the first time, and
			// afterwards only redraws it.
			case 0: // 所有app
				if (allAppsAdapter == null) {
					allAppsAdapter = new SelfRoadAppAdapter(NetControlActivity.this, allApps);
					allAppsGridView.setAdapter(allAppsAdapter);
				} else {
					allAppsAdapter.notifyDataSetChanged();
				}
				break;

			// Sent when the first app joins the group while no group adapter exists yet.
			case 1: // 联网app
				controlAdapter = new SelfRoadAppAdapter(NetControlActivity.this, controlApps);
				controlGridView.setAdapter(controlAdapter);
				noControlLayout.setVisibility(View.GONE);
				break;
			// Retries every second until the background load has replaced allApps, so the returned
			// app is not lost when the list object is swapped.
			case 2:
				/** 初始化时如果用户点击了应用，需要将数据放到正常的列表中 */
				SelfRoadAppBean appBean = (SelfRoadAppBean) msg.obj;
				if(allAppsLoaded) {
					allApps.add(0, appBean);
					allAppsAdapter.notifyDataSetChanged();
				} else {
					Message m = handler.obtainMessage(2);
					m.obj = appBean;
					handler.sendMessageDelayed(m, 1000);
				}
				break;
			}
		}
	};
	/**
	 * Written on the background thread and read on the main thread; true once allApps holds the
	 * filtered list.
	 */
	private boolean allAppsLoaded = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_net_control;
	}

	@Override
	protected void initViews() {
		controlGridView = (GridView) findViewById(R.id.control_gridview);
		controlGridView.setOnItemClickListener(this);
		controlGridView.setSelector(R.drawable.main_fragment_item_selector);
		allAppsGridView = (GridView) findViewById(R.id.all_apps_gridview);
		allAppsGridView.setOnItemClickListener(this);
		allAppsGridView.setSelector(R.drawable.main_fragment_item_selector);
		blockAppsButton = (Button) findViewById(R.id.block_apps_btn);
		blockAppsButton.setOnClickListener(this);
		noControlLayout = findViewById(R.id.no_control_apps_layout);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		serviceConnection = new ServiceConnection() {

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
		// The saved group must be parsed before the background load starts, because that thread
		// removes the entries of controlAppMap from allApps.
		loadControlApps();
		getAllAppWithoutControl();
		// With an empty group the hint layer shows instead of a grid; message 1 creates the
		// adapter later.
		if (controlApps.size() > 0) {
			controlAdapter = new SelfRoadAppAdapter(NetControlActivity.this, controlApps);
			controlGridView.setAdapter(controlAdapter);
		} else {
			noControlLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binds on every resume; onPause unbinds, so the two calls stay paired.
		if (vpnIntent == null) {
			vpnIntent = new Intent(this, LocalVpnService.class);
		}
		if (vpnIntent != null && serviceConnection != null) {
			Logger2.logV("call bindService");
			bindService(vpnIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected boolean isReceiverEnabled() {
		return false;
	}

	@Override
	protected void setupFilter(IntentFilter filter) {
	}

	/**
	 * Parses {"key_control_apps":[{"key_pkg_name":...}]}, the same shape buildControlAppsJson
	 * writes. Entries with an empty package name, or whose app name CommonUtils cannot resolve to
	 * a non-empty string, are dropped. A parse error is only printed, and entries added before it
	 * stay.
	 */
	private void loadControlApps() {
		String controlAppsSetting = RemoteVpnSettings.getNetControlApps();
		if (!TextUtils.isEmpty(controlAppsSetting)) {
			try {
				JSONObject jRoot = new JSONObject(controlAppsSetting);
				JSONArray controlAppsJson = jRoot.optJSONArray("key_control_apps");
				if (controlAppsJson != null) {
					controlApps.clear();
					int num = controlAppsJson.length();
					for (int i = 0; i < num; i++) {
						JSONObject jCtl = (JSONObject) controlAppsJson.get(i);
						String pkgName = jCtl.optString("key_pkg_name");
						
						if (!TextUtils.isEmpty(pkgName)) {
							SelfRoadAppBean bean = new SelfRoadAppBean();
							bean.name = CommonUtils.getAppNameByPkg(pkgName, this);
							/** 初始化未选中连网权限 **/
							bean.isAllowVistitNet = false;
							if (!TextUtils.isEmpty(bean.name)) {
								bean.icon = CommonUtils.getAppIconByPkg(pkgName, this);
								bean.packageName = pkgName;
								controlApps.add(bean);
								controlAppMap.put(pkgName, bean);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取除当前在控制列表中的app以外的app
	 */
	public void getAllAppWithoutControl() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Replaces the list object instead of filling it. The removal uses
				// List.remove(Object), so matching group beans to entries depends on
				// SelfRoadAppBean's equals.
				allApps = SFlyApplication.getInstance().getNetControlAppList();
				if (controlAppMap!= null && allApps != null) {
					for (Entry<String, SelfRoadAppBean> entry : controlAppMap.entrySet()) {
						SelfRoadAppBean bean = entry.getValue();
						allApps.remove(bean);
					}
				}
				// Set before posting message 0, so a deferred message 2 adds into the loaded list.
				allAppsLoaded = true;
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	@Override
	public String showTitleName() {
		return getResources().getString(R.string.net_control_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.block_apps_btn:
			// Edit mode cannot be entered with an empty group; a toast explains instead.
			if (controlApps.size() == 0) {
				Toast.makeText(this, R.string.no_control_apps_tips, Toast.LENGTH_SHORT).show();
				return;
			}
			editMode = !editMode;
			refreshBlockButton();
			break;
		}
	}

	private void refreshBlockButton() {
		applyEditMode();
		if (editMode) {
			blockAppsButton.setText(R.string.complish);
		} else {
			blockAppsButton.setText(R.string.edit_delete);
		}
	}

	/**
	 * Sets each group app's isAllowVistitNet to the current editMode, then redraws the group grid.
	 */
	private void applyEditMode() {
		int size = controlApps.size();
		for (int i = 0; i < size; i++) {
			controlApps.get(i).isAllowVistitNet = editMode;
		}
		if (controlAdapter != null) {
			controlAdapter.notifyDataSetChanged();
		} else {
			allAppsAdapter = new SelfRoadAppAdapter(NetControlActivity.this, allApps);
			allAppsGridView.setAdapter(allAppsAdapter);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// allAppsAdapter is still null while the background load has not finished; message 0
		// builds it then.
		if (allAppsAdapter != null) {
			allAppsAdapter.notifyDataSetChanged();
		}
		if (controlAdapter != null) {
			controlAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves even when the service is not bound, so the choice survives; the service reloads
		// only if it is bound right now.
		RemoteVpnSettings.setNetControlApps(buildControlAppsJson());
		if (vpnService != null) {
			try {
				vpnService.updateNetControlApps();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			vpnService = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Also records in AppPrefs whether any app is controlled. Example: no apps give "" and net
	 * control off; apps a and b give
	 * {"key_control_apps":[{"key_pkg_name":"a"},{"key_pkg_name":"b"}]}, in list order.
	 */
	private String buildControlAppsJson() {
		String ret = "";
		int count = controlApps.size();
		if (count > 0) {
			AppPrefs.getInstance().setNetControl(true);
			JSONObject jRoot = new JSONObject();
			try {
				JSONArray routeApps = new JSONArray();
				for (int i = 0; i < count; i++) {
					String pkgName = controlApps.get(i).packageName;
					JSONObject jPkg = new JSONObject();
					jPkg.put("key_pkg_name", pkgName);
					routeApps.put(jPkg);
				}
				jRoot.put("key_control_apps", routeApps);
			} catch (JSONException e) {
				e.printStackTrace();
				return ret;
			}
			ret = jRoot.toString();
		} else {
			AppPrefs.getInstance().setNetControl(false);
		}
		return ret;
	}

	/**
	 * 显示开通VIP的对话框
	 */
	public void showBuyVipDialog() {
		// Reuses the VIP dialog layout with this screen's text and its second line hidden; the go
		// button closes it and opens BuyVipActivity.
		final Dialog dialog = new Dialog(NetControlActivity.this, R.style.MyDialog);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		View contentView = LayoutInflater.from(NetControlActivity.this).inflate(R.layout.dialog_go_vip, null);
		dialog.setContentView(contentView);
		((TextView) contentView.findViewById(R.id.dialog_commons_1)).setText(R.string.dialog_commons_4);
		((TextView) contentView.findViewById(R.id.dialog_commons_2)).setVisibility(View.INVISIBLE);
		((TextView) contentView.findViewById(R.id.cancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		((TextView) contentView.findViewById(R.id.goVip)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent(NetControlActivity.this, BuyVipActivity.class);
				NetControlActivity.this.startActivity(intent);
			}
		});
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		// 所有app
		case R.id.all_apps_gridview:
			// Users without VIP may hold at most 20 apps in the group; with 20 already in it, a
			// tap shows the VIP dialog and changes nothing.
			if (!LoginState.getInstance().isVip() && controlApps.size() >= 20) {
				showBuyVipDialog();
				return;
			}
			// Adding an app ends edit mode first, resetting every group flag and the button text.
			if (editMode) {
				editMode = false;
				refreshBlockButton();
			}
			if (position >= 0 && position < allApps.size()) {
				SelfRoadAppBean bean = allApps.get(position);
				allApps.remove(bean);
				allAppsAdapter.notifyDataSetChanged();
				controlApps.add(0, bean);
				// The first app in the group reveals the edit button and hides the empty hint.
				if (controlApps.size() == 1) {
					blockAppsButton.setVisibility(View.VISIBLE);
					noControlLayout.setVisibility(View.GONE);
				}
				// Before any group adapter exists, message 1 builds one on controlApps and hides
				// the hint.
				if (controlAdapter == null) {
					handler.sendEmptyMessage(1);
				} else {
					controlAdapter.notifyDataSetChanged();
				}
				// Pushes to the service only while it is bound; otherwise onPause saves the list
				// later.
				if (vpnService != null) {
					RemoteVpnSettings.setNetControlApps(buildControlAppsJson());
					try {
						vpnService.updateNetControlApps();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		// 控制app
		case R.id.control_gridview:
			// Taps on group apps do nothing outside edit mode.
			if (editMode) {
				if (position >= 0 && position < controlApps.size()) {
					// Removing the last app hides the edit button, shows the empty hint and leaves
					// edit mode, all before the list shrinks.
					if (1 == controlApps.size()) {
						noControlLayout.setVisibility(View.VISIBLE);
						editMode = false;
						blockAppsButton.setText(R.string.edit_delete);
						blockAppsButton.setVisibility(View.INVISIBLE);
					}
					SelfRoadAppBean bean = controlApps.get(position);
					controlApps.remove(bean);
					controlAdapter.notifyDataSetChanged();
					// Clears the removal flag so the app is drawn normally in the lower grid.
					bean.isAllowVistitNet = false;
					
					// Until the background load finishes, allApps is about to be replaced, so the
					// add goes through message 2, which retries until then.
					if(!allAppsLoaded) {
						Message m = handler.obtainMessage(2);
						m.obj = bean;
						handler.sendMessage(m);
					} else {
						allApps.add(0, bean);
						allAppsAdapter.notifyDataSetChanged();
					}

					if (vpnService != null) {
						RemoteVpnSettings.setNetControlApps(buildControlAppsJson());
						try {
							vpnService.updateNetControlApps();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		}
	}
}
