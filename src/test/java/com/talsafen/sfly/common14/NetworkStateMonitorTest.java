/*
 * Opens SignInRewardActivity, then sends the system's connectivity broadcast for a disconnected
 * mobile network, with no active network left on the manager, and checks that the open screen
 * shows the network-anomaly toast.
 */
package com.talsafen.sfly.common14;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.ui.SignInRewardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The system's network change reaches the screens that listen for ACTION_NETWORK_CHANGED. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateMonitorTest extends AppTestBase {

	@Test
	public void aLostNetworkReachesTheOpenScreen() throws Exception {
		launch(new Intent(app(), SignInRewardActivity.class));
		// Three seconds of idle let the screen's startup work and replies settle; resetting the
		// toast shadow afterwards leaves only toasts caused by the broadcast.
		idle(3000);
		ShadowToast.reset();

		// the system's broadcast for the lost mobile network
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, any lookup the app makes on the manager agrees with the
		// broadcast.
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		// Runs the main looper so the broadcast, and whatever it sets off, is delivered before the
		// toast is read.
		idle(500);

		assertEquals(app().getString(R.string.NetworkAnomalies), ShadowToast.getTextOfLatestToast());
	}
}
