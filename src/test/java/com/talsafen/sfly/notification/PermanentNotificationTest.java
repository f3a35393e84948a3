/*
 * Drives the permanent notification through the app's own flow. A trial start and the main screen
 * make BootService post it. shown() inflates its RemoteViews into a FrameLayout so the test can
 * click its buttons, and MainActivityNEWVpnTest.until waits for VPN state and visibility changes.
 * Lookups go through the shadow NotificationManager by tag and id. posted() waits because the app
 * posts from a worker thread. The steps rely on their order: consent refused, consent granted and
 * connect, stop, trials ended, then the settings changes.
 */
package com.talsafen.sfly.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.analysys.BootService;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.ui.MainActivityNEW;
import com.talsafen.sfly.ui.MainActivityNEWVpnTest;
import com.talsafen.sfly.ui.SettingsActivity;
import com.talsafen.sfly.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowVpnService;

/** The permanent notification: posted with the VPN state, its buttons toggle the VPN, settings pick its layout. */
@RunWith(RobolectricTestRunner.class)
public class PermanentNotificationTest extends AppTestBase {

	/**
	 * notification() looks the post up by this tag, with the tag's hashCode as its id, so the
	 * string is kept exactly as written.
	 */
	private static final String TAG = "PermanentNofition";

	@Test
	public void theNotificationShowsTheVpnStateTogglesItWhileTimeIsLeftAndFollowsTheSettings() throws Exception {
		MainActivityNEWVpnTest.startTrial();
		MainActivityNEWVpnTest.mainScreen(); // the splash screen starts BootService, which posts it

		// service returns the BootService controller. A non-null last foreground notification
		// shows the service went to the foreground.
		assertNotNull(Shadows.shadowOf((BootService) service(new Intent(app(), BootService.class)).get())
				.getLastForegroundNotification());
		View shown = shown();
		// Before any setting is changed, the posted layout is view_permanent_notification2.
		assertEquals(R.layout.view_permanent_notification2, posted().contentView.getLayoutId());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.open_vpn).getVisibility());
		assertEquals(View.GONE, shown.findViewById(R.id.stop_vpn).getVisibility());
		assertEquals(app().getString(R.string.open_vpn), text(shown, R.id.vpn_type));

		// without the user's VPN consent, the system's consent screen is opened
		Shadows.shadowOf(app()).clearNextStartedActivities();
		shown.findViewById(R.id.open_vpn).performClick();
		// The idle lets the click's delayed work run before the started activity is read.
		idle(1100);
		Intent consent = Shadows.shadowOf(app()).getNextStartedActivity();
		// While consent is missing, VpnService.prepare returns the consent intent. filterEquals
		// compares action, data, type, component and categories, not extras.
		assertTrue(String.valueOf(consent), VpnService.prepare(app()).filterEquals(consent));
		assertFalse(CommonUtils.isVpnRealConnected());

		// With a null prepare result, prepare() reports consent as already given, so the next
		// click starts the VPN directly.
		ShadowVpnService.setPrepareResult(null);
		shown().findViewById(R.id.open_vpn).performClick();
		MainActivityNEWVpnTest.until(CommonUtils::isVpnRealConnected);
		assertTrue(CommonUtils.isVpnRealConnected());
		MainActivityNEWVpnTest.until(() -> shown().findViewById(R.id.stop_vpn).getVisibility() == View.VISIBLE);
		// The notification was reposted, so the view is inflated again; the earlier one still
		// shows the old state.
		shown = shown();
		assertEquals(View.GONE, shown.findViewById(R.id.open_vpn).getVisibility());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.stop_vpn).getVisibility());

		idle(3100);
		shown.findViewById(R.id.stop_vpn).performClick();
		MainActivityNEWVpnTest.until(() -> !CommonUtils.isVpnRealConnected());
		assertFalse(CommonUtils.isVpnRealConnected());
		MainActivityNEWVpnTest.until(() -> shown().findViewById(R.id.open_vpn).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, shown().findViewById(R.id.stop_vpn).getVisibility());

		// no time left: the button opens the app (the main screen, which is running) instead
		server.endTrials();
		idle(10 * 60 * 1000); // the main screen asks for the user's status every 10 minutes
		// Waits until the status reply has brought the remaining life down to zero or below, so
		// the next click takes the no-time path.
		MainActivityNEWVpnTest.until(() -> LoginState.getInstance().getUUIDLife() <= 0);
		Shadows.shadowOf(app()).clearNextStartedActivities();

		// Each click goes to shown() again so it acts on the latest posted view.
		shown().findViewById(R.id.open_vpn).performClick();
		idle(1100);

		Intent opened = Shadows.shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivityNEW.class.getName(), opened.getComponent().getClassName());
		assertFalse(CommonUtils.isVpnRealConnected());

		// settings pick the layout and turn the notification off
		Activity settings = launch(new Intent(app(), SettingsActivity.class));

		// check_vpn_type1 selects view_permanent_notification, and check_vpn_type2 below selects
		// view_permanent_notification1.
		settings.findViewById(R.id.check_vpn_type1).performClick();
		MainActivityNEWVpnTest.until(() -> posted().contentView.getLayoutId() == R.layout.view_permanent_notification);
		assertEquals(R.layout.view_permanent_notification, posted().contentView.getLayoutId());
		settings.findViewById(R.id.check_vpn_type2).performClick();
		MainActivityNEWVpnTest.until(() -> posted().contentView.getLayoutId() == R.layout.view_permanent_notification1);
		assertEquals(R.layout.view_permanent_notification1, posted().contentView.getLayoutId());

		// This switch turns the notification off, after which it is cancelled.
		settings.findViewById(R.id.is_open_notification).performClick();
		idle(500);
		assertNull(notification());
		// reView is called explicitly to show that a repost request is ignored while the setting
		// is off.
		PermanentNotification.getInstance().reView();
		idle(500);
		assertNull(notification()); // not posted again while notifications are off
	}

	private static Notification notification() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when nothing is posted under this tag and id.
		return Shadows.shadowOf(manager).getNotification(TAG, TAG.hashCode());
	}

	/** The posted notification (posted from a worker thread: waits for it). */
	private static Notification posted() {
		try {
			// until can throw checked exceptions. Wrapping them in AssertionError lets posted() be
			// called inside lambdas that declare no exceptions.
			MainActivityNEWVpnTest.until(() -> notification() != null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Notification notification = notification();
		assertNotNull("no permanent notification", notification);
		return notification;
	}

	/** The notification's view as the status bar draws it. */
	private static View shown() {
		// apply inflates a new view each time from the notification posted at that moment, so
		// earlier views are never reused.
		return posted().contentView.apply(app(), new FrameLayout(app()));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
