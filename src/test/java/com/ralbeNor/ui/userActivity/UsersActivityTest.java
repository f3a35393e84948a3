/*
 * Robolectric tests of the user centre against the test base's server: helpers from the login and
 * main-screen tests register, sign in and wait, and each test taps views, then reads the intents
 * and dialogs the shadows record. The first test covers a failed share-code request; the second
 * follows one guest through sign-in, the share entry, the profile header, the menu rows and a
 * logout sent by the VPN service.
 */
package com.ralbeNor.ui.userActivity;

import static com.talsafen.sfly.ui.LoginActivityTest.api;
import static com.talsafen.sfly.ui.LoginActivityTest.logIn;
import static com.talsafen.sfly.ui.LoginActivityTest.registerEmail;
import static com.talsafen.sfly.ui.LoginActivityTest.string;
import static com.talsafen.sfly.ui.LoginActivityTest.type;
import static com.talsafen.sfly.ui.MainActivityNEWVpnTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.data.bean.ShareIdBean;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.ui.BuyVipActivity;
import com.talsafen.sfly.ui.CheckVPNActivity;
import com.talsafen.sfly.ui.LoginActivity;
import com.talsafen.sfly.ui.MainActivityNEWVpnTest;
import com.talsafen.sfly.ui.PersonInfoActivity;
import com.talsafen.sfly.ui.SelectRegionMainActivity;
import com.talsafen.sfly.ui.SettingsActivity;
import com.talsafen.sfly.ui.ShareIDActivity;
import com.talsafen.sfly.utils.CommonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The user centre as the main screen opens it: guest and account header, the share entry and the menu rows. */
@RunWith(RobolectricTestRunner.class)
public class UsersActivityTest extends AppTestBase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the menu row with this title; the intent it starts, if any. */
	private static Intent tapRow(Activity users, String title) {
		// Builds each row fresh from the adapter, matches its name_textview text and clicks with
		// the position as id; returns null when the click starts no activity.
		ListView rows = (ListView) users.findViewById(R.id.user_profile_list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (title.equals(((TextView) row.findViewById(R.id.name_textview)).getText().toString())) {
				rows.performItemClick(row, i, i);
				return Shadows.shadowOf(users).getNextStartedActivity();
			}
		}
		// No row with that title fails the test.
		throw new AssertionError("no row " + title);
	}

	@After
	public void serveAll() {
		// Calls refuse with no path after each test, where the first test passes one.
		server.refuse();
	}

	@Test
	public void aSignedInUserWhoseShareCodeFailedToComeOpensTheShareScreenWithoutIt() throws Exception {
		registerEmail("erin@example.org", "secret8");
		logIn("erin@example.org", "secret8");
		// Only the share request fails; sign-in has already passed.
		server.refuse("/share/");
		UsersActivity users = Robolectric.buildActivity(UsersActivity.class).setup().get();
		// Gives the screen's requests 500 ms to end before the share tap.
		idle(500);

		users.findViewById(R.id.share_lin).performClick();
		Intent share = Shadows.shadowOf(users).getNextStartedActivity();
		assertEquals(ShareIDActivity.class.getName(), share.getComponent().getClassName());
		// With no share code the screen still opens, just without the SHAREBEAN extra.
		assertNull(share.getSerializableExtra("SHAREBEAN"));
	}

	@Test
	public void opensFromTheMainScreenShowsGuestThenAccountAndOpensItsEntries() throws Exception {
		MainActivityNEWVpnTest.startTrial();
		Activity main = MainActivityNEWVpnTest.mainScreen();
		main.findViewById(R.id.login_user).performClick();
		ShadowActivity.IntentForResult opened = Shadows.shadowOf(main).getNextStartedActivityForResult();
		// The main screen starts the user centre for result with request code 102.
		assertEquals(102, opened.requestCode);
		assertEquals(UsersActivity.class.getName(), opened.intent.getComponent().getClassName());
		// The controller is kept so the screen can be paused and resumed after sign-in.
		ActivityController<UsersActivity> controller = Robolectric.buildActivity(UsersActivity.class, opened.intent).setup();
		UsersActivity users = controller.get();

		// a guest: the trial time, no id; the share entry asks to sign in
		assertEquals(string(R.string.login_or_regist), text(users, R.id.user_profile_login_tx));
		assertEquals(string(R.string.user_profile_vip_text,
				CommonUtils.getDayMountByMills(LoginState.getInstance().getUUIDLife(), users)), text(users, R.id.user_profile_vip_tx));
		// The guest header shows a positive trial time from getUUIDLife.
		assertTrue(LoginState.getInstance().getUUIDLife() > 0);
		assertEquals(View.GONE, users.findViewById(R.id.users_id_tx).getVisibility());
		users.findViewById(R.id.share_lin).performClick();
		// A guest tapping share is sent to the login screen instead.
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(users).getNextStartedActivity().getComponent().getClassName());

		// signing in from the header
		registerEmail("dora@example.org", "secret8");
		users.findViewById(R.id.user_profile_login_rl).performClick();
		ShadowActivity.IntentForResult login = Shadows.shadowOf(users).getNextStartedActivityForResult();
		// Signing in from the header uses request code 103, while the signed-in header later uses
		// 102.
		assertEquals(103, login.requestCode);
		Activity loginScreen = launch(login.intent);
		type(loginScreen, R.id.login_user_name, "dora@example.org");
		type(loginScreen, R.id.login_user_pwd, "secret8");
		loginScreen.findViewById(R.id.login_btn_login_activity).performClick();
		// Waits for the login screen to finish, which follows a successful sign-in.
		until(loginScreen::isFinishing);
		// Pause then resume sends the user centre through its resume path with the new login
		// state.
		controller.pause().resume();
		// the personal-info reply shows the account that signed in
		String id = api("/user/info/?token=" + LoginState.getInstance().getToken()).getString("id");
		// The header fills in after a reply, so the test polls before the exact checks below.
		until(() -> string(R.string.users_id, id).equals(text(users, R.id.users_id_tx)));
		assertEquals("dora@example.org", text(users, R.id.user_profile_login_tx));
		assertEquals(string(R.string.users_id, id), text(users, R.id.users_id_tx));
		assertEquals(View.VISIBLE, users.findViewById(R.id.users_id_tx).getVisibility());
		assertEquals(string(R.string.user_profile_vip_text,
				CommonUtils.getDayMountByMills(LoginState.getInstance().getVipLife(), users)), text(users, R.id.user_profile_vip_tx));

		// the share entry carries the account's share code
		users.findViewById(R.id.share_lin).performClick();
		Intent share = Shadows.shadowOf(users).getNextStartedActivity();
		assertEquals(ShareIDActivity.class.getName(), share.getComponent().getClassName());
		// The share code expected in the extra is read from the server for the same token.
		String code = api("/share/?token=" + LoginState.getInstance().getToken()).getString("code");
		assertEquals(code, ((ShareIdBean) share.getSerializableExtra("SHAREBEAN")).code);

		// the header opens the profile; the menu rows open their screens (no protection row on this phone)
		users.findViewById(R.id.user_profile_login_rl).performClick();
		ShadowActivity.IntentForResult profile = Shadows.shadowOf(users).getNextStartedActivityForResult();
		assertEquals(102, profile.requestCode);
		assertEquals(PersonInfoActivity.class.getName(), profile.intent.getComponent().getClassName());
		String[] titles = app().getResources().getStringArray(R.array.user_Profile_Arr1);
		// The list shows one row fewer than the title array.
		assertEquals(titles.length - 1, ((ListView) users.findViewById(R.id.user_profile_list)).getAdapter().getCount());
		assertEquals(BuyVipActivity.class.getName(), tapRow(users, titles[0]).getComponent().getClassName());
		assertEquals(SelectRegionMainActivity.class.getName(), tapRow(users, titles[1]).getComponent().getClassName());
		assertEquals(CheckVPNActivity.class.getName(), tapRow(users, titles[2]).getComponent().getClassName());
		assertEquals(SettingsActivity.class.getName(), tapRow(users, titles[5]).getComponent().getClassName());
		// Clears intents from the rows above so none carry over past the dialog row.
		Shadows.shadowOf(users).clearNextStartedActivities();
		tapRow(users, titles[4]);
		Dialog box = ShadowDialog.getLatestDialog();
		assertNotNull(box);
		assertTrue(box.isShowing());
		// no app store on this phone: the button only closes the dialog
		Shadows.shadowOf(app()).checkActivities(true);
		box.findViewById(R.id.goVip).performClick();
		Shadows.shadowOf(app()).checkActivities(false);
		assertFalse(box.isShowing());

		// the VPN service's login error (the server refused the token) logs the account out on the main screen
		app().sendBroadcast(new Intent("com.talsafen.sfly.vpn.LocalVpnService.loginerror").putExtra("vpn_state", 1));
		idle(100);
		assertFalse(LoginState.getInstance().isLoginStatus());
	}
}
