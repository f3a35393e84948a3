/*
 * Checks the login screen against the test server, using helpers that other UI tests also call.
 * api posts JSON straight to the server's API as a second device would, and registerEmail,
 * registerPhone and serverLogin build on it to create accounts and ask for tokens. logIn and type
 * drive the real LoginActivity. Each test starts logged out: it registers over the API, works the
 * screens, then checks LoginState and the server's own answers, including after a password reset
 * by phone or by e-mail.
 */
package com.talsafen.sfly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.dialog.NetErrorDialog;
import com.talsafen.sfly.manager.LoginState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Log in by e-mail and by phone, the login checks, and finding the password by phone and by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

	/** The app keeps its settings between the tests of a class: each starts logged out. */
	@Before
	public void loggedOut() {
		// LoginState is reached through one shared instance, so a login left by one test would
		// carry into the next.
		LoginState.getInstance().clearLoginStatus();
	}

	/** Posts a JSON body to the local server's API, as a second device would; the JSON reply, also of an error. */
	public static JSONObject api(String path, String... keyValues) throws Exception {
		JSONObject body = new JSONObject();
		// Arguments are read in key, value pairs; with an odd count the last key has no value and
		// is dropped, e.g. ("email", "a", "password") sends only email.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			body.put(keyValues[i], keyValues[i + 1]);
		}
		// The path may carry a query string, as /user/info/?token=… does; the request is still a
		// POST, with {} as its body when no pairs are given.
		HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "/gk/api/v1.0" + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on codes of 400 and up, so error replies are read from the error
		// stream, and their JSON is returned like a success.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream stream = in) {
			stream.transferTo(bytes);
		}
		// A body that is not a JSON object throws here and fails the calling test.
		return new JSONObject(bytes.toString("UTF-8"));
	}

	public static void registerEmail(String email, String password) throws Exception {
		// A reply carrying "ret" is an error code, so registration counts as done only when it is
		// absent.
		assertFalse(api("/user/register/email/", "email", email, "password", password).has("ret"));
	}

	public static void registerPhone(String phone, String password) throws Exception {
		// This first call only makes the server send a code; its reply is ignored, and lastSmsCode
		// reads that code back for the next step.
		api("/sms/register/", "phone_number", phone, "country", "+86");
		JSONObject reply = api("/user/register/phone/", "phone_number", phone, "country", "+86",
				"code", server.lastSmsCode(phone), "password", password);
		assertTrue(reply.has("token"));
	}

	/** The server's answer to this name and password: a token, or the error code. */
	public static String serverLogin(String name, String password) throws Exception {
		// A name with "@" is sent to the e-mail login, any other to the phone login.
		JSONObject reply = name.contains("@")
				? api("/user/login/email/", "email", name, "password", password)
				: api("/user/login/phone/", "phone_number", name, "password", password);
		// The token itself is dropped, so tests can compare fixed strings: a refused login gives
		// "ret " plus its code, e.g. "ret 101".
		return reply.has("ret") ? "ret " + reply.getString("ret") : "token";
	}

	/** Logs in through the app's login screen. */
	public static void logIn(String name, String password) throws Exception {
		Activity login = launch(new Intent(app(), LoginActivity.class));
		type(login, R.id.login_user_name, name);
		type(login, R.id.login_user_pwd, password);
		login.findViewById(R.id.login_btn_login_activity).performClick();
		// The screen finishes only after the login reply has been handled, so LoginState can be
		// read once this returns.
		MainActivityNEWVpnTest.until(login::isFinishing);
		assertTrue(LoginState.getInstance().isLoginStatus());
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The arguments fill the string's format placeholders, as getString does.
	 */
	public static String string(int id, Object... args) {
		return app().getString(id, args);
	}

	@Test
	public void logsInByEmail() throws Exception {
		registerEmail("ann@example.org", "secret1");
		Activity login = launch(new Intent(app(), LoginActivity.class));
		type(login, R.id.login_user_name, "ann@example.org");
		type(login, R.id.login_user_pwd, "secret1");
		login.findViewById(R.id.login_btn_login_activity).performClick();
		MainActivityNEWVpnTest.until(login::isFinishing);

		assertTrue(login.isFinishing());
		// The result tells the screen that opened login that it succeeded.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
		assertEquals(string(R.string.login_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(LoginState.getInstance().isLoginStatus());
		// the token the app keeps is one the server accepts
		JSONObject info = api("/user/info/?token=" + LoginState.getInstance().getToken());
		assertEquals("ann@example.org", info.getString("email"));
	}

	@Test
	public void logsInByPhoneAndRefusesAWrongPasswordWithTheServersMessage() throws Exception {
		registerPhone("13800000001", "secret2");
		Activity login = launch(new Intent(app(), LoginActivity.class));
		type(login, R.id.login_user_name, "13800000001");
		type(login, R.id.login_user_pwd, "wrong");
		login.findViewById(R.id.login_btn_login_activity).performClick();
		// A refused login keeps the screen open, so the test waits for the toast instead.
		MainActivityNEWVpnTest.until(() -> ShadowToast.getTextOfLatestToast() != null);

		// The toast joins the generic failure text with the text mapped from the server's error
		// code.
		assertEquals(string(R.string.login_fail) + string(R.string.api_error_password), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(LoginState.getInstance().isLoginStatus());
		// The button must be usable again so the same screen can retry.
		assertTrue(login.findViewById(R.id.login_btn_login_activity).isEnabled());

		type(login, R.id.login_user_pwd, "secret2");
		login.findViewById(R.id.login_btn_login_activity).performClick();
		MainActivityNEWVpnTest.until(login::isFinishing);
		assertTrue(login.isFinishing());
		assertEquals(string(R.string.login_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(LoginState.getInstance().isLoginStatus());
	}

	@Test
	public void loginChecksItsFieldsBeforeAsking() throws Exception {
		Activity login = launch(new Intent(app(), LoginActivity.class));
		assertFalse(login.findViewById(R.id.login_btn_login_activity).isEnabled());
		type(login, R.id.login_user_name, "someone");
		assertFalse(login.findViewById(R.id.login_btn_login_activity).isEnabled());
		// performClick runs the listener even on a disabled view, which reaches the field check
		// that asks for a password.
		login.findViewById(R.id.login_btn_login_activity).performClick();
		assertEquals(string(R.string.EnterPassword), ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_user_name, "+8613800000009");
		type(login, R.id.login_user_pwd, "secret");
		assertTrue(login.findViewById(R.id.login_btn_login_activity).isEnabled());
		login.findViewById(R.id.login_btn_login_activity).performClick();
		// A number typed with its country prefix is refused before any request; no dialog appears
		// either.
		assertEquals(string(R.string.should_not_input_country_code), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void findsThePasswordByPhone() throws Exception {
		registerPhone("13800000002", "old-pass");
		Activity login = launch(new Intent(app(), LoginActivity.class));
		login.findViewById(R.id.txt_find_pwd).performClick();
		// The find-password link opens a dialog that lets the user choose phone or e-mail.
		ShadowDialog.getLatestDialog().findViewById(R.id.find_pwd_phone).performClick();

		Activity sms = follow(login, RegistPhoneSendSMSActivity.class, 3000);
		assertEquals(string(R.string.find_password_by_mail), ((TextView) sms.findViewById(R.id.regist_to_mail)).getText().toString());
		type(sms, R.id.login_user_pwd, "13800000002");
		sms.findViewById(R.id.next_button).performClick();
		Activity code = follow(sms, RegistPhoneActivity.class, 10000);
		assertEquals(RegistPhoneActivity.class, code.getClass());
		// On the reset path the code screen keeps this view hidden.
		assertEquals(View.GONE, code.findViewById(R.id.register_verify_code).getVisibility());

		type(code, R.id.sms_num, server.lastSmsCode("13800000002"));
		type(code, R.id.password_hint, "new-pass");
		code.findViewById(R.id.next_button).performClick();
		Activity main = follow(code, MainActivityNEW.class, 10000);

		assertEquals(MainActivityNEW.class, main.getClass());
		assertTrue(LoginState.getInstance().isLoginStatus());
		// After the reset the server refuses the old password (code 101) and accepts the new one.
		assertEquals("ret 101", serverLogin("13800000002", "old-pass"));
		assertEquals("token", serverLogin("13800000002", "new-pass"));
	}

	@Test
	public void findsThePasswordByEmailAndShowsTheServersRefusal() throws Exception {
		registerEmail("bob@example.org", "secret3");
		Activity login = launch(new Intent(app(), LoginActivity.class));
		login.findViewById(R.id.txt_find_pwd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.find_pwd_email).performClick();
		Activity find = follow(login, FindPasswdEmailActivity.class, 3000);

		type(find, R.id.find_passwd_email, "nobody@example.org");
		find.findViewById(R.id.find_passwd_confirm_btn).performClick();
		// The refusal arrives asynchronously, so the test waits for the error dialog.
		MainActivityNEWVpnTest.until(() -> ShadowDialog.getLatestDialog() instanceof NetErrorDialog);
		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(refused instanceof NetErrorDialog);
		// The dialog's texts are gathered from its whole view tree, because the message view is
		// not looked up by id.
		assertTrue(texts(refused.getWindow().getDecorView(), new ArrayList<>()).contains(string(R.string.api_error_account_unknown)));
		refused.dismiss();

		type(find, R.id.find_passwd_email, "bob@example.org");
		find.findViewById(R.id.find_passwd_confirm_btn).performClick();
		Activity sent = follow(find, FindPwdSuccessActivity.class, 10000);
		assertEquals(FindPwdSuccessActivity.class, sent.getClass());
		assertEquals(string(R.string.callBackPasswordSuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(((TextView) sent.findViewById(R.id.register_success_email_tv)).getText().toString().contains("bob@example.org"));
		// Resending is disabled right after a mail has gone out.
		assertFalse(sent.findViewById(R.id.re_send_mail).isEnabled());
	}

	/**
	 * Walks the tree depth first, in child order; buttons and edit fields are TextView subclasses,
	 * so their texts are collected too.
	 */
	private static List<String> texts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}
}
