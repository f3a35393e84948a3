/*
 * Checks the service's licence gate. After a trial connection, ending trials on the server and
 * idling the looper 61000 ms, which is just past one 60 s check, must drop the VPN connection. It
 * must also kill the app's own process.
 */
package com.talsafen.sfly.vpn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.ui.MainActivityNEWVpnTest;
import com.talsafen.sfly.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The licence gate: the running service checks the user's life every 60 s. */
@RunWith(RobolectricTestRunner.class)
public class LocalVpnServiceGateTest extends AppTestBase {

	@Test
	public void theServiceStopsTheVpnOnceNoLifeIsLeft() throws Exception {
		MainActivityNEWVpnTest.startTrial();
		MainActivityNEWVpnTest.connect();
		assertTrue(CommonUtils.isVpnRealConnected());
		server.endTrials();
		idle(61000);
		MainActivityNEWVpnTest.until(() -> !CommonUtils.isVpnRealConnected());

		assertFalse(CommonUtils.isVpnRealConnected());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
