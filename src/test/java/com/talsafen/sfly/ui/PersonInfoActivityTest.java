/*
 * Tests the profile screen and ModifyPwdActivity against the test server through the
 * LoginActivityTest helpers. Before each test the login is cleared, a new numbered e-mail account
 * is registered with "secret1" and logged in. profile() opens the screen and waits until the user
 * id is filled in. serverProfile reads /user/info with the current token, so each change is
 * checked in the view, in LoginState and on the server. The cases are shown fields, copying the
 * id, logout, the nickname checks, the sex dialog, the avatar flow, a denied permission and the
 * password checks.
 */
package com.talsafen.sfly.ui;

import static com.talsafen.sfly.ui.LoginActivityTest.api;
import static com.talsafen.sfly.ui.LoginActivityTest.logIn;
import static com.talsafen.sfly.ui.LoginActivityTest.registerEmail;
import static com.talsafen.sfly.ui.LoginActivityTest.serverLogin;
import static com.talsafen.sfly.ui.LoginActivityTest.string;
import static com.talsafen.sfly.ui.LoginActivityTest.type;
import static com.talsafen.sfly.ui.MainActivityNEWVpnTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RadioButton;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The profile: shown, nickname and sex changed, avatar picked, cut and uploaded, id copied, log out; changing the password. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest extends AppTestBase {

	/**
	 * A static counter shared by all tests of the class, so each test registers a different
	 * address (user1@, user2@ …) and never one that already exists.
	 */
	private static int accounts;
	private String email;

	/** Each test logs in to a new e-mail account through the login screen, then opens the profile. */
	@Before
	public void loggedIn() throws Exception {
		LoginState.getInstance().clearLoginStatus();
		email = "user" + (++accounts) + "@example.org";
		registerEmail(email, "secret1");
		logIn(email, "secret1");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The token is read from LoginState at each call, not kept, so it is always the token of the
	 * current login.
	 */
	private JSONObject serverProfile() throws Exception {
		return api("/user/info/?token=" + LoginState.getInstance().getToken());
	}

	private static Activity profile() throws Exception {
		Activity profile = launch(new Intent(app(), PersonInfoActivity.class));
		// The profile fills its fields after it opens; an empty user id means the account has not
		// loaded yet.
		until(() -> !text(profile, R.id.txt_user_id).isEmpty());
		return profile;
	}

	@Test
	public void showsTheAccountCopiesItsIdAndLogsOut() throws Exception {
		Activity profile = profile();
		String id = serverProfile().getString("id");

		assertEquals(id, text(profile, R.id.txt_user_id));
		assertEquals(email, text(profile, R.id.txt_user_name));
		// A new e-mail account shows its address as both user name and nickname, and sex_secret
		// until a sex is chosen.
		assertEquals(email, text(profile, R.id.txt_nick_name));
		assertEquals(string(R.string.sex_secret), text(profile, R.id.txt_user_sex));

		// Clicking the id row puts the server's id on the clipboard and toasts IDCopyed.
		profile.findViewById(R.id.user_info_id_layout).performClick();
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(id, clipboard.getText().toString());
		assertEquals(string(R.string.IDCopyed), ShadowToast.getTextOfLatestToast());

		// The token is saved before the logout because afterwards LoginState no longer holds it.
		String token = LoginState.getInstance().getToken();
		profile.findViewById(R.id.btn_logout).performClick();
		assertTrue(profile.isFinishing());
		assertFalse(LoginState.getInstance().isLoginStatus());
		// The lambda cannot throw the checked exception from api, so it is wrapped in an
		// IllegalStateException. The poll runs until the server answers ret "102" for the old
		// token.
		until(() -> {
			try {
				return "102".equals(api("/user/info/?token=" + token).optString("ret"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("102", api("/user/info/?token=" + token).optString("ret"));
	}

	@Test
	public void changesTheNicknameAndRefusesBlankEmojiAndUnchangedOnes() throws Exception {
		Activity profile = profile();
		profile.findViewById(R.id.layout_nick_name).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView name = (TextView) dialog.findViewById(R.id.nike_name);

		// A name of only spaces is refused as empty.
		name.setText("   ");
		dialog.findViewById(R.id.confirm).performClick();
		assertEquals(string(R.string.change_username_hint_not_empty), ShadowToast.getTextOfLatestToast());
		// The escape is a surrogate pair, a character outside the Basic Multilingual Plane; the
		// screen refuses it with the literal toast text checked below.
		name.setText("Sunny \uD83D\uDE00");
		dialog.findViewById(R.id.confirm).performClick();
		assertEquals("不支持输入表情符号", ShadowToast.getTextOfLatestToast());
		// The current nickname (the e-mail) is refused as unchanged. Each of the three refusals
		// leaves the dialog open.
		name.setText(email);
		dialog.findViewById(R.id.confirm).performClick();
		assertEquals(string(R.string.person_info_change_username_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// A valid new name closes the dialog, and the change reaches the view, LoginState and the
		// server.
		name.setText("Sunny");
		dialog.findViewById(R.id.confirm).performClick();
		assertFalse(dialog.isShowing());
		until(() -> text(profile, R.id.txt_nick_name).equals("Sunny"));
		assertEquals("Sunny", text(profile, R.id.txt_nick_name));
		assertEquals("Sunny", LoginState.getInstance().getNickName());
		assertEquals("Sunny", serverProfile().getString("nickname"));
	}

	@Test
	public void changesTheSex() throws Exception {
		Activity profile = profile();
		profile.findViewById(R.id.layout_user_sex).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((RadioButton) dialog.findViewById(R.id.radio_unknow)).isChecked());

		((RadioButton) dialog.findViewById(R.id.radio_nv)).setChecked(true);
		assertFalse(dialog.isShowing());
		until(() -> text(profile, R.id.txt_user_sex).equals(string(R.string.sex_woman)));
		assertEquals(string(R.string.sex_woman), text(profile, R.id.txt_user_sex));
		assertEquals("2", serverProfile().getString("sex"));

		// Opened again, the dialog preselects the saved choice.
		profile.findViewById(R.id.layout_user_sex).performClick();
		assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radio_nv)).isChecked());
	}

	@Test
	public void picksCutsAndUploadsTheAvatar() throws Exception {
		// With permissions granted, the icon click opens the crop dialog at once; the test below
		// covers the denied case.
		grantPermissions();
		Activity profile = profile();
		profile.findViewById(R.id.layout_user_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.crop_form_photo).performClick();
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		// the gallery hands back a wide picture
		Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.RED);
		File picture = new File(app().getCacheDir(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			wide.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Shadows.shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// An icon URL in LoginState marks the upload as done.
		until(() -> !LoginState.getInstance().getUserIcon().isEmpty());

		String url = serverProfile().getString("headimgurl");
		assertEquals(url, LoginState.getInstance().getUserIcon());
		Bitmap uploaded;
		try (InputStream in = new URL(url).openStream()) {
			uploaded = BitmapFactory.decodeStream(in);
		}
		// The 400 by 200 picture comes back from the server as 300 by 300, so it was cut and sized
		// to a square before the upload.
		assertEquals(300, uploaded.getWidth());
		assertEquals(300, uploaded.getHeight());
	}

	@Test
	public void aDeniedOrCancelledStoragePermissionOpensNoCropDialog() throws Exception {
		Activity profile = profile();
		profile.findViewById(R.id.layout_user_icon).performClick();
		// Without the permission the click asks for it with request code 10001 instead of opening
		// a dialog.
		assertEquals(10001, Shadows.shadowOf(profile).getLastRequestedPermission().requestCode);
		int shown = ShadowDialog.getShownDialogs().size();

		// A denial, then an empty result as a cancelled request gives, must each leave the number
		// of shown dialogs unchanged.
		profile.onRequestPermissionsResult(10001, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_DENIED});
		profile.onRequestPermissionsResult(10001, new String[0], new int[0]);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void changesThePasswordAfterItsChecks() throws Exception {
		Activity profile = profile();
		profile.findViewById(R.id.modify_passwd_layout).performClick();
		// The change-password screen is started from the profile and followed for up to 3000.
		Activity change = follow(profile, ModifyPwdActivity.class, 3000);
		assertEquals(ModifyPwdActivity.class, change.getClass());

		// The local checks come in this order: no current password, no new password, a
		// confirmation that differs, and a new password equal to the current one. Each is refused
		// with its toast before any server call.
		change.findViewById(R.id.btn_save).performClick();
		assertEquals(string(R.string.notNullPassword), ShadowToast.getTextOfLatestToast());
		type(change, R.id.user_cur_pwd, "secret1");
		change.findViewById(R.id.btn_save).performClick();
		assertEquals(string(R.string.notNullNewPassword), ShadowToast.getTextOfLatestToast());
		type(change, R.id.user_new_pwd, "secret2");
		type(change, R.id.user_comfirm_pwd, "secret3");
		change.findViewById(R.id.btn_save).performClick();
		assertEquals(string(R.string.TwoPasswordInput), ShadowToast.getTextOfLatestToast());
		type(change, R.id.user_new_pwd, "secret1");
		type(change, R.id.user_comfirm_pwd, "secret1");
		change.findViewById(R.id.btn_save).performClick();
		assertEquals(string(R.string.newPasswordIsTheOld), ShadowToast.getTextOfLatestToast());

		// A wrong current password passes the local checks but the server refuses it: failModify
		// is shown and the screen stays open.
		type(change, R.id.user_cur_pwd, "wrong");
		type(change, R.id.user_new_pwd, "secret2");
		type(change, R.id.user_comfirm_pwd, "secret2");
		change.findViewById(R.id.btn_save).performClick();
		until(() -> string(R.string.failModify).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(string(R.string.failModify), ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());

		// Only the current password is retyped, with spaces around it, and the change still
		// succeeds.
		type(change, R.id.user_cur_pwd, " secret1 ");
		change.findViewById(R.id.btn_save).performClick();
		until(change::isFinishing);
		assertTrue(change.isFinishing());
		assertEquals(string(R.string.successModify), ShadowToast.getTextOfLatestToast());
		// The test expects the old password to get "ret 101" and the new one "token".
		assertEquals("ret 101", serverLogin(email, "secret1"));
		assertEquals("token", serverLogin(email, "secret2"));
	}
}
