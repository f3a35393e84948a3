/*
 * Covers registration on the app's screens against the test server, with each test starting logged
 * out. E-mail registration goes through the login and phone screens, checks the address, and ends
 * on the success page with its resend countdown. Phone registration uses two screens: a region is
 * picked, then a wrong SMS code is refused before the right one logs the user in. A phone that
 * already has an account is refused. The one-screen form is used with an invitation code that
 * rewards the inviter. pickRegion opens the region list, jumps by a touch on its index bar and
 * hands the choice back.
 */
package com.talsafen.sfly.ui;

import static com.talsafen.sfly.ui.LoginActivityTest.registerPhone;
import static com.talsafen.sfly.ui.LoginActivityTest.serverLogin;
import static com.talsafen.sfly.ui.LoginActivityTest.string;
import static com.talsafen.sfly.ui.LoginActivityTest.type;
import static com.talsafen.sfly.ui.MainActivityNEWVpnTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.manager.LoginState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Registering by e-mail, by phone in two screens with the region list, and on the one-screen form. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest extends AppTestBase {

	/** The app keeps its settings between the tests of a class: each starts logged out. */
	@Before
	public void loggedOut() {
		LoginState.getInstance().clearLoginStatus();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the region list by the screen's control, finds the region by its letter on the index bar, picks it. */
	private static void pickRegion(Activity screen, int control, String letter, String region) throws Exception {
		// The control starts the list for a result with request code 10001. Reading the plain
		// started-activity queue as well drains the same start there, so later reads do not meet
		// it.
		screen.findViewById(control).performClick();
		ShadowActivity.IntentForResult asked = Shadows.shadowOf(screen).getNextStartedActivityForResult();
		Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(10001, asked.requestCode);
		Activity list = launch(asked.intent);
		idle(300);

		View indexBar = list.findViewById(R.id.indexBar);
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv);
		// The letters as the index bar lists them; each gets an equal slot and the touch lands in
		// the middle of the letter's slot. For example, with an 800 px bar each slot is 50, so "J"
		// at index 7 gives y = 7 × 50 + 25 = 375.
		String[] letters = {"A", "B", "C", "F", "G", "H", "I", "J", "M", "N", "P", "R", "S", "T", "U", "V"};
		float slot = (float) indexBar.getHeight() / letters.length;
		float y = slot * Arrays.asList(letters).indexOf(letter) + slot / 2;
		long now = SystemClock.uptimeMillis();
		indexBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		// The touch puts the letter in the hint and scrolls the list, so after idling the first
		// visible row is the region.
		assertEquals(letter, text(list, R.id.tvSideBarHint));
		idle(300);
		View first = rows.getChildAt(0);
		assertEquals(region, ((TextView) first.findViewById(R.id.tv_con)).getText().toString());
		// Clicking the row finishes the list with its result; the code and intent are handed to
		// the screen as the activity result.
		first.findViewById(R.id.content).performClick();
		idle(100);

		assertTrue(list.isFinishing());
		Intent picked = Shadows.shadowOf(list).getResultIntent();
		Shadows.shadowOf(screen).receiveResult(asked.intent, Shadows.shadowOf(list).getResultCode(), picked);
		idle(100);
	}

	@Test
	public void registersByEmailAndResendsTheMail() throws Exception {
		Activity login = launch(new Intent(app(), LoginActivity.class));
		// The mail form is reached as a user does: from login to the phone screen, then to the
		// mail form.
		login.findViewById(R.id.regist_phone).performClick();
		Activity phone = follow(login, RegistPhoneSendSMSActivity.class, 3000);
		phone.findViewById(R.id.regist_to_mail).performClick();
		Activity email = follow(phone, RegistEmailActivity.class, 3000);
		assertEquals(RegistEmailActivity.class, email.getClass());

		// The button stays disabled while the fields are empty.
		assertFalse(email.findViewById(R.id.register_btn_email).isEnabled());
		// An address with no "@" is refused with notCorrectEmail and the form stays open.
		type(email, R.id.user_register_email, "carol.example.org");
		type(email, R.id.user_register_email_pwd, "secret4");
		email.findViewById(R.id.register_btn_email).performClick();
		assertEquals(string(R.string.notCorrectEmail), ShadowToast.getTextOfLatestToast());
		assertFalse(email.isFinishing());

		type(email, R.id.user_register_email, "carol@example.org");
		email.findViewById(R.id.register_btn_email).performClick();
		Activity done = follow(email, RegistSuccessActivity.class, 10000);
		assertEquals(RegistSuccessActivity.class, done.getClass());
		assertEquals(string(R.string.registerSuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(text(done, R.id.register_success_email_tv).contains("carol@example.org"));
		assertEquals("token", serverLogin("carol@example.org", "secret4"));

		idle(60 * 1000); // the resend waits out its 60 s from the first mail
		done.findViewById(R.id.re_send_mail).performClick();
		// After a resend the countdown shows and the button is disabled; its text starts at "59".
		until(() -> done.findViewById(R.id.resend_time).getVisibility() == View.VISIBLE);
		assertFalse(done.findViewById(R.id.re_send_mail).isEnabled());
		assertTrue(text(done, R.id.resend_time).startsWith("59"));
	}

	@Test
	public void registersByPhoneWithTheSmsCodeInTheChosenRegion() throws Exception {
		Activity login = launch(new Intent(app(), LoginActivity.class));
		login.findViewById(R.id.regist_phone).performClick();
		Activity sms = follow(login, RegistPhoneSendSMSActivity.class, 3000);
		// The region starts as +86.
		assertEquals("+86", text(sms, R.id.select_address_text));

		pickRegion(sms, R.id.select_address, "J", "Japan");
		assertEquals("+81", text(sms, R.id.select_address_text));
		assertEquals("Japan", text(sms, R.id.select_address_name));

		// Next stays disabled until a number is typed into the field with id login_user_pwd.
		assertFalse(sms.findViewById(R.id.next_button).isEnabled());
		type(sms, R.id.login_user_pwd, "9012345678");
		sms.findViewById(R.id.next_button).performClick();
		Activity code = follow(sms, RegistPhoneActivity.class, 10000);
		assertEquals(RegistPhoneActivity.class, code.getClass());
		// The chosen region code goes to the code screen as the key_find_password_by_location
		// extra.
		assertEquals("+81", code.getIntent().getStringExtra("key_find_password_by_location"));
		assertFalse(code.findViewById(R.id.get_verify_num).isEnabled());

		String sent = server.lastSmsCode("9012345678");
		// The wrong code is the sent one shifted left by one, plus a digit that differs from its
		// first. For example "4821" becomes "8210". The length stays the same, and the result can
		// never equal the code: even a code of one repeated digit gets a different last digit.
		type(code, R.id.sms_num, sent.substring(1) + (sent.charAt(0) == '0' ? "1" : "0"));
		type(code, R.id.password_hint, "secret5");
		code.findViewById(R.id.next_button).performClick();
		until(() -> string(R.string.api_error_verify_code).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(string(R.string.api_error_verify_code), ShadowToast.getTextOfLatestToast());
		assertFalse(LoginState.getInstance().isLoginStatus());

		// With the right code the user lands on the main screen logged in, with the bare number as
		// user name.
		type(code, R.id.sms_num, sent);
		code.findViewById(R.id.next_button).performClick();
		Activity main = follow(code, MainActivityNEW.class, 10000);
		assertEquals(MainActivityNEW.class, main.getClass());
		assertEquals(string(R.string.registerSuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(LoginState.getInstance().isLoginStatus());
		assertEquals("9012345678", LoginState.getInstance().getUserName());
		assertEquals("token", serverLogin("9012345678", "secret5"));
	}

	@Test
	public void aPhoneThatHasAnAccountGetsNoCode() throws Exception {
		// The phone is first registered through the helper, so the send below meets an existing
		// account.
		registerPhone("13800000003", "secret6");
		Activity sms = launch(new Intent(app(), RegistPhoneSendSMSActivity.class));
		type(sms, R.id.login_user_pwd, "13800000003");
		sms.findViewById(R.id.next_button).performClick();
		// Any toast means the server has answered.
		until(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(string(R.string.api_error_account_exists), ShadowToast.getTextOfLatestToast());
		assertFalse(sms.isFinishing());
	}

	@Test
	public void registersOnTheOneScreenFormWithAnInvitationCode() throws Exception {
		// The inviter's token, and through /share/ its invitation code, come from SignInTest.
		String inviter = SignInTest.logIn();
		String code = new JSONObject(SignInTest.call("/share/?token=" + inviter, null)).getString("code");
		Activity form = launch(new Intent(app(), RegistActivity.class));
		pickRegion(form, R.id.user_region_text, "H", "Hong Kong");
		assertEquals("+852 Hong Kong", text(form, R.id.user_region_text));

		// With the phone field empty the code request is refused on the screen.
		form.findViewById(R.id.get_verify_num).performClick();
		assertEquals(string(R.string.notNullPhoneNumber), ShadowToast.getTextOfLatestToast());

		type(form, R.id.user_register_phone, "61234567");
		form.findViewById(R.id.get_verify_num).performClick();
		// Once the code is sent the button is disabled, and the server holds a code for the
		// number.
		until(() -> string(R.string.VerificationCodeSentToPhone).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.findViewById(R.id.get_verify_num).isEnabled());
		assertNotNull(server.lastSmsCode("61234567"));

		type(form, R.id.register_verify_code, server.lastSmsCode("61234567"));
		type(form, R.id.register_input_pwd, "secret7");
		type(form, R.id.share_code, code);
		form.findViewById(R.id.register_btn_phone).performClick();
		until(form::isFinishing);
		assertTrue(form.isFinishing());
		assertEquals(string(R.string.registerSuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(LoginState.getInstance().isLoginStatus());
		assertEquals("token", serverLogin("61234567", "secret7"));
		// the inviter is rewarded for the friend who joined
		assertEquals(1, new JSONObject(SignInTest.call("/share/logs/?token=" + inviter, null)).getJSONArray("logs").length());
	}

	@Test
	public void verifyPhoneNumberScreenOpensWithItsLayout() throws Exception {
		Activity screen = launch(new Intent(app(), VerifyPhoneNumberActivity.class));

		// The screen shows its title, one child in layout_content, and the title string exactly
		// twice among its visible texts.
		assertEquals(string(R.string.register_verify_phone_num), text(screen, R.id.activity_title_text));
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.layout_content)).getChildCount());
		assertEquals(2, Collections.frequency(visibleTexts(screen), string(R.string.register_verify_phone_num)));
	}
}
