/*
 * Tests what the main screen checks when its connect button is pressed, before it asks for VPN
 * consent. No network shows the network error and starts nothing. A guest with no life left and no
 * VIP gets a dialog that leads to LoginActivity, and no tunnel comes up. A user with a trial
 * reaches the consent request, code 100; cancelling it starts no service.
 */
package com.talsafen.sfly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.dialog.NetworkErrorDialog;
import com.talsafen.sfly.dialog.NoNetworkDialog;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's checks before it asks to connect: network first, then the user's life; and a refused consent. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityNEWConnectChecksTest extends AppTestBase {

	@Test
	public void withoutNetworkItShowsTheNetworkError() throws Exception {
		Activity main = MainActivityNEWVpnTest.mainScreen();
		// Drains the earlier starts, so the check after the click sees only what the click
		// started.
		while (Shadows.shadowOf(main).getNextStartedActivityForResult() != null) {
			// the starts so far, Splash's included
		}
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports that there is no network.
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		main.findViewById(R.id.open_vpn_back).performClick();

		assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkErrorDialog);
		assertEquals(null, Shadows.shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void aGuestWithNoTrialIsSentToLogInAndNoTunnelComesUp() throws Exception {
		// the start's path: the server starts no trial by itself
		Activity main = MainActivityNEWVpnTest.mainScreen();
		// The guest starts with zero life and no VIP, which is the case that leads to the login
		// dialog.
		assertEquals(0, LoginState.getInstance().getUUIDLife());
		assertFalse(LoginState.getInstance().isVip());
		main.findViewById(R.id.open_vpn_back).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NoNetworkDialog);
		// The dialog's reload button is relabeled to lead to log-in and registration.
		assertEquals(main.getString(R.string.login_regist), ((TextView) dialog.findViewById(R.id.reload)).getText().toString());
		dialog.findViewById(R.id.reload).performClick();
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Gives any background start time to run before the tunnel is checked.
		idle(3000);
		assertFalse(CommonUtils.isVpnRealConnected());
	}

	@Test
	public void aRefusedConsentStartsNoVpn() throws Exception {
		MainActivityNEWVpnTest.startTrial();
		AppPrefs.getInstance().setDNSConfigVersion(0); // the device has no DNS config yet
		Activity main = MainActivityNEWVpnTest.mainScreen();
		runStartedServices(); // the starts so far
		main.findViewById(R.id.open_vpn_back).performClick();
		ShadowActivity.IntentForResult consent = Shadows.shadowOf(main).getNextStartedActivityForResult();
		// Skips the earlier starts until the request with code 100, the one whose result the
		// screen reads as consent.
		while (consent.requestCode != 100) { // earlier starts, Splash's included
			consent = Shadows.shadowOf(main).getNextStartedActivityForResult();
		}
		Shadows.shadowOf(main).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);

		// The cancelled result must not start any service.
		assertNull(Shadows.shadowOf(app()).getNextStartedService());
		assertFalse(CommonUtils.isVpnRealConnected());
	}
}
