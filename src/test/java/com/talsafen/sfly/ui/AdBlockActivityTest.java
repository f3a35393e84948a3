/*
 * Checks the ad-block screen against a connected VPN. A video app is installed into the shadow
 * PackageManager before connecting, and the screen's grid must list it. Each switch tap must take
 * the VPN down and back up with the matching DNS config stored. The expected configs are read from
 * the server stub's pdnsd files, so the comparison is against what the server served.
 */
package com.talsafen.sfly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.manager.RemoteVpnSettings;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.VpnPreferences;
import com.talsafen.sfly.vpn.LocalVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Ad blocking: the video apps found, and the switch that restarts the VPN with or without the ad list. */
@RunWith(RobolectricTestRunner.class)
public class AdBlockActivityTest extends AppTestBase {

	/**
	 * Reads the same file the stub server hands out, so the stored config must match it character
	 * for character.
	 */
	private static String configFile(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/server/data/pdnsd", name)), "UTF-8");
	}

	/**
	 * Waits for the VPN to go down and come up again. Its service ends its process when it stops
	 * (LocalVpnService.onStopVpn), so the next start finds a new service, as on Android.
	 */
	private static void untilRestarted() throws Exception {
		MainActivityNEWVpnTest.until(() -> !CommonUtils.isVpnRealConnected());
		// Dropping the cached LocalVpnService makes the next start build a new instance, as a new
		// process would.
		services.remove(LocalVpnService.class.getName());
		MainActivityNEWVpnTest.until(CommonUtils::isVpnRealConnected);
	}

	@Test
	public void adBlockingListsTheVideoAppsAndRestartsTheVpnWithTheSwitch() throws Exception {
		MainActivityNEWVpnTest.startTrial();
		// Only packageName and a label are set, which the grid needs to list the app.
		PackageInfo video = new PackageInfo();
		video.packageName = "com.youku.phone";
		video.applicationInfo = new ApplicationInfo();
		video.applicationInfo.packageName = video.packageName;
		video.applicationInfo.nonLocalizedLabel = "Youku";
		Shadows.shadowOf(app().getPackageManager()).installPackage(video);
		MainActivityNEWVpnTest.connect();
		assertTrue(VpnPreferences.getInstance().getKeyForAD());
		// With ad blocking on, the stored config is the ad variant.
		assertEquals(configFile("pdnsd_ncn_ad.conf"), VpnPreferences.getInstance().getDNSConfig());

		Activity screen = launch(new Intent(app(), AdBlockActivity.class));
		GridView grid = screen.findViewById(R.id.gv_ad_block);
		// The adapter is set asynchronously, so the test waits for it before counting rows.
		MainActivityNEWVpnTest.until(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("com.youku.phone", ((PackageInfo) grid.getAdapter().getItem(0)).packageName);
		assertEquals(screen.getString(R.string.ad_blocking_video), ((TextView) screen.findViewById(R.id.tv_ad_block)).getText().toString());

		// off: the VPN goes down and comes back without the ad list
		screen.findViewById(R.id.ll_ad_block).performClick();
		// Right after the click, the latest dialog is the wait shown during the restart.
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		untilRestarted();
		// The idle lets the dismissal run after the VPN is back.
		idle(500);
		assertFalse(waiting.isShowing());
		assertFalse(VpnPreferences.getInstance().getKeyForAD());
		assertEquals(configFile("pdnsd_ncn.conf"), VpnPreferences.getInstance().getDNSConfig());
		// The absence of a start-failure toast shows the restart went through.
		assertFalse(screen.getString(R.string.start_vpn_fail).equals(ShadowToast.getTextOfLatestToast()));

		// on again
		screen.findViewById(R.id.adblock_bg_adblock_normal).performClick();
		untilRestarted();
		// After the second restart, the remote setting reports ad blocking on as well.
		assertTrue(RemoteVpnSettings.isAdOpen());
		assertTrue(VpnPreferences.getInstance().getKeyForAD());
		assertEquals(configFile("pdnsd_ncn_ad.conf"), VpnPreferences.getInstance().getDNSConfig());
	}
}
