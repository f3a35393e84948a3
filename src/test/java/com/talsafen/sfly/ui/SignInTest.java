/*
 * Tests daily sign-in from the main screen and the sign-in reward calendar against the local
 * server, and provides two helpers that other tests use. logIn creates a fresh e-mail account on
 * each call and logs it in through the app's own handler, so later screens act as that user. call
 * lets a test change server state behind the app's back, for example signing in as if from another
 * device. The calendar test draws the view onto a recording canvas to count the icons and white
 * circles drawn for signed days.
 */
package com.talsafen.sfly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.callback.UserLoginListener;
import com.talsafen.sfly.data.bean.LoginBean;
import com.talsafen.sfly.dialog.SignInDialog;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.UserHandler;
import com.talsafen.sfly.ui.viewsupport.datepicker.view.DatePickerView;
import com.talsafen.sfly.utils.CommonUtils;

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
import java.util.Calendar;

/** Daily sign-in from the main screen, and the sign-in reward calendar. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

	private static final long GIFT = 86400; // stubs/server/data/settings.json sign_gift_seconds

	/** A new e-mail account, logged in through the app's own login call; returns its token. */
	public static String logIn() throws Exception {
		// nanoTime makes each address differ, so every call registers a new account instead of
		// reusing one.
		String email = "user" + System.nanoTime() + "@example.com";
		// The previous token is cleared before logging in, so the token returned at the end is the
		// one this login stored.
		LoginState.getInstance().setToken("");
		call("/user/register/email/", "{\"email\":\"" + email + "\",\"password\":\"secret1\"}");
		// Both callbacks are empty. The login reply arrives asynchronously, so success is detected
		// by polling the login status afterwards.
		new UserHandler().loginEmail(email, "secret1", LoginState.getInstance().getUUID(),
				new UserLoginListener(new ResultCallback<LoginBean>() {
					@Override
					public void onSuccess(LoginBean value, int type) {
					}

					@Override
					public void onFail(VolleyError error, String msg, int type) {
					}
				}));
		MainActivityNEWVpnTest.until(() -> LoginState.getInstance().isLoginStatus());
		assertTrue(LoginState.getInstance().isLoginStatus());
		return LoginState.getInstance().getToken();
	}

	/** Asks the local server directly, as another device would: POST when body is given, else GET. */
	public static String call(String path, String body) throws Exception {
		// Every path is relative to the /gk/api/v1.0 prefix on the local server's base URL.
		HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "/gk/api/v1.0" + path).openConnection();
		// Setting doOutput makes HttpURLConnection send a POST; without a body the request stays a
		// GET.
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Statuses of 400 and above are read from the error stream, so callers get the server's
		// error body instead of an IOException from getInputStream.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString("UTF-8");
	}

	private static TextView signInButton(Activity main) throws Exception {
		// The sign-in button may appear only after the main screen has loaded. The helper waits
		// for it to be visible, then requires the unsigned label followed by the formatted gift
		// length.
		TextView sin = (TextView) main.findViewById(R.id.sin_time);
		MainActivityNEWVpnTest.until(() -> sin.getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.sign_in_new) + CommonUtils.getDayMountByMills(GIFT, main),
				sin.getText().toString());
		return sin;
	}

	@Test
	public void aGuestIsSentToLogIn() throws Exception {
		LoginState.getInstance().setToken("");
		Activity main = MainActivityNEWVpnTest.mainScreen();
		TextView sin = signInButton(main);
		// Drains the activity starts made while the main screen opened, so the next recorded start
		// is the one the click causes.
		while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
			// the starts so far
		}
		// The latest dialog before the click; comparing it afterwards shows the click opened no
		// new dialog.
		Dialog before = ShadowDialog.getLatestDialog();

		sin.performClick();

		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aLoggedInUserSignsInAndGetsTheGiftTime() throws Exception {
		logIn();
		Activity main = MainActivityNEWVpnTest.mainScreen();
		TextView sin = signInButton(main);

		sin.performClick();
		// The sign-in dialog opens in a loading state, with the confirm view invisible until the
		// server answers.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SignInDialog);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.loading_signin).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.sigin_sure).getVisibility());
		MainActivityNEWVpnTest.until(() -> dialog.findViewById(R.id.sigin_sure).getVisibility() == View.VISIBLE);

		assertEquals(View.VISIBLE, dialog.findViewById(R.id.sigin_sure).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.loading_signin).getVisibility());
		assertEquals(main.getString(R.string.sigining_ok, CommonUtils.getDayMountByMills(GIFT, main)),
				((TextView) dialog.findViewById(R.id.send_time)).getText().toString());
		// After success, the button shows the signed label and stops taking clicks.
		assertEquals(main.getString(R.string.signed), sin.getText().toString());
		assertFalse(sin.isClickable());
		// DataSyncEvent: the status is asked again and carries the gift
		MainActivityNEWVpnTest.until(() -> LoginState.getInstance().getVipLife() > GIFT - 60);
		assertTrue(LoginState.getInstance().getVipLife() > GIFT - 60);
		// After three more seconds, the dialog must have closed without any click.
		idle(3000);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aSecondSignInTheSameDayIsRefused() throws Exception {
		String token = logIn();
		Activity main = MainActivityNEWVpnTest.mainScreen();
		TextView sin = signInButton(main);
		call("/task/sign/?token=" + token, "{}"); // meanwhile signed in on another device

		sin.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The refused sign-in shows the error view, hides both the confirm view and the spinner,
		// and leaves the button in its unsigned state.
		MainActivityNEWVpnTest.until(() -> dialog.findViewById(R.id.sigin_error).getVisibility() == View.VISIBLE);

		assertEquals(View.VISIBLE, dialog.findViewById(R.id.sigin_error).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.sigin_sure).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.loading_signin).getVisibility());
		assertEquals(main.getString(R.string.sign_in_new) + CommonUtils.getDayMountByMills(GIFT, main),
				sin.getText().toString());
		// The server holds a single gift. vip_life must be a five-digit number from 85000 to
		// 86999, which a second gift of 86400 would push far above.
		assertTrue(call("/user/status/?token=" + token, null).matches(".*\"vip_life\":(8[5-6]\\d\\d\\d)[,}].*"));
	}

	/** Records the signed days' decorations as the calendar draws them. */
	private static class DrawnDecor extends Canvas {
		/**
		 * Counts drawBitmap calls, one per sign icon the calendar draws.
		 */
		int signIcons;
		/**
		 * Counts only circles whose paint colour is exactly white; circles of other colours are
		 * ignored.
		 */
		int whiteCircles;

		DrawnDecor() {
			// The backing bitmap is 700 by 700, the same size the calendar is laid out to in the
			// test.
			super(Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			signIcons++;
		}

		@Override
		public void drawCircle(float cx, float cy, float radius, Paint paint) {
			if (paint.getColor() == Color.WHITE) {
				whiteCircles++;
			}
		}

		/**
		 * Draws the view once onto a fresh recorder and returns it, so each call counts a single
		 * drawing pass.
		 */
		static DrawnDecor of(View view) {
			DrawnDecor canvas = new DrawnDecor();
			view.draw(canvas);
			return canvas;
		}
	}

	@Test
	public void theRewardCalendarMarksTheSignedDaysAndExchangesThem() throws Exception {
		String token = logIn();
		call("/task/sign/?token=" + token, "{}");
		server.signedInBefore(token, 6); // seven days in a row: the task is done
		// Only signed days that fall in the current month are drawn. On the 3rd of a month, min(7,
		// 3) = 3 icons are expected; from the 7th on, all seven are.
		int inThisMonth = Math.min(7, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

		Activity reward = launch(new Intent(app(), SignInRewardActivity.class));
		LinearLayout picker = (LinearLayout) reward.findViewById(R.id.pikerLayout);
		// The calendar is added to the picker layout once the sign data arrives from the server.
		MainActivityNEWVpnTest.until(() -> picker.getChildCount() == 1);
		Button exchange = (Button) reward.findViewById(R.id.btn_sign_trans);

		// The label reports all seven signed days, even when fewer of them fall in this month.
		assertEquals(reward.getString(R.string.sign_date_num, "7"),
				((TextView) reward.findViewById(R.id.txt_sign_date)).getText().toString());
		DatePickerView calendar = (DatePickerView) picker.getChildAt(0);
		// A view that has never been laid out has zero size, so it is laid out at 700 by 700
		// before being drawn.
		calendar.layout(0, 0, 700, 700);
		assertEquals(inThisMonth, DrawnDecor.of(calendar).signIcons);
		assertTrue(exchange.isEnabled());

		exchange.performClick();
		// The button becomes disabled once the server accepts the exchange. After that, the signed
		// days are drawn as white circles instead of icons.
		MainActivityNEWVpnTest.until(() -> !exchange.isEnabled());

		assertEquals(reward.getString(R.string.sign_trans_success), ShadowToast.getTextOfLatestToast());
		DrawnDecor after = DrawnDecor.of(calendar);
		assertEquals(0, after.signIcons);
		assertEquals(inThisMonth, after.whiteCircles);
		// the exchanged days start over
		assertTrue(call("/task/daily/?token=" + token, null).contains("\"done_days\":0"));
	}

	@Test
	public void withoutAValidLoginTheCalendarFailsAndCannotExchange() throws Exception {
		// Without a token, the sign data request fails. A toast reports it, no calendar is added,
		// and the exchange button stays disabled.
		LoginState.getInstance().setToken("");
		Activity reward = launch(new Intent(app(), SignInRewardActivity.class));
		MainActivityNEWVpnTest.until(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(reward.getString(R.string.failContainSign), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((LinearLayout) reward.findViewById(R.id.pikerLayout)).getChildCount());
		assertFalse(reward.findViewById(R.id.btn_sign_trans).isEnabled());
	}
}
