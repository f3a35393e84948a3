package com.talsafen.sfly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.dnsconfig.ConfigUpdaterTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The network check's four stages against the local server (location and config, its DNS
 * responder, the route names it resolves) and this machine (TCP to port 443 of those addresses).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckVPNActivityTest extends AppTestBase {

	@After
	public void serveAll() {
		// Called with no path, so the refusals of a test do not reach the next one.
		server.refuse();
	}

	/** Runs the check on a new screen and returns the four stage texts. */
	private static List<String> check(Activity screen) throws Exception {
		screen.findViewById(R.id.check_vpn_button).performClick();
		TextView last = screen.findViewById(R.id.check_text4);
		// Stage four's text stays empty until the check ends. The loop waits at most 100 × 300 ms
		// = 30 s.
		for (int i = 0; i < 100 && last.getText().length() == 0; i++) {
			idle(300);
		}
		return Arrays.asList(text(screen, R.id.check_text1), text(screen, R.id.check_text2),
				text(screen, R.id.check_text3), text(screen, R.id.check_text4));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void allStagesPassAndTheReportsReachTheServer() throws Exception {
		// Counted first, because reports from earlier tests stay on the server. The new report
		// sits at this index.
		int reports = server.received("check report").size();
		Activity screen = launch(new Intent(app(), CheckVPNActivity.class));
		String done = screen.getString(R.string.complish);
		List<String> stages;
		// Port 443 on the loopback address is bound only while the check runs, so the TCP stages
		// can connect. The socket closes afterwards.
		try (ServerSocket https = new ServerSocket()) {
			https.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443));
			stages = check(screen);
		}
		assertEquals(Arrays.asList(done, done, done, done), stages);
		// Reports are sent after the check, so they arrive later.
		MainActivityNEWVpnTest.until(() -> server.received("check report").size() > reports);
		Map<String, String> report = server.received("check report").get(reports);
		assertTrue(report.get("tcp"), report.get("tcp").contains("connect=true"));
		assertTrue(report.get("route"), report.get("route").contains("connect=true"));

		((EditText) screen.findViewById(R.id.user_mail)).setText("me@example.org");
		screen.findViewById(R.id.check_vpn_button_4).performClick();
		MainActivityNEWVpnTest.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(screen.getString(R.string.FeedbackSuccess), ShadowToast.getTextOfLatestToast());
		// The feedback with the e-mail address is the next report after the check's own report.
		assertEquals("me@example.org", server.received("check report").get(reports + 1).get("mail"));

		screen.findViewById(R.id.copy_button).performClick();
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text(screen, R.id.check_id1), clipboard.getText().toString());
		assertEquals(screen.getString(R.string.check_vpn_line16), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachFailedStageIsShown() throws Exception {
		String done = app().getString(R.string.complish);
		String error = app().getString(R.string.dialog_error_title);

		// no location from the server, and nothing on port 443 of the route addresses
		server.refuse("/location/");
		// Refusing /location/ fails stage one. Stage four finds nothing listening on port 443.
		assertEquals(Arrays.asList(error, done, done, error), check(launch(new Intent(app(), CheckVPNActivity.class))));

		// the server's DNS refuses: its own check fails and the route names stay unresolved
		server.refuse("dns");
		assertEquals(Arrays.asList(done, error, error, done), check(launch(new Intent(app(), CheckVPNActivity.class))));
	}

	@Test
	public void aReplyWithoutItsSectionFailsTheStage() throws Exception {
		String error = app().getString(R.string.dialog_error_title);
		// a location reply without its pdnsd config
		JSONObject location = ConfigUpdaterTest.locationReply();
		location.remove("pdnsd");
		CheckVPNActivity screen = (CheckVPNActivity) launch(new Intent(app(), CheckVPNActivity.class));
		// The callback is called directly, with no request, so the reply can lack its section.
		screen.locationCallback.onResponse(location);
		idle(100);
		assertEquals(error, text(screen, R.id.check_text1));

		// a check config reply without its check section: the DNS stage and the ones after it fail
		screen = (CheckVPNActivity) launch(new Intent(app(), CheckVPNActivity.class));
		// An empty object has no check section at all.
		screen.checkInfoCallback.onResponse(new JSONObject());
		for (int i = 0; i < 100 && text(screen, R.id.check_text4).isEmpty(); i++) {
			idle(300);
		}
		assertEquals(Arrays.asList(error, error, error), Arrays.asList(text(screen, R.id.check_text2),
				text(screen, R.id.check_text3), text(screen, R.id.check_text4)));
	}
}
