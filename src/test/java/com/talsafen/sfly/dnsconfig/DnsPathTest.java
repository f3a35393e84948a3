/*
 * Runs the app's DNS code against real loopback sockets. answerer binds a UDP socket to a free
 * port and answers queries on a daemon thread. Two tests point a CheckDNSBean at it, or at a port
 * that was bound and released, and call DnsCheckHelper. The service test stores a config string
 * and a blocked-hosts file, then starts DnsService through Robolectric. It finds the running pdnsd
 * thread by its top stack frame, reads the config the service wrote, and finally terminates and
 * joins that thread.
 */
package com.talsafen.sfly.dnsconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.data.bean.CheckDNSBean;
import com.talsafen.sfly.data.bean.CheckDNSrouteBean;
import com.talsafen.sfly.proxy.DnsProxy;
import com.talsafen.sfly.utils.VpnPreferences;
import com.talsafen.sfly.vpn.DnsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * The app's DNS side: the network check resolves its route domains with dnsjava through
 * CommonUtils.checkDNS against a DNS server on loopback that the test runs, and the DNS service
 * writes the pdnsd config and runs the pdnsd daemon with it.
 */
@RunWith(RobolectricTestRunner.class)
public class DnsPathTest extends AppTestBase {

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	/** A DNS server on 127.0.0.1 and a free UDP port: A records for the names it knows, NXDOMAIN for the rest. */
	private static DatagramSocket answerer(Map<String, String> addresses) throws IOException {
		// Port 0 lets the system pick a free port, so tests never clash on a fixed number; callers
		// read the port back with getLocalPort.
		DatagramSocket socket = new DatagramSocket(0, LOOPBACK);
		Thread thread = new Thread(() -> {
			// 512 bytes is the usual ceiling of a DNS message over UDP, which is enough for the
			// single-question queries the checker sends.
			byte[] buffer = new byte[512];
			// When the test closes the socket, the blocked receive throws and the catch swallows
			// it. This check then ends the loop, and with it the thread.
			while (!socket.isClosed()) {
				try {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					socket.receive(packet);
					// Only the received length is parsed. The buffer is reused across packets, so
					// bytes past getLength can be left over from an earlier query.
					Message query = new Message(Arrays.copyOf(packet.getData(), packet.getLength()));
					Record question = query.getQuestion();
					// The reply carries the query's ID so the resolver can match it to its
					// request, and QR marks it as a response rather than a query.
					Message reply = new Message(query.getHeader().getID());
					reply.getHeader().setFlag(Flags.QR);
					reply.addRecord(question, Section.QUESTION);
					// dnsjava names are absolute, so the lookup key ends in a dot. For example, a
					// query for route.example is found under "route.example.".
					String address = addresses.get(question.getName().toString());
					if (address == null) {
						reply.getHeader().setRcode(Rcode.NXDOMAIN);
					} else {
						// A known name gets one IN A record with a 60-second TTL and the mapped
						// address.
						reply.addRecord(new ARecord(question.getName(), DClass.IN, 60, InetAddress.getByName(address)), Section.ANSWER);
					}
					byte[] wire = reply.toWire();
					socket.send(new DatagramPacket(wire, wire.length, packet.getSocketAddress()));
				} catch (IOException closed) {
					// the test is over
				}
			}
		});
		// As a daemon thread, a loop still blocked in receive cannot keep the JVM alive after the
		// tests end.
		thread.setDaemon(true);
		thread.start();
		return socket;
	}

