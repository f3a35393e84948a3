/*
 * Tests the line picker, per-app routing on NetRoadSetActivity, app blocking on
 * NetControlActivity, and the VIP and login gates on these and the PC-sharing and ad-blocking
 * screens. installApps puts fake apps that use the network into the package manager and lists them
 * again in the application. pick drives the picker opened by a request and feeds its result back
 * to the caller. Each choice is checked where it lands: the screen, AppPrefs, RemoteVpnSettings
 * (the settings for the service) and ConfigManager. A non-VIP user is made by ending trials on the
 * server and idling the main screen until its status check has run.
 */
package com.talsafen.sfly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.config.ConfigManager;
import com.talsafen.sfly.data.bean.AppRoadBean;
import com.talsafen.sfly.data.bean.SelfRoadAppBean;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.RemoteVpnSettings;
import com.talsafen.sfly.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The line picker, per-app routing and net control, and the VIP and login rules of these and the tools. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest extends AppTestBase {

	/** Installs apps that use the network, and lists them again as the app's loader does at its start. */
	static void installApps(int count) throws Exception {
		// Each fake app has a two-digit name such as org.example.app01 with the label "App 01",
		// and requests INTERNET with it granted.
		for (int i = 0; i < count; i++) {
			PackageInfo info = new PackageInfo();
			info.packageName = String.format("org.example.app%02d", i);
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			info.applicationInfo.nonLocalizedLabel = String.format("App %02d", i);
			info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
			info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
			Shadows.shadowOf(app().getPackageManager()).installPackage(info);
		}
		SFlyApplication application = SFlyApplication.getInstance();
		// The loader has run once the net-control list exists; only then is the list refilled with
		// the new apps.
		MainActivityNEWVpnTest.until(() -> application.getNetControlAppList() != null);
		Thread.sleep(500); // the loader's last list is being filled
		CommonUtils.getAppInfo(0, application.getRoadAppList());
		CommonUtils.getAppInfo(0, application.getNetControlAppList());
	}

	private static List<String> lines(Activity picker) {
		ListView list = picker.findViewById(R.id.app_road_list);
		List<String> names = new ArrayList<>();
		// Line names are read in adapter order, which is the order the picker shows them.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((AppRoadBean) list.getAdapter().getItem(i)).roadName);
		}
		return names;
	}

	/** Picks the named line on the picker and hands its result to the screen that asked. */
	private static void pick(Activity caller, ShadowActivity.IntentForResult request, String line) throws Exception {
		Activity picker = launch(request.intent);
		ListView list = picker.findViewById(R.id.app_road_list);
		// The line is found by its name, and the item click is made with a null view at that
		// position.
		int position = lines(picker).indexOf(line);
		list.performItemClick(null, position, position);
		assertTrue(picker.isFinishing());
		ShadowActivity shadow = Shadows.shadowOf(picker);
		// The picker's result code and intent go back to the caller as if the system delivered
		// them.
		Shadows.shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
		idle(300);
	}

	@Test
	public void aLineChosenOnThePickerIsShownOnTheMainScreen() throws Exception {
		Activity main = MainActivityNEWVpnTest.mainScreen();
		// Drains the starts from opening the main screen, so the next one is the picker.
		while (Shadows.shadowOf(main).getNextStartedActivityForResult() != null) {
			// the starts so far
		}
		main.findViewById(R.id.up_line).performClick();
		ShadowActivity.IntentForResult request = Shadows.shadowOf(main).getNextStartedActivityForResult();
		// Not connected here, the line click opens the picker with request code 17, listing these
		// eight lines in this order.
		assertEquals(17, request.requestCode);
		assertEquals(Arrays.asList("United States", "China", "Hong Kong", "Japan", "South Korea", "India",
				"Germany", "Taiwan"), lines(launch(request.intent)));

		pick(main, request, "Japan");

		assertEquals("Japan", ((TextView) main.findViewById(R.id.line_name)).getText().toString());
		// The chosen line shows on the main screen and its country code "JP" is saved.
		assertEquals("JP", AppPrefs.getInstance().getSelectedLineCountry());
	}

	@Test
	public void anAppsLineIsSavedAndHandedToTheService() throws Exception {
		// The trial makes the user VIP, so the per-app list is enabled and shows the three apps.
		MainActivityNEWVpnTest.startTrial();
		MainActivityNEWVpnTest.mainScreen();
		installApps(3);
		Activity screen = launch(new Intent(app(), NetRoadSetActivity.class));
		idle(300);
		screen.findViewById(R.id.self_road_layout).performClick();
		ListView apps = screen.findViewById(R.id.self_road_list);
		assertTrue(apps.isEnabled());
		assertEquals(3, apps.getAdapter().getCount());

		// The second app is chosen; a click on it asks for a line with request code 101.
		String chosen = ((SelfRoadAppBean) apps.getAdapter().getItem(1)).packageName;
		apps.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult request = Shadows.shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(101, request.requestCode);
		pick(screen, request, "Japan");

		// The choice is saved by package in AppPrefs, sent as JSON in the route-apps setting, and
		// finally shows in ConfigManager's route map with the value 1.
		assertEquals("Japan", AppPrefs.getInstance().getAppRoadName(chosen));
		assertEquals("{\"key_route_apps\":[{\"key_pkg_name\":\"" + chosen + "\",\"key_road_name\":\"Japan\"}]}",
				RemoteVpnSettings.getRouteApps());
		MainActivityNEWVpnTest.until(() -> ConfigManager.getInstance().getAppRouteMap().containsKey(chosen));
		assertEquals(Integer.valueOf(1), ConfigManager.getInstance().getAppRouteMap().get(chosen));

		// Saving with the title button finishes the screen and turns automatic routing off.
		screen.findViewById(R.id.title_right_text).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(RemoteVpnSettings.isAutoRoute());
		// opened again: the app on a chosen line comes before those on the automatic one
		Activity again = launch(new Intent(app(), NetRoadSetActivity.class));
		idle(300);
		assertEquals(chosen, ((SelfRoadAppBean) ((ListView) again.findViewById(R.id.self_road_list)).getAdapter().getItem(0)).packageName);
	}

	@Test
	public void appsAreBlockedAndFreedAndTheServiceToldSo() throws Exception {
		MainActivityNEWVpnTest.mainScreen();
		NetControlActivity.controlApps.clear(); // as a new process has it
		installApps(3);
		Activity screen = launch(new Intent(app(), NetControlActivity.class));
		AdapterView<?> all = screen.findViewById(R.id.all_apps_gridview);
		MainActivityNEWVpnTest.until(() -> all.getAdapter() != null);
		assertEquals(3, all.getAdapter().getCount());

		// Each click on position 0 moves the first app to the blocked grid, so two clicks block
		// app00 and then app01.
		all.performItemClick(null, 0, 0);
		all.performItemClick(null, 0, 0);
		idle(300);
		AdapterView<?> blocked = screen.findViewById(R.id.control_gridview);
		assertEquals(2, blocked.getAdapter().getCount());
		assertEquals(1, all.getAdapter().getCount());
		// The service learns of the blocks later than the grids change, so this waits before
		// checking each package.
		MainActivityNEWVpnTest.until(() -> !ConfigManager.getInstance().isAllowToVisitNet("org.example.app01"));
		assertFalse(ConfigManager.getInstance().isAllowToVisitNet("org.example.app00"));
		assertFalse(ConfigManager.getInstance().isAllowToVisitNet("org.example.app01"));

		// The button makes the blocked grid respond to clicks; a click there frees the app again.
		screen.findViewById(R.id.block_apps_btn).performClick();
		blocked.performItemClick(null, 0, 0); // app01, the last added
		assertEquals(1, blocked.getAdapter().getCount());
		assertEquals(2, all.getAdapter().getCount());
		assertTrue(ConfigManager.getInstance().isAllowToVisitNet("org.example.app01"));
		assertFalse(ConfigManager.getInstance().isAllowToVisitNet("org.example.app00"));
		// Net control stays on while one app is still blocked.
		assertTrue(AppPrefs.getInstance().isNetControl());
	}

	@Test
	public void theScreensTakeAnAppListNotYetLoaded() throws Exception {
		SFlyApplication application = SFlyApplication.getInstance();
		MainActivityNEWVpnTest.until(() -> application.getNetControlAppList() != null);

		// routing: the application has no route app list yet; the chosen mode is still saved
		application.setRoadAppList(null);
		Activity routing = launch(new Intent(app(), NetRoadSetActivity.class));
		routing.findViewById(R.id.auto_road_layout).performClick();
		routing.findViewById(R.id.title_right_text).performClick();
		assertTrue(routing.isFinishing());
		assertTrue(RemoteVpnSettings.isAutoRoute());

		// net control: left and opened again before its app list has loaded; the list comes after
		ActivityController<NetControlActivity> control = Robolectric.buildActivity(NetControlActivity.class).create().start().resume();
		control.pause().stop().restart().start().resume();
		AdapterView<?> all = control.get().findViewById(R.id.all_apps_gridview);
		MainActivityNEWVpnTest.until(() -> all.getAdapter() != null);
		assertTrue(all.getAdapter() != null);
	}

	@Test
	public void withoutVipTheVipModesAreRefused() throws Exception {
		Activity main = MainActivityNEWVpnTest.mainScreen();
		server.endTrials();
		idle(10 * 60 * 1000); // the main screen asks for the user's status every 10 minutes
		MainActivityNEWVpnTest.until(() -> !LoginState.getInstance().isVip());
		assertFalse(LoginState.getInstance().isVip());
		// 21 apps, one more than the twenty that can be blocked without VIP.
		installApps(21);
		NetControlActivity.controlApps.clear(); // as a new process has it

		// per-app routing
		Activity routing = launch(new Intent(app(), NetRoadSetActivity.class));
		// Choosing per-app routing shows the go-VIP dialog with dialog_commons_3 and leaves the
		// list disabled.
		routing.findViewById(R.id.self_road_layout).performClick();
		assertGoVip(app().getString(R.string.dialog_commons_3), routing);
		assertFalse(((ListView) routing.findViewById(R.id.self_road_list)).isEnabled());

		// net control: twenty apps, not more
		Activity control = launch(new Intent(app(), NetControlActivity.class));
		AdapterView<?> all = control.findViewById(R.id.all_apps_gridview);
		MainActivityNEWVpnTest.until(() -> all.getAdapter() != null);
		// The dialog before the clicks is kept; twenty blocks open no new dialog, and the 21st
		// brings up dialog_commons_4.
		Dialog before = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 20; i++) {
			all.performItemClick(null, 0, 0);
		}
		idle(300);
		assertEquals(before, ShadowDialog.getLatestDialog());
		all.performItemClick(null, 0, 0);
		assertGoVip(app().getString(R.string.dialog_commons_4), control);
		assertEquals(20, ((AdapterView<?>) control.findViewById(R.id.control_gridview)).getAdapter().getCount());
		assertEquals(1, all.getAdapter().getCount());

		// PC sharing
		Activity pc = launch(new Intent(app(), PCSpeedActivity.class));
		// The PC start is refused with the go-VIP dialog, whose text is not checked, and the
		// PC-sharing flag stays off.
		pc.findViewById(R.id.start_pc_accelerate_btn).performClick();
		assertGoVip(null, pc);
		assertFalse(AppPrefs.getInstance().isUIPcSpeed());

		// ad blocking needs a login or life left
		Activity ads = launch(new Intent(app(), AdBlockActivity.class));
		GridView supported = ads.findViewById(R.id.gv_ad_block);
		MainActivityNEWVpnTest.until(() -> supported.getAdapter() != null);
		assertEquals(9, supported.getAdapter().getCount()); // no video app here: the apps it can block
		// The screen shows "100%" and the only_ad_block_apps text. Neither tapping ll_ad_block nor
		// the normal button turns ads blocking on; the latter opens a login dialog whose button
		// leads to LoginActivity.
		assertEquals("100%", ((TextView) ads.findViewById(R.id.tv_progress)).getText().toString());
		assertEquals(ads.getString(R.string.only_ad_block_apps), ((TextView) ads.findViewById(R.id.tv_ad_block)).getText().toString());
		ads.findViewById(R.id.ll_ad_block).performClick();
		assertFalse(RemoteVpnSettings.isAdOpen());
		ads.findViewById(R.id.adblock_bg_adblock_normal).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		login.findViewById(R.id.login_regist).performClick();
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(ads).getNextStartedActivity().getComponent().getClassName());
		assertFalse(RemoteVpnSettings.isAdOpen());
	}

	/** The go-VIP dialog is up (with the text, when given), and its button opens the purchase. */
	private static void assertGoVip(String text, Activity screen) {
		// The latest dialog must be showing; its text is compared only when one is given. Its
		// goVip button opens BuyVipActivity and closes the dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		if (text != null) {
			assertEquals(text, ((TextView) dialog.findViewById(R.id.dialog_commons_1)).getText().toString());
		}
		dialog.findViewById(R.id.goVip).performClick();
		assertEquals(BuyVipActivity.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertFalse(dialog.isShowing());
	}
}
