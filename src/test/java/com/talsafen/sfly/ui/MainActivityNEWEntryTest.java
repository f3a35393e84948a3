package com.talsafen.sfly.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.dnsconfig.ConfigUpdaterTest;
import com.talsafen.sfly.data.bean.AppConfigBean;
import com.talsafen.sfly.dialog.LoadingDialog;
import com.talsafen.sfly.dnsconfig.ConfigUpdater;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.update.UpdateManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** What the main screen does on entry: the app update check (also from About) and a new DNS config passed in UP_CONFIG. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityNEWEntryTest extends AppTestBase {

	@Test
	public void aNewerVersionIsOfferedDownloadedWithProgressAndInstalledAndAFailedDownloadOffersRetry() throws Exception {
		File downloads = new File(Environment.getExternalStorageDirectory(), "download");
		// The update is saved in this folder as sFly.apk, which is checked below.
		downloads.mkdirs(); // the device's download folder

		// About: the server has no newer version than this one
		AboutActivity about = (AboutActivity) launch(new Intent(app(), AboutActivity.class));
		about.findViewById(R.id.about_update_check_layout).performClick();
		// until polls at most 50 times 200 ms, 10 s in all, and returns quietly on timeout, so the
		// assert follows.
		MainActivityNEWVpnTest.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(about.getString(R.string.newVersion), ShadowToast.getTextOfLatestToast());

		// a newer version: About, left and opened again, offers it on the new screen; its download
		// fails and a retry is offered
		about.finish();
		about = (AboutActivity) launch(new Intent(app(), AboutActivity.class));
		// Version 2 with the name "2.0"; the offer's message ends with that name.
		server.publishUpdate(2, "2.0");
		about.findViewById(R.id.about_update_check_layout).performClick();
		AlertDialog offer = alertDialog(about.getString(R.string.dialog_update_msg) + "2.0");
		// The offer is built on the About screen itself, not on the application context.
		assertSame(about, ((ContextWrapper) offer.getContext()).getBaseContext());
		// downloadUrl is static and outlives this screen: keep the live link and put it back
		// before the main screen downloads.
		String link = UpdateManager.downloadUrl;
		UpdateManager.downloadUrl = server.baseUrl() + "/gk/files/gone.apk"; // a dead link
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog failed = alertDialog(about.getString(R.string.dialog_downfailed_msg));
		assertEquals(about.getString(R.string.dialog_downfailed_btndown), failed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		UpdateManager.downloadUrl = link;
		about.finish();

		// the main screen checks on entry: update, download with progress, install
		Shadows.shadowOf(app()).clearNextStartedActivities();
		MainActivityNEWVpnTest.mainScreen();
		// Message is the update text followed by the version name, e.g. dialog_update_msg + "2.0".
		offer = alertDialog(app().getString(R.string.dialog_update_msg) + "2.0");
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		File apk = new File(downloads, "sFly.apk");
		MainActivityNEWVpnTest.until(() -> !progress.isShowing());

		// The progress dialog was moved on during the download, not only opened and closed.
		assertTrue(progress.getProgress() > 0);
		byte[] served;
		// Read what the server serves at the live link to compare it byte for byte with the saved
		// file.
		try (InputStream in = new URL(link).openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		// The install goes out as ACTION_VIEW on the file's Uri with the APK MIME type.
		Intent install = Shadows.shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	@Test
	public void aNewDnsConfigIsDownloadedOnEntryAndOneWithAWrongMd5IsRefused() throws Exception {
		AppPrefs.getInstance().setDNSConfigVersion(0); // the device has no DNS config yet
		JSONObject pdnsd = ConfigUpdaterTest.locationReply().getJSONObject("pdnsd");

		// A digest that differs from the block's md5: the version stays 0 and checkConfig stays
		// false.
		ActivityController<MainActivityNEW> refused = enter(bean(pdnsd, "00000000000000000000000000000000"));
		assertEquals(0, AppPrefs.getInstance().getDNSConfigVersion());
		assertFalse(ConfigUpdater.checkConfig(app()));
		// End the first screen before the second entry so only one screen downloads.
		refused.pause().stop().destroy();

		enter(bean(pdnsd, pdnsd.getString("md5")));
		assertEquals(pdnsd.getInt("version"), AppPrefs.getInstance().getDNSConfigVersion());
		assertTrue(ConfigUpdater.checkConfig(app()));
	}

	@Test
	public void aScreenLeftWhileItsConfigDownloadsEndsQuietlyAndPollsNoMore() throws Exception {
		MainActivityNEWVpnTest.startTrial();
		AppPrefs.getInstance().setDNSConfigVersion(0);
		JSONObject pdnsd = ConfigUpdaterTest.locationReply().getJSONObject("pdnsd");
		// The screen is built and torn down entirely inside the lock, so the download can finish
		// only after destroy.
		synchronized (server) { // the download waits for the server while the screen goes
			Robolectric.buildActivity(MainActivityNEW.class, new Intent(app(), MainActivityNEW.class)
					.putExtra("UP_CONFIG", bean(pdnsd, pdnsd.getString("md5")))).setup().pause().stop().destroy();
		}
		// the download's end reaches the screen that has gone, and so does its first status reply
		MainActivityNEWVpnTest.until(() -> AppPrefs.getInstance().getDNSConfigVersion() > 0
				&& LoginState.getInstance().getUUIDLife() > 0);
		assertTrue(LoginState.getInstance().getUUIDLife() > 0);

		server.endTrials();
		// With trials ended, a status poll still running would bring the life down to 0.
		idle(10 * 60 * 1000); // the screen asked for the user's status every 10 minutes
		// One more second for a reply to such a poll.
		idle(1000);
		// Life still above 0: the screen that has gone no longer polls.
		assertTrue(LoginState.getInstance().getUUIDLife() > 0);
	}

	/** Opens the main screen with the config, as the region picker does; returns once its checking dialog has closed. */
	private static ActivityController<MainActivityNEW> enter(AppConfigBean config) throws Exception {
		// setup runs create, start and resume, which begin the config check.
		ActivityController<MainActivityNEW> controller = Robolectric.buildActivity(MainActivityNEW.class,
				new Intent(app(), MainActivityNEW.class).putExtra("UP_CONFIG", config)).setup();
		Dialog checking = null;
		// Of several LoadingDialogs the latest shown one is kept.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof LoadingDialog) {
				checking = dialog;
			}
		}
		assertNotNull("no checking dialog", checking);
		assertEquals(app().getString(R.string.go_check_vpn_process),
				((TextView) checking.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
		// An effectively final copy for the lambda.
		Dialog shown = checking;
		MainActivityNEWVpnTest.until(() -> !shown.isShowing());
		assertFalse(checking.isShowing());
		return controller;
	}

	/** The latest alert dialog, once it shows the message. */
	private static AlertDialog alertDialog(String message) throws Exception {
		// An earlier alert dialog may still be the latest, so wait for the one with this message.
		MainActivityNEWVpnTest.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, String.valueOf(Shadows.shadowOf(dialog).getMessage()));
		assertTrue(dialog.isShowing());
		return dialog;
	}


	/** The config as the splash screen builds it from the location reply's pdnsd block. */
	private static AppConfigBean bean(JSONObject pdnsd, String md5) throws Exception {
		// The md5 is set as given, so a test can hand in one that differs from the block's.
		AppConfigBean bean = new AppConfigBean();
		bean.setMd5(md5);
		JSONArray urls = pdnsd.getJSONArray("url_list");
		for (int i = 0; i < urls.length(); i++) {
			// setUrls is called once for each entry of url_list, in order.
			bean.setUrls(urls.getString(i));
		}
		bean.setVersion(pdnsd.getInt("version"));
		return bean;
	}
}
