package com.talsafen.sfly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.ShadowVpnBuilder;
import com.talsafen.sfly.dnsconfig.ConfigUpdater;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.vpn.LocalVpnService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVpnService;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNEWVpnTest extends AppTestBase {

	/** The test's own call: the server starts this device's three-day trial (it starts none by itself). */
	public static void startTrial() {
		// 3 * 86400 = 259200 seconds, three days.
		server.startTrial(LoginState.getInstance().getUUID(), 3 * 86400);
	}

	public static Activity mainScreen() throws Exception {
		grantPermissions();
		// Follow from Splash until MainActivityNEW starts, for up to 15000 ms.
		Activity main = follow(launch(new Intent(app(), SplashActivity.class)), MainActivityNEW.class, 15000);
		// Wait up to 50 times 200 ms, 10 s, for the DNS config to be in place.
		for (int i = 0; i < 50 && !ConfigUpdater.checkConfig(main); i++) {
			idle(200);
		}
		idle(3100);
		return main;
	}

	public static void until(java.util.function.BooleanSupplier done) throws Exception {
		// At most 50 rounds of 200 ms, 10 s; on timeout it returns without failing, so callers
		// assert afterwards.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			idle(200);
		}
	}

	public static Activity connect() throws Exception {
		Activity main = mainScreen();
		main.findViewById(R.id.open_vpn_back).performClick();
		ShadowActivity.IntentForResult consent = Shadows.shadowOf(main).getNextStartedActivityForResult();
		// Requests other than 100, the consent, are skipped.
		while (consent != null && consent.requestCode != 100) { // earlier starts, Splash's included
			consent = Shadows.shadowOf(main).getNextStartedActivityForResult();
		}
		assertEquals(100, consent.requestCode);
		// A null prepare result tells the service that consent is already given.
		ShadowVpnService.setPrepareResult(null); // the user consents: the system now holds the approval
		Shadows.shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
		until(CommonUtils::isVpnRealConnected);
		return main;
	}

	@Test
	public void connectsDisconnectsAndConnectsAgainFromTheMainScreen() throws Exception {
		startTrial();
		Activity main = connect();
		// the service runs in a process of its own: stopping the VPN ends that process, not the app's
		assertEquals("com.talsafen.sfly:vpn", app().getPackageManager()
				.getServiceInfo(new ComponentName(app(), LocalVpnService.class), 0).processName);

		assertTrue(CommonUtils.isVpnRealConnected());
		// The tunnel values the service handed to the VPN builder.
		assertEquals(Collections.singletonList("198.51.100.10/32"), ShadowVpnBuilder.addresses);
		assertEquals(Collections.singletonList("0.0.0.0/0"), ShadowVpnBuilder.routes);
		assertEquals(Collections.singletonList("8.8.4.4"), ShadowVpnBuilder.dnsServers);
		assertEquals(1475, ShadowVpnBuilder.mtu);
		until(() -> main.findViewById(R.id.close_vpn).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.close_vpn).getVisibility());

		// a packet handler that dies is started again on the same tunnel: the VPN stays up
		LocalVpnService.watchdogThread.testKillTun();
		// Real time, not idle: the watchdog restarts the handler on its own thread.
		Thread.sleep(2500);
		assertTrue(LocalVpnService.watchdogThread.isUP());

		idle(3100);
		main.findViewById(R.id.close_vpn).performClick();
		idle(3100);

		assertFalse(CommonUtils.isVpnRealConnected());
		assertFalse(LocalVpnService.vpnIsRunning());
		// The kill of the service's process is recorded against this process id.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(View.GONE, main.findViewById(R.id.close_vpn).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.open_vpn).getVisibility());
		// leaving the screen lets the service go, and coming back binds it again
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		assertTrue(Shadows.shadowOf(app()).getUnboundServiceConnections().contains(MainActivityNEW.vpnServiceConnection));
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		until(() -> MainActivityNEW.remoteVpnService != null);
		assertTrue(MainActivityNEW.remoteVpnService != null);

		// again in the same run: the DNS daemon's thread is made anew; the service asks the server
		// for the user's status off its main thread, so a slow reply holds up no start command
		synchronized (server) {
			// Holding the server lock stalls its replies, so the click must return within 5 s
			// anyway.
			long begin = System.currentTimeMillis();
			main.findViewById(R.id.open_vpn_back).performClick();
			idle(200);
			assertTrue(System.currentTimeMillis() - begin < 5000);
		}
		// Once the lock is let go the reply comes and the tunnel comes up.
		until(CommonUtils::isVpnRealConnected);
		assertTrue(CommonUtils.isVpnRealConnected());
		until(() -> main.findViewById(R.id.close_vpn).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.close_vpn).getVisibility());
	}
}
