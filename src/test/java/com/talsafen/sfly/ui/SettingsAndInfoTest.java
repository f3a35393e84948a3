/*
 * Robolectric tests that open the settings, feedback, about, speed chart, region picker and guide
 * screens, click their views, and check what each click leaves behind: preference values, started
 * intents or services, toasts, dialogs, and requests recorded by the shared local server. Before
 * an action, a test notes how many requests of a kind are already recorded, so it reads only the
 * entry that the action adds. Replies that arrive in the background are waited for with
 * MainActivityNEWVpnTest.until rather than fixed sleeps.
 */
package com.talsafen.sfly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarData;
import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.analysys.BootService;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.utils.ApiConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Settings, feedback, about, the speed chart, the region pickers and the guide screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndInfoTest extends AppTestBase {

	/**
	 * Reads a view's current text as a String. The cast assumes the id names a TextView, so any
	 * other view type throws ClassCastException.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Runs after each test, including failed ones, so this no-argument refuse call always follows
	 * the path-specific refuse("/feedback/") made by one of the tests below.
	 */
	@After
	public void serveAll() {
		server.refuse();
	}

	@Test
	public void settingsSwitchesAndLinksAndTheLogUpload() throws Exception {
		// The number of log uploads already recorded. The upload made by this test is the entry at
		// that index, so uploads from earlier tests are not mistaken for it.
		int logs = server.received("log").size();
		Activity screen = launch(new Intent(app(), SettingsActivity.class));

		// The toggle is checked against its starting value rather than a fixed one, so the test
		// holds whichever default the preferences start with.
		boolean fast = AppPrefs.getInstance().isHighSpeedDownload();
		screen.findViewById(R.id.select_download).performClick();
		assertEquals(!fast, AppPrefs.getInstance().isHighSpeedDownload());

		// Clearing the recorded service starts first means getNextStartedService below returns the
		// start caused by re-enabling notifications, not one made while the screen launched.
		Shadows.shadowOf(app()).clearStartedServices();
		screen.findViewById(R.id.is_open_notification).performClick();
		// Turning notifications off also disables the notification-type choice, which the next
		// assertion checks.
		assertFalse(AppPrefs.getInstance().isNotificiation());
		assertFalse(screen.findViewById(R.id.check_vpn_type1).isEnabled());
		screen.findViewById(R.id.is_open_notification).performClick();
		assertTrue(AppPrefs.getInstance().isNotificiation());
		assertEquals(BootService.class.getName(), Shadows.shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// With notifications back on, the first type option can be clicked again, and it stores
		// type 1.
		screen.findViewById(R.id.check_vpn_type1).performClick();
		assertEquals(1, AppPrefs.getInstance().getNotificationType());

		// Each link only records an activity start. The website row opens the stored web URL,
		// email uses a SENDTO intent, and the version check opens the store page for this package
		// name.
		screen.findViewById(R.id.website).performClick();
		assertEquals(AppPrefs.getInstance().getWebUrl(), Shadows.shadowOf(screen).getNextStartedActivity().getDataString());
		screen.findViewById(R.id.email).performClick();
		assertEquals(Intent.ACTION_SENDTO, Shadows.shadowOf(screen).getNextStartedActivity().getAction());
		screen.findViewById(R.id.check_version).performClick();
		assertEquals("market://details?id=" + app().getPackageName(), Shadows.shadowOf(screen).getNextStartedActivity().getDataString());

		screen.findViewById(R.id.send_log).performClick();
		// The log upload finishes after the click returns, so the test polls until the list grows
		// past the saved count. It then requires a positive byte count and uses the whole map as
		// the failure message.
		MainActivityNEWVpnTest.until(() -> server.received("log").size() > logs);
		Map<String, String> upload = server.received("log").get(logs);
		assertTrue(upload.toString(), Integer.parseInt(upload.get("bytes")) > 0);
	}

	@Test
	public void feedbackIsRefusedUntilBothFieldsAreFilledThenStored() throws Exception {
		// The feedback entries already recorded; the one this test sends is read at this index
		// afterwards.
		int stored = server.received("feedback").size();
		Activity screen = launch(new Intent(app(), FeedbackActivity.class));
		View send = screen.findViewById(R.id.title_right_text);

		// With both fields empty, the first check fails and the toast asks for the feedback text.
		send.performClick();
		assertEquals(screen.getString(R.string.InputAdvice), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.user_feedback_info)).setText("lines are slow at night");
		// With text but no contact, the toast asks for contact details instead. The 300 ms of
		// idling then shows that nothing reached the server.
		send.performClick();
		assertEquals(screen.getString(R.string.inputContact), ShadowToast.getTextOfLatestToast());
		idle(300);
		assertEquals(stored, server.received("feedback").size());

		((EditText) screen.findViewById(R.id.user_feedback_contact)).setText("me@example.org");
		// Once both fields are filled, the screen closes itself after a successful upload, so
		// isFinishing marks the end of the request.
		send.performClick();
		MainActivityNEWVpnTest.until(screen::isFinishing);
		assertEquals(screen.getString(R.string.FeedbackSuccess), ShadowToast.getTextOfLatestToast());
		Map<String, String> feedback = server.received("feedback").get(stored);
		assertEquals("me@example.org", feedback.get("contact"));
		// The sent content only has to end with the typed text in square brackets; anything the
		// app puts before it is left unchecked.
		assertTrue(feedback.get("content"), feedback.get("content").endsWith("[lines are slow at night]"));
		assertEquals(LoginState.getInstance().getUUID(), feedback.get("uuid"));
	}

	@Test
	public void feedbackTheServerCannotTakeClosesTheWaitAndSaysSo() throws Exception {
		// Only feedback requests are refused, so the screen itself still launches and loads
		// normally.
		server.refuse("/feedback/");
		Activity screen = launch(new Intent(app(), FeedbackActivity.class));
		((EditText) screen.findViewById(R.id.user_feedback_info)).setText("lines are slow at night");
		((EditText) screen.findViewById(R.id.user_feedback_contact)).setText("me@example.org");
		screen.findViewById(R.id.title_right_text).performClick();
		// The wait dialog is captured right after the click and must already be showing while the
		// request is pending.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());

		// When the failure arrives, the wait dialog closes, a network-error toast is shown, and
		// the screen stays open rather than finishing.
		MainActivityNEWVpnTest.until(() -> !wait.isShowing());
		assertFalse(wait.isShowing());
		assertEquals(screen.getString(R.string.api_error_network), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aboutChecksForAnUpdateAndOpensTheIntroduction() throws Exception {
		Activity screen = launch(new Intent(app(), AboutActivity.class));
		// The description is formatted with "1.0", the version name the screen shows under test.
		assertEquals(screen.getString(R.string.sfly_desc, "1.0"), text(screen, R.id.sfly_desc));

		screen.findViewById(R.id.about_update_check_layout).performClick();
		// The update check answers asynchronously. No toast exists before it in this test, so
		// polling for any toast and then requiring newVersion checks the reply's message.
		MainActivityNEWVpnTest.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(screen.getString(R.string.newVersion), ShadowToast.getTextOfLatestToast());

		// The introduction row opens WebLoadActivity with the product page URL passed in the
		// key_web_load_url extra.
		screen.findViewById(R.id.about_product_indroduce_layout).performClick();
		Intent intro = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(WebLoadActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals(ApiConstants.PRODUCT_INTRODUCE_URL, intro.getStringExtra("key_web_load_url"));

		// The rate-in-store row is checked only through its toast here; no activity start is
		// asserted.
		screen.findViewById(R.id.about_product_praise_layout).performClick();
		assertEquals(screen.getString(R.string.gradetomarket), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSpeedChartShowsTheServersFigures() throws Exception {
		Activity screen = launch(new Intent(app(), BarActivity.class));
		// The five figures come from the server, so the test waits until the first field has text
		// before reading all of them.
		MainActivityNEWVpnTest.until(() -> text(screen, R.id.tv_pre_speed).length() > 0);
		assertEquals(Arrays.asList("100k/s", "180k/s", "2%", "320k/s", "3%"),
				Arrays.asList(text(screen, R.id.tv_pre_speed), text(screen, R.id.tv_aft_org_speed),
						text(screen, R.id.tv_aft_org_proporty), text(screen, R.id.tv_aft_vip_speed),
						text(screen, R.id.tv_aft_vip_proporty)));
		// The chart's data is reached through its field named data by reflection, since the test
		// reads it straight off the chart view.
		BarData data = ReflectionHelpers.getField(screen.findViewById(R.id.spread_bar_chart), "data");
		assertNotNull(data);
		// Five bars on the x axis; the y maximum of 350 is larger than every speed shown in the
		// text fields above.
		assertEquals(5, data.getXVals().size());
		assertEquals(350f, data.getYMax(), 0.01f); // the US VIP speed, the largest
	}

	@Test
	public void theRegionPickersStoreTheRegion() throws Exception {
		Activity change = launch(new Intent(app(), SelectRegionMainActivity.class));
		// Picking a region on the change screen stores it, marks the region as chosen, and closes
		// the screen in the same click.
		change.findViewById(R.id.select_me).performClick();
		assertEquals("middle-east", LoginState.getInstance().getRegion());
		assertTrue(AppPrefs.getInstance().getRegionSelect());
		assertTrue(change.isFinishing());

		// The first-run picker works in two steps. A popup lists the regions, and picking one only
		// closes the popup and updates the label until the choice is confirmed.
		Activity first = launch(new Intent(app(), SelectRegionActivity.class));
		first.findViewById(R.id.select_region).performClick();
		PopupWindow popup = Shadows.shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.select_china).performClick();
		assertFalse(popup.isShowing());
		assertEquals(first.getString(R.string.china_region), text(first, R.id.my_region));
		// Confirming opens a dialog. Its goVip button stores the cn region, starts the main screen
		// and finishes the picker.
		first.findViewById(R.id.sure).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.goVip).performClick();
		assertEquals("cn", LoginState.getInstance().getRegion());
		assertEquals(MainActivityNEW.class.getName(), Shadows.shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	@Test
	public void theGuideScreensShowTheirGuides() throws Exception {
		Activity protect = launch(new Intent(app(), MyProtectActivity.class));
		// The protect guide takes its title from the fourth entry of the profile array. It shows
		// open_self and hides the two other sections checked here.
		assertEquals(app().getResources().getStringArray(R.array.user_Profile_Arr1)[3], text(protect, R.id.activity_title_text));
		assertEquals(View.VISIBLE, protect.findViewById(R.id.open_self).getVisibility());
		assertEquals(View.GONE, protect.findViewById(R.id.miui_shenyin).getVisibility());
		assertEquals(View.GONE, protect.findViewById(R.id.huawei_protect).getVisibility());

		Activity miui = launch(new Intent(app(), MiUISettingActivity.class));
		// The settings guide must show its heading among at least three texts returned by
		// visibleTexts.
		List<String> texts = visibleTexts(miui);
		assertTrue(texts.toString(), texts.contains(miui.getString(R.string.miui_settigns)));
		assertTrue(texts.toString(), texts.size() >= 3);
	}
}
