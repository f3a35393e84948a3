/*
 * Robolectric tests that start MainActivity against the local test server from AppTestBase and
 * check where its drawer, grid, speed button and pop-ups lead. Most tests first have the server
 * grant a trial, then call open, then drain the starts recorded so far, so that next reads only
 * the start caused by the following click. Server replies arrive asynchronously, so the tests wait
 * with idle or with MainActivityNEWVpnTest.until, which polls at most 50 times, 200 ms apart. The
 * app's prefs and the LoginState singleton outlive a single test, so a test that depends on their
 * state sets it first.
 */
package com.talsafen.sfly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.AuthJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.data.bean.AppConfigBean;
import com.talsafen.sfly.data.bean.MainAdBean;
import com.talsafen.sfly.dialog.MoreFuncPopup;
import com.talsafen.sfly.dialog.NetworkErrorDialog;
import com.talsafen.sfly.dialog.NoNetworkDialog;
import com.talsafen.sfly.dialog.NoticeDialog;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.CommonUtils;

import com.android.volley.VolleyError;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/** The first main screen, opened by name: its drawer and, in MainFragment, the speed button and the grid. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	/**
	 * Permissions are granted before the launch, and the looper then runs for 1.5 s, so the caller
	 * gets a screen whose start-up work posted within that time has already run.
	 */
	private static Activity open() throws Exception {
		grantPermissions();
		Activity main = launch(new Intent(app(), MainActivity.class));
		idle(1500);
		return main;
	}

	/** Forgets the activities started so far (the host keeps one list for all activities). */
	private static void drain(Activity activity) {
		// The loop ends only when both queues come back empty in the same pass; while plain starts
		// remain, the short-circuit leaves the for-result queue unpolled until a later pass.
		while (Shadows.shadowOf(activity).getNextStartedActivity() != null
				|| Shadows.shadowOf(activity).getNextStartedActivityForResult() != null) {
			// earlier starts
		}
	}

	/** MoreFuncPopup as MainFragment makes it (its cell opens it only where CommonUtils.isNeedUnlock()). */
	private static View showMoreFunctions(Activity main) {
		// Anchoring on the content frame matches MainFragment's own call; the latest popup's
		// content view is returned so callers can look up its rows by id.
		new MoreFuncPopup(main, main.findViewById(R.id.main_content_frame_parent)).showDialog();
		assertTrue(Shadows.shadowOf(app()).getLatestPopupWindow().isShowing());
		return Shadows.shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/**
	 * The view must be a TextView; any other view type fails the cast.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Explicit intents give their class name, implicit ones their action, and an empty queue gives
	 * null; for example, the drawer row that starts nothing compares equal to a null entry in the
	 * expected list.
	 */
	private static String next(Activity activity) {
		Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
		return started == null ? null : started.getComponent() == null ? started.getAction() : started.getComponent().getClassName();
	}

	@Test
	public void theDrawerOpensAndItsRowsOpenTheirScreensWithTheServersData() throws Exception {
		// The server grants the trial first, so the UUID life read below is positive and the
		// trial-days row can be checked.
		MainActivityNEWVpnTest.startTrial();
		AppPrefs.getInstance().setNoticeId(""); // no notice seen yet (the JVM's earlier tests share the app's prefs)
		Activity main = open();
		drain(main);
		// The notice arrives only after the server replies, so the test waits up to about 10 s for
		// it to become the latest dialog.
		MainActivityNEWVpnTest.until(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof NoticeDialog);
		assertEquals("Welcome", ((TextView) notice.findViewById(R.id.title_message)).getText().toString());
		notice.dismiss();
		assertEquals(View.VISIBLE, main.findViewById(R.id.share_lin).getVisibility());
		assertFalse(text(main, R.id.share_id).isEmpty());
		assertTrue(LoginState.getInstance().getUUIDLife() > 0);
		// The expected text formats vip_try_days with the day count from the same UUID life, so
		// the check holds for any trial length.
		assertEquals(main.getString(R.string.vip_try_days, CommonUtils.getDayMountByMills(LoginState.getInstance().getUUIDLife(), main)),
				text(main, R.id.try_days_tx));

		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer_layout);
		View left = main.findViewById(R.id.main_left_drawer_layout);
		main.findViewById(R.id.menu_btn).performClick();
		// This allows at most 40 frames of 50 ms, about 2 s, before the assertion below fails.
		for (int frame = 0; frame < 40 && !drawer.isDrawerOpen(left); frame++) {
			drawer.computeScroll(); // the host draws no frames: each frame's scroll step moves the drawer on
			idle(50);
		}
		assertTrue(drawer.isDrawerOpen(left));

		ListView rows = (ListView) main.findViewById(R.id.user_profile_list);
		String[] titles = main.getResources().getStringArray(R.array.user_Profile_Arr1);
		assertEquals(5, rows.getCount()); // the MIUI/Huawei row only on those phones
		// The entries match the rows by position; the null at position 3 means that row records no
		// activity start.
		String[] screens = {BuyVipActivity.class.getName(), SelectRegionMainActivity.class.getName(),
				CheckVPNActivity.class.getName(), null, SettingsActivity.class.getName()};
		for (int pos = 0; pos < rows.getCount(); pos++) {
			// Each row view is built fresh from the adapter, and the position is passed as both
			// the position and the id.
			rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
			idle(500);
			// The rows skip the array's fourth title: positions 0–2 read entries 0–2, while
			// positions 3 and 4 read entries 4 and 5 (for example, pos 3 reads titles[4]).
			assertEquals(titles[pos < 3 ? pos : pos + 1], ((com.talsafen.sfly.data.bean.UserProfileBean) rows.getAdapter().getItem(pos)).getName());
			assertEquals(screens[pos], next(main));
		}
		// Once every row has been clicked, a dialog that holds a goVip view is still showing.
		Dialog box = ShadowDialog.getLatestDialog();
		assertTrue(box.isShowing());
		assertTrue(box.findViewById(R.id.goVip) != null);
	}

	@Test
	public void theLoginRowLogsAGuestInThenOpensThePersonalInfo() throws Exception {
		MainActivityNEWVpnTest.startTrial();
		Activity main = open();
		drain(main);
		// A one-element array lets the anonymous callback set a flag that the lambda below can
		// read; if registration fails the flag stays false and the wait ends after its 50 polls.
		boolean[] registered = {false};
		UserApi.registEmail("drawer@example.com", "secret123", LoginState.getInstance().getUUID(),
				new AuthJsonListener(new ResultCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject reply, int statusCode) {
						registered[0] = true;
					}

					@Override
					public void onFail(VolleyError error, String message, int statusCode) {
					}
				}));
		MainActivityNEWVpnTest.until(() -> registered[0]);

		main.findViewById(R.id.user_profile_login_rl).performClick();
		ShadowActivity.IntentForResult login = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// While logged out, the login row asks for request 103; once logged in, the same row asks
		// for 102 and opens the personal info screen.
		assertEquals(103, login.requestCode);
		// Robolectric only records the start, so the login screen is launched here from the
		// recorded intent.
		Activity logIn = launch(login.intent);
		((EditText) logIn.findViewById(R.id.login_user_name)).setText("drawer@example.com");
		((EditText) logIn.findViewById(R.id.login_user_pwd)).setText("secret123");
		logIn.findViewById(R.id.login_btn_login_activity).performClick();
		MainActivityNEWVpnTest.until(logIn::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(logIn).getResultCode());
		// The result is handed to the main screen by hand, and the main screen then shows the
		// nickname on the login row.
		Shadows.shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
		idle(1000);
		assertTrue(LoginState.getInstance().isLoginStatus());
		assertEquals(LoginState.getInstance().getNickName(), text(main, R.id.user_profile_login_tx));

		// not unlocked yet: the unlock row opens the unlock screen
		showMoreFunctions(main).findViewById(R.id.more_func_dialog_unlock_layout).performClick();
		assertEquals(UnlockInternationlActivity.class.getName(), next(main));

		// Earlier starts are cleared so that the next for-result start read is the one from this
		// click.
		drain(main);
		main.findViewById(R.id.user_profile_login_rl).performClick();
		ShadowActivity.IntentForResult info = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PersonInfoActivity.class.getName(), info.intent.getComponent().getClassName());
		assertEquals(102, info.requestCode);
	}

	/**
	 * The ad, the grid cells, the more-functions popup and the line picker are checked in turn on
	 * one trial user who has not logged in.
	 */
	@Test
	public void theGridCellsOpenTheirScreensAndTheLineIsChosen() throws Exception {
		MainActivityNEWVpnTest.startTrial();
		Activity main = open();
		drain(main);
		// the server's floating ad shows, and a tap on it opens the ad
		View ad = main.findViewById(R.id.dragFloatActionButton);
		MainActivityNEWVpnTest.until(() -> ad.getVisibility() == View.VISIBLE);
		View image = main.findViewById(R.id.image_ad);
		// A down and up pair at (5, 5) on the image stands for a tap on the ad.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// a tap on the floating button itself reaches its click listener
		boolean[] clicked = {false};
		ad.setOnClickListener(v -> clicked[0] = true);
		// The touches go straight to the button's onTouchEvent, which must turn a short down-up
		// into a call to the click listener set just above.
		ad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(100);
		assertTrue(clicked[0]);
		// After the drain, the first recorded start is the ad screen; its bean's redirect URL is
		// built from the test server's base URL.
		Intent advert = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ImageADActivity.class.getName(), advert.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/gk/web/v1.0/product/", ((MainAdBean) advert.getSerializableExtra("key_ad_bean")).url_redirect);

		// The two arrays match by index, and next consumes one recorded start per cell, so each
		// click must record exactly one start for the later pairs to line up.
		int[] cells = {R.id.pc_accelerate, R.id.ad_block, R.id.vip_priority, R.id.net_control, R.id.share_btn,
				R.id.user_status, R.id.sin_lin};
		String[] screens = {PCSpeedActivity.class.getName(), AdBlockActivity.class.getName(),
				VipPriorityActivity.class.getName(), NetControlActivity.class.getName(),
				NoticesListActivity.class.getName(), BuyVipActivity.class.getName(), LoginActivity.class.getName()};
		for (int i = 0; i < cells.length; i++) {
			main.findViewById(cells[i]).performClick();
			assertEquals(screens[i], next(main));
		}
		main.findViewById(R.id.more_func).performClick();
		// Here the more-functions cell shows only its tip toast, so the popup is built directly by
		// showMoreFunctions.
		assertEquals(main.getString(R.string.more_func_tips), ShadowToast.getTextOfLatestToast());
		View popup = showMoreFunctions(main);
		popup.findViewById(R.id.more_func_dialog_unlock_layout).performClick();
		// Because this user has not logged in, the unlock row asks for a login instead of opening
		// the unlock screen, as it does in the login test.
		assertEquals(main.getString(R.string.LoginFirst), ShadowToast.getTextOfLatestToast());
		popup.findViewById(R.id.pull_down_layout).performClick();
		// Clicking the pull-down area closes the popup.
		assertFalse(Shadows.shadowOf(app()).getLatestPopupWindow().isShowing());

		Activity vipPriority = launch(new Intent(app(), VipPriorityActivity.class));
		assertEquals(main.getString(R.string.vip_priority), text(vipPriority, R.id.activity_title_text));

		main.findViewById(R.id.up_line).performClick();
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AppRoadSetActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The picker receives the current line name as key_app_road.
		assertEquals(text(main, R.id.line_name), pick.intent.getStringExtra("key_app_road"));
		Activity roads = launch(pick.intent);
		ListView lines = (ListView) roads.findViewById(R.id.app_road_list);
		lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
		// Choosing row 0 finishes the picker, and its result code and intent are forwarded to the
		// main screen below.
		assertTrue(roads.isFinishing());
		ShadowActivity shadowRoads = Shadows.shadowOf(roads);
		Shadows.shadowOf(main).receiveResult(pick.intent, shadowRoads.getResultCode(), shadowRoads.getResultIntent());
		String chosen = shadowRoads.getResultIntent().getStringExtra("key_app_road");
		// The chosen line is not the placeholder text, and the main screen now shows it.
		assertNotEquals(main.getString(R.string.netroad_set_road), chosen);
		assertEquals(chosen, text(main, R.id.line_name));
	}

	@Test
	public void theSpeedButtonConnectsWhenApprovedAndDisconnects() throws Exception {
		MainActivityNEWVpnTest.startTrial();
		Activity main = open();
		drain(main);
		// Approved before: SpeedButton asks no consent and restarts through onSpeedButtonReStart,
		// which hands MainFragment's onActivityResult the request 100 and RESULT_OK.
		ShadowVpnService.setPrepareResult(null);
		main.findViewById(R.id.start_speed_btn).performClick();
		MainActivityNEWVpnTest.until(CommonUtils::isVpnRealConnected);
		// Because prepare returns null, no consent screen is started.
		assertEquals(null, Shadows.shadowOf(main).getNextStartedActivityForResult());

		assertTrue(CommonUtils.isVpnRealConnected());
		assertEquals(View.VISIBLE, main.findViewById(R.id.stop_speed_btn).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.start_speed_btn).getVisibility());

		idle(3100);
		main.findViewById(R.id.stop_speed_btn).performClick();
		MainActivityNEWVpnTest.until(() -> !CommonUtils.isVpnRealConnected());

		assertFalse(CommonUtils.isVpnRealConnected());
		assertEquals(View.VISIBLE, main.findViewById(R.id.start_speed_btn).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.stop_speed_btn).getVisibility());
		// After more waiting, the VPN is checked again to confirm it has not reconnected.
		idle(3100);
		assertFalse(CommonUtils.isVpnRealConnected());
		// leaving the screen lets the service go
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		// Pausing the screen unbinds the same static connection that the screen bound.
		assertTrue(Shadows.shadowOf(app()).getUnboundServiceConnections().contains(MainActivity.vpnServiceConnection));
	}

	@Test
	public void aScreenLeftStopsItsWorkAndTheNextShowsItsOwnConfigDialog() throws Exception {
		grantPermissions();
		// The UP_CONFIG extra carries an empty AppConfigBean, and both screens in this test
		// receive it.
		Intent withConfig = new Intent(app(), MainActivity.class).putExtra("UP_CONFIG", new AppConfigBean());
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, withConfig).setup();
		// the grid's view is made again, as on a return from the back stack
		FragmentManager fragments = left.get().getSupportFragmentManager();
		Fragment grid = fragments.findFragmentById(R.id.main_content_frame_parent);
		// Detaching and then attaching the fragment recreates its view on the same activity.
		fragments.beginTransaction().detach(grid).commitNow();
		fragments.beginTransaction().attach(grid).commitNow();
		left.pause().stop().destroy(); // before the sign-in query (500 ms) and its reply
		// After destroy, the activity's handler holds no pending message with what 9.
		assertFalse(left.get().handler.hasMessages(9));
		// Two idles of 1 s run past the 500 ms query and its reply, so any late callback on the
		// destroyed screen would run here.
		idle(1000);
		idle(1000);

		MainActivity next = Robolectric.buildActivity(MainActivity.class, withConfig).setup().get();
		// The latest dialog's context wraps the second activity, not the destroyed one.
		assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}

	/**
	 * No trial is granted here, so the user's life comes from the server's default answer.
	 */
	@Test
	public void theSpeedButtonChecksTheNetworkThenTheUsersLife() throws Exception {
		Activity main = open();
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the first click shows NetworkErrorDialog; the network is
		// restored afterwards.
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		main.findViewById(R.id.start_speed_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkErrorDialog);
		ShadowDialog.getLatestDialog().dismiss();

		Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
		// After trials end, the next periodic status query makes the user non-VIP, and the wait
		// below confirms this before the click.
		server.endTrials();
		idle(10 * 60 * 1000); // the screen asks for the user's status every 10 minutes
		MainActivityNEWVpnTest.until(() -> !LoginState.getInstance().isVip());
		main.findViewById(R.id.start_speed_btn).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		// For a user who is not VIP, the dialog's reload button is labelled for login or
		// registration and opens LoginActivity.
		assertTrue(dialog instanceof NoNetworkDialog);
		assertEquals(main.getString(R.string.login_regist), ((TextView) dialog.findViewById(R.id.reload)).getText().toString());
		// The drain empties the queue so that next reads the login start from the reload click.
		drain(main);
		dialog.findViewById(R.id.reload).performClick();
		assertEquals(LoginActivity.class.getName(), next(main));
		// The VPN never came up during the whole test.
		assertFalse(CommonUtils.isVpnRealConnected());
	}
}
