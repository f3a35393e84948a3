/*
 * Checks the app's background work under Robolectric. One case runs a trial connection so
 * BootService is up, then lets its repeating alarm fire as the looper clock moves and watches the
 * VPN state broadcasts, to see the job refresh the host list and restart the VPN only while the
 * server's DNS config version is newer than the stored one. Other cases call the job's config
 * callback directly, send a connectivity broadcast and read the fetched region, and query the
 * package manager for the accessibility service's declaration. vpnStates only records broadcasts
 * sent after it is registered, so it must come before the idle it observes.
 */
package com.talsafen.sfly.analysys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.accessibility.AccessibilityEvent;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.ui.MainActivityNEWVpnTest;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.vpn.LocalVpnService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** BootService's repeating job (JobAlarmReceiver), its region re-check on network changes, and TaskBackService's declaration. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest extends AppTestBase {

	@Test
	public void bootServiceSchedulesTheJobThatRefreshesTheServersDataAndRestartsTheVpnForANewerDnsConfig() throws Exception {
		MainActivityNEWVpnTest.startTrial();
		ShadowAlarmManager.setAutoSchedule(true); // alarms go off as the clock passes them
		MainActivityNEWVpnTest.connect(); // the splash screen starts BootService

		// service() hands back the controller that runStartedServices made when the app started
		// BootService, so this reads that running instance; a null notification would mean it
		// never went to the foreground.
		assertNotNull(Shadows.shadowOf((BootService) service(new Intent(app(), BootService.class)).get())
				.getLastForegroundNotification());
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// peekNextScheduledAlarm leaves the alarm queued, so it still fires in the idle below; the
		// saved intent of its PendingIntent names the receiver and action that the job arrives on.
		ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
		Intent job = Shadows.shadowOf(alarm.operation).getSavedIntent();
		assertEquals(JobAlarmReceiver.class.getName(), job.getComponent().getClassName());
		assertEquals("com.talsafen.sfly.job.action", job.getAction());

		// the device holds an old host list and an older DNS config than the server's
		AppPrefs.getInstance().setHostIps(server.baseUrl());
		// Version 0 sits below the server's version, which the test later expects to be stored as
		// 1, so the job takes the server's config as newer.
		AppPrefs.getInstance().setDNSConfigVersion(0);
		// Registered before the idle so that both the stop and the reconnect broadcasts of the
		// restart are recorded, in order.
		List<LocalVpnService.VpnState> states = vpnStates();
		// One full interval, 1,800,000 ms, moves the looper clock past the alarm's trigger time;
		// idle sleeps min(900000, 500) = 500 ms of real time first so the server's replies can
		// arrive.
		idle(AlarmManager.INTERVAL_HALF_HOUR);
		MainActivityNEWVpnTest.until(() -> states.contains(LocalVpnService.VpnState.DISCONNECTED));
		// stopping the VPN kills the service's process: the restart comes to a new service
		services.remove(LocalVpnService.class.getName());
		MainActivityNEWVpnTest.until(() -> states.contains(LocalVpnService.VpnState.CONNECTED));

		// The refreshed list holds the stored URL followed by a localhost URL on the server's
		// port, and the saved DNS config version has gone from 0 to 1.
		assertEquals(Arrays.asList(server.baseUrl(), "http://localhost:" + server.port()),
				AppPrefs.getInstance().getHostIps());
		assertEquals(1, AppPrefs.getInstance().getDNSConfigVersion());
		// Only the first and last recorded states are checked, a stop then a reconnect; what lies
		// between may differ from run to run.
		assertEquals(LocalVpnService.VpnState.DISCONNECTED, states.get(0));
		assertEquals(LocalVpnService.VpnState.CONNECTED, states.get(states.size() - 1));
		assertTrue(CommonUtils.isVpnRealConnected());

		// no newer config at the next run: the VPN is left alone
		states.clear();
		// The alarm fires a second time here, and the extra 5000 ms idle gives any restart time to
		// broadcast, so an empty list shows the job leaves the VPN alone once the versions match.
		idle(AlarmManager.INTERVAL_HALF_HOUR);
		idle(5000);
		assertEquals(Collections.emptyList(), states);
		assertTrue(CommonUtils.isVpnRealConnected());
	}

	@Test
	public void aLocationReplyWithoutADnsConfigIsPassedOver() throws Exception {
		AppPrefs.getInstance().setDNSConfigVersion(0);
		// A reply with a location and version but no DNS config block must leave the stored
		// version at 0, so the version is not saved from such a reply.
		new JobAlarmReceiver().configCallback.onResponse(new JSONObject("{\"location\":\"x\",\"version\":1}"));
		assertEquals(0, AppPrefs.getInstance().getDNSConfigVersion());
	}

	@Test
	public void aNetworkChangeFetchesTheRegion() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The intent carries the manager's current network info as its extra, as the system's
		// CONNECTIVITY_ACTION does.
		Intent changed = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connectivity.getActiveNetworkInfo());

		// Seeding "jp" lets the wait end as soon as the region changes; the assertion then pins
		// the value fetched from the local server to "other".
		LoginState.getInstance().setRegion("jp");
		app().sendBroadcast(changed);
		MainActivityNEWVpnTest.until(() -> !"jp".equals(LoginState.getInstance().getRegion()));
		assertEquals("other", LoginState.getInstance().getRegion());
	}

	@Test
	public void taskBackServiceIsDeclaredAsAnAccessibilityServiceForWindowChanges() throws Exception {
		// GET_META_DATA makes the result carry the service's accessibility meta-data, which
		// AccessibilityServiceInfo reads for the event types; exactly one service in the app's
		// package may answer the action.
		List<ResolveInfo> found = app().getPackageManager().queryIntentServices(
				new Intent("android.accessibilityservice.AccessibilityService").setPackage(app().getPackageName()),
				PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(TaskBackService.class.getName(), found.get(0).serviceInfo.name);
		assertEquals("android.permission.BIND_ACCESSIBILITY_SERVICE", found.get(0).serviceInfo.permission);
		AccessibilityServiceInfo info = new AccessibilityServiceInfo(found.get(0), app());
		// Equality with the single window-state-change flag means no other event type bits are
		// declared.
		assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, info.eventTypes);
	}

	/** The VPN states the service broadcasts from now on. */
	private static List<LocalVpnService.VpnState> vpnStates() {
		// Synchronized because the receiver fills the list while the test's waits and assertions
		// read it.
		final List<LocalVpnService.VpnState> states = Collections.synchronizedList(new ArrayList<LocalVpnService.VpnState>());
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The state travels as a Serializable extra under "vpn_state"; the filter from
				// createVpnStateChangeFilter limits this receiver to the service's state
				// broadcasts.
				states.add((LocalVpnService.VpnState) intent.getSerializableExtra("vpn_state"));
			}
		}, LocalVpnService.createVpnStateChangeFilter());
		return states;
	}
}
