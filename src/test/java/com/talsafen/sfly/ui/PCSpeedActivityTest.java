/*
 * Drives PC sharing of the running VPN from start to end. The MainActivityNEWVpnTest helpers start
 * a trial and connect, and the line control is checked to refuse a change while connected. On
 * PCSpeedActivity the start is refused without Wi-Fi info. With a faked Wi-Fi address it shows
 * that address and port 1400, sends SS5_START, and carries a real SOCKS5 round trip. A reopened
 * screen shows the running state, and the stop sends SS5_STOP and closes the port. The help
 * buttons and the consent path after the VPN has stopped come last. startedActions reads the
 * queued service intents and sharing probes the real socket.
 */
package com.talsafen.sfly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.vpn.LocalVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;

/** PC sharing on the running VPN (its SOCKS5 proxy), and the line that stays as it is while connected. */
@RunWith(RobolectricTestRunner.class)
public class PCSpeedActivityTest extends AppTestBase {

	/** The actions of the service intents started so far and not yet delivered. */
	private static String startedActions() {
		// Each action is followed by a space, so contains("SS5_START") matches wherever it sits in
		// the queue; the result is empty when nothing was started. The asserts also pass this
		// string as their message, so a failure prints the whole queue.
		StringBuilder actions = new StringBuilder();
		for (Intent intent : Shadows.shadowOf(app()).getAllStartedServices()) {
			actions.append(intent.getAction()).append(' ');
		}
		return actions.toString();
	}

	/** Whether the shared SOCKS5 port takes connections. */
	private static boolean sharing() {
		// Any IOException, a refused connection included, counts as not sharing; the probe socket
		// is closed at once by try-with-resources, so it never holds the proxy open.
		try (Socket socket = new Socket("127.0.0.1", 1400)) {
			return true;
		} catch (IOException refused) {
			return false;
		}
	}

	@Test
	public void pcSharingShowsTheSocks5AddressAndStartsAndStopsIt() throws Exception {
		MainActivityNEWVpnTest.startTrial();
		Activity main = MainActivityNEWVpnTest.connect();

		// while connected the line stays as it is
		while (Shadows.shadowOf(main).getNextStartedActivityForResult() != null) {
			// the starts so far
		}
		main.findViewById(R.id.up_line).performClick();
		// Instead of opening the picker, the click only toasts line_selected_tips; the assertNull
		// confirms no picker was asked for.
		assertEquals(main.getString(R.string.line_selected_tips), ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(main).getNextStartedActivityForResult());

		Activity screen = launch(new Intent(app(), PCSpeedActivity.class));
		View start = screen.findViewById(R.id.start_pc_accelerate_btn);
		start.performClick();
		// Wi-Fi has no connection info yet, so the start is refused with wifi_active_msg and the
		// start button stays up.
		assertEquals(screen.getString(R.string.wifi_active_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, start.getVisibility());

		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
		Shadows.shadowOf(wifi).setConnectionInfo(info);
		start.performClick();
		assertEquals(screen.getString(R.string.sockets5_ip, "192.168.1.23", "1400"),
				((TextView) screen.findViewById(R.id.pc_accelerate_socket_ip)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.stop_pc_accelerate_btn).getVisibility());
		assertTrue(startedActions(), startedActions().contains("SS5_START"));
		// The running flag is read only after idle(300); until then waits on the real port, which
		// can open later than the flag is set.
		idle(300);
		assertTrue(LocalVpnService.isSS5Running);
		MainActivityNEWVpnTest.until(PCSpeedActivityTest::sharing);
		// a PC's SOCKS5 client reaches a server through the shared port and gets its bytes back
		try (ServerSocket echo = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// The echo server binds to a free loopback port (port 0) with a backlog of 1. This
			// thread accepts one peer, writes back exactly the one byte it reads and ends; an
			// IOException only ends the thread.
			new Thread(() -> {
				try (Socket peer = echo.accept()) {
					peer.getOutputStream().write(peer.getInputStream().read());
				} catch (IOException ignored) {
				}
			}).start();
			// Proxy.Type.SOCKS makes the JDK socket do the SOCKS handshake with port 1400.
			// createUnresolved hands the name "localhost" to the proxy to resolve, and the connect
			// gives up after 5000 ms. Byte 42 must come back through the proxy.
			try (Socket pc = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1400)))) {
				pc.connect(InetSocketAddress.createUnresolved("localhost", echo.getLocalPort()), 5000);
				pc.getOutputStream().write(42);
				assertEquals(42, pc.getInputStream().read());
			}
		}
		// the screen opened again shows the sharing
		Activity reopened = launch(new Intent(app(), PCSpeedActivity.class));
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.stop_pc_accelerate_btn).getVisibility());

		// The stop is clicked on the first screen instance; the reopened one only served to read
		// the state.
		screen.findViewById(R.id.stop_pc_accelerate_btn).performClick();
		assertTrue(startedActions(), startedActions().contains("SS5_STOP"));
		assertEquals(View.VISIBLE, start.getVisibility());
		idle(300);
		assertFalse(LocalVpnService.isSS5Running);
		// Waits until the port refuses connections, then asserts it once more.
		MainActivityNEWVpnTest.until(() -> !sharing());
		assertFalse(sharing());
		reopened = launch(new Intent(app(), PCSpeedActivity.class));
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.start_pc_accelerate_btn).getVisibility());

		// The socks5 help button opens WebLoadActivity, which is launched here to check its title
		// and the URL its WebView loaded.
		screen.findViewById(R.id.set_sockets5_btn).performClick();
		Intent help = Shadows.shadowOf(screen).getNextStartedActivity();
		Activity page = launch(help);
		assertEquals(WebLoadActivity.class, page.getClass());
		assertEquals(screen.getString(R.string.how_to_set_sockets5),
				((TextView) page.findViewById(R.id.activity_title_text)).getText().toString());
		assertEquals(ApiConstants.SOCKS5_HELP_URL,
				Shadows.shadowOf((WebView) page.findViewById(R.id.web_load_view)).getLastLoadedUrl());
		// For the Firefox help only the URL extra of the started intent is checked; that page is
		// not launched.
		screen.findViewById(R.id.set_firefox_btn).performClick();
		assertEquals(ApiConstants.FIREFOX_HELP_URL,
				Shadows.shadowOf(screen).getNextStartedActivity().getStringExtra("key_web_load_url"));

		// the VPN stopped and its approval since given to another app: the start asks the user
		// again, and after the consent starts the sharing with the VPN
		idle(3100);
		main.findViewById(R.id.close_vpn).performClick();
		MainActivityNEWVpnTest.until(() -> !CommonUtils.isVpnRealConnected());
		// A non-null prepare result makes VpnService.prepare ask for consent, so the start opens
		// the consent screen with request code 100.
		ShadowVpnService.setPrepareResult(new Intent());
		start.performClick();
		ShadowActivity.IntentForResult consent = Shadows.shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(100, consent.requestCode);
		// Clearing the prepare result before delivering RESULT_OK lets the consent go through, and
		// the screen then sends SS5_START.
		ShadowVpnService.setPrepareResult(null);
		Shadows.shadowOf(screen).receiveResult(consent.intent, Activity.RESULT_OK, null);
		assertTrue(startedActions(), startedActions().contains("SS5_START"));
	}
}