	@Test
	public void routeCheckResolvesItsDomainsThroughTheRouteDns() throws Exception {
		// try-with-resources closes the socket at the end of the block, which also stops the
		// answerer thread.
		try (DatagramSocket dns = answerer(Collections.singletonMap("route.example.", "192.0.2.10"))) {
			CheckDNSBean route = new CheckDNSBean();
			route.setIp(new String[]{LOOPBACK.getHostAddress()});
			route.setPort(String.valueOf(dns.getLocalPort()));
			route.addDomainsKEY("route.example");
			route.addDomainsKEY("gone.example");

			// checkSS5 fills in the CheckDNSrouteBean of each domain registered with
			// addDomainsKEY, and the assertions below read those results back from
			// route.getDomains().
			DnsCheckHelper.checkSS5(route);

			CheckDNSrouteBean found = route.getDomains().get("route.example");
			assertTrue(found.isConnect());
			assertEquals(Collections.singletonList("192.0.2.10"), found.getIp());
			// getReIp holds the DNS server the answer came from, here the loopback answerer.
			assertEquals(LOOPBACK.getHostAddress(), found.getReIp());
			// The answerer has no entry for gone.example, so it replies NXDOMAIN; the domain is
			// then marked unconnected with an empty address list.
			CheckDNSrouteBean gone = route.getDomains().get("gone.example");
			assertFalse(gone.isConnect());
			assertTrue(gone.getIp().isEmpty());
		}
	}

	@Test
	public void dnsServerThatRefusesFailsTheCheck() throws Exception {
		// A port that was bound and closed at once has nothing listening on it, so a query sent
		// there gets no DNS answer and checkDns must report false.
		int closedPort;
		try (DatagramSocket probe = new DatagramSocket(0, LOOPBACK)) {
			closedPort = probe.getLocalPort();
		}
		CheckDNSBean server = new CheckDNSBean();
		server.setIp(new String[]{LOOPBACK.getHostAddress()});
		server.setPort(String.valueOf(closedPort));
		server.setDomain("route.example");

		assertFalse(DnsCheckHelper.checkDns(server));
	}

	@Test
	public void dnsServiceRunsPdnsdWithTheConfigAndBlockedHosts() throws Exception {
		File files = app().getFilesDir();
		// The stored config names a cache_dir other than the app's files directory. The assertion
		// on the written file expects the service to replace it with getFilesDir's absolute path.
		VpnPreferences.getInstance().setDNSConfig("global {\n\tcache_dir=\"/data/data/com.goldenkey.netfly/files\";\n"
				+ "\tstatus_ctl=on;\n}\nserver {\n\tlabel=\"114-dns\";\n}\n");
		// The blocked-hosts file holds one host per line. The assertion on pdnsd.conf expects each
		// host to become an rr block with ns = localhost.
		Files.write(new File(files, "bad_net_hosts.conf").toPath(), "ads.example\n".getBytes(StandardCharsets.UTF_8));

		// The intent carries unlock and isvip set to true. startCommand calls onStartCommand
		// directly, with no flags and start id 1.
		Robolectric.buildService(DnsService.class, new Intent().putExtra("unlock", true).putExtra("isvip", true))
				.create().startCommand(0, 1);
		DnsProxy pdnsd = null;
		// Polls every 50 ms for up to 5 s. A thread counts as pdnsd only if it is a DnsProxy whose
		// top frame is pdnsdMain, that is, the daemon's main loop has been entered.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				StackTraceElement[] stack = thread.getStackTrace();
				if (thread instanceof DnsProxy && stack.length > 0 && stack[0].getMethodName().equals("pdnsdMain")) {
					pdnsd = (DnsProxy) thread;
				}
			}
			if (pdnsd != null) break;
		}
		assertTrue("pdnsd is not running", pdnsd != null);

		// The file is read only after pdnsd is seen running, so the service has written it by
		// then.
		String conf = new String(Files.readAllBytes(new File(files, "pdnsd.conf").toPath()), StandardCharsets.UTF_8);
		assertTrue(conf, conf.startsWith("global {\n\tcache_dir=\"" + files.getAbsolutePath() + "\";\n"));
		assertTrue(conf, conf.contains("label=\"114-dns\";"));
		assertTrue(conf, conf.contains("\nrr {\nname = ads.example;\nns = localhost;\n"));
		// A pdnsd.cache file in the files directory shows that the daemon used the rewritten
		// cache_dir.
		assertTrue(new File(files, "pdnsd.cache").exists());

		// terminate asks the daemon to stop. The join waits up to 2 s, and isAlive being false
		// proves it actually exited.
		pdnsd.terminate();
		pdnsd.join(2000);
		assertFalse(pdnsd.isAlive());
	}
}
