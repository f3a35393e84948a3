/*
 * Tests the splash screen's start-up path: the permission request, the location and region
 * replies, and the move to the main screen. The tests drive SplashActivity on to the main screen
 * through follow from the base class. They also feed replies straight into its regionCallback and
 * locationCallback fields, to check a reply that arrives late or carries only some parts.
 */
package com.talsafen.sfly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.dialog.PermissionConfirmDialog;
import com.talsafen.sfly.dialog.PermissionDialog;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.RemoteVpnSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestBase {

	@Test
	public void startReachesMainScreenWithTheServersHostsLocationAndRegion() throws Exception {
		// Permissions are granted up front here, whereas the last test leaves them ungranted and
		// the splash opens a PermissionDialog.
		grantPermissions();
		// the last launch was in CN with this config version: the new region's config is fetched
		RemoteVpnSettings.setSavedUserLocation("CN");
		RemoteVpnSettings.setServerConfig("{}");
		AppPrefs.getInstance().setConfigVersion(1);
		Activity splash = launch(new Intent(app(), SplashActivity.class));
		Activity activity = follow(splash, MainActivityNEW.class, 15000);

		assertEquals(MainActivityNEW.class, activity.getClass());
		// Two host entries are expected, in this order: the server's base URL, then a localhost
		// URL on the server's port.
		assertEquals(Arrays.asList(server.baseUrl(), "http://localhost:" + server.port()),
				AppPrefs.getInstance().getHostIps());
		assertEquals("局域网", RemoteVpnSettings.getLocation());
		assertEquals("NCN", AppPrefs.getInstance().getSavedUserLocation());
		assertEquals("other", LoginState.getInstance().getRegion());
		// The saved config no longer equals the empty object set above, so a new config was
		// fetched and stored.
		assertNotEquals("{}", RemoteVpnSettings.getServerConfig());

		// a region reply that comes after the start has moved on opens no second main screen
		((SplashActivity) splash).regionCallback.onResponse(new JSONObject().put("region", "other"));
		// Half a second later no activity start is recorded, so the late reply did not open the
		// main screen again.
		idle(500);
		assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aLocationReplyWithoutDnsAndProxyBlocksKeepsThePortAndGoesOn() throws Exception {
		grantPermissions();
		SplashActivity splash = (SplashActivity) launch(new Intent(app(), SplashActivity.class));
		// The port saved before the reply. A location reply without the DNS and proxy parts must
		// leave it unchanged.
		String port = AppPrefs.getInstance().getProxyPort();
		splash.locationCallback.onSuccess(new JSONObject().put("location", "局域网").put("version", 1), 200);

		assertEquals(port, AppPrefs.getInstance().getProxyPort());
		assertEquals(MainActivityNEW.class, follow(splash, MainActivityNEW.class, 15000).getClass());
	}

	@Test
	public void deniedPermissionsAskAgainAndCancelEndsTheApp() throws Exception {
		Activity splash = launch(new Intent(app(), SplashActivity.class));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof PermissionDialog);
		ask.findViewById(R.id.confirm).performClick();
		// Confirming the dialog requests permissions with code 10001, the same code the result
		// below is delivered with.
		assertEquals(10001, Shadows.shadowOf(splash).getLastRequestedPermission().requestCode);

		String[] permissions = {Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		int denied = PackageManager.PERMISSION_DENIED;
		// With all three permissions denied, the splash shows a PermissionConfirmDialog rather
		// than asking again at once.
		splash.onRequestPermissionsResult(10001, permissions, new int[]{denied, denied, denied});
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again instanceof PermissionConfirmDialog);
		again.findViewById(R.id.cancel).performClick();

		assertTrue(splash.isFinishing());
		// Any activity started in the next seven seconds must have no component, so no screen of
		// the app opens after cancelling.
		idle(7000);
		for (Intent started; (started = Shadows.shadowOf(splash).getNextStartedActivity()) != null; ) {
			assertNull(started.getComponent());
		}
	}
}
