/*
 * Runs TcpProxySessionRunnable and TunPacketHandler against real loopback sockets. For a relay,
 * the test accepts the app's connection on a ServerSocketChannel and records the connection's real
 * target in EngineSocketCache, keyed by the app socket's local port. The session reads that entry
 * to connect onward. An HTTP server that returns the body reversed proves bytes crossed in both
 * directions. The port-lookup tests open sockets under the test's own uid, or under a chosen uid
 * through setpriv. They register a package name for that uid in the shadow PackageManager and
 * compare getAppNameByPort with it.
 */
package com.talsafen.sfly.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.utils.AccelSettings;
import com.talsafen.sfly.vpn.TcpSocketCache;
import com.talsafen.sfly.vpn.TunPacketHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardProtocolFamily;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The packet engine's TCP side as the Java code meets it: the engine asks which app owns an
 * intercepted connection's port (TunPacketHandler upcall, read from the kernel's /proc/net/tcp
 * tables) and hands the connection to a TcpProxySessionRunnable, which finds the original target in
 * the engine's socket cache and relays the bytes. The test plays the engine: it opens the
 * intercepted connection on loopback and notes its target in the cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TcpSessionTest.EngineSocketCache.class)
public class TcpSessionTest extends AppTestBase {

	/**
	 * Stands in for libpnat's cache of intercepted connections (TcpSocketCache.getCacheEntry): the
	 * original destination of each connection by its source port, packed as the engine packs it
	 * (IPv4 in the upper 32 bits, port in the lower 16), 0 when the port is unknown.
	 */
	@Implements(TcpSocketCache.class)
	public static class EngineSocketCache {
		/**
		 * A concurrent map because session threads read entries while the test thread writes them.
		 */
		static final Map<Integer, Long> entries = new ConcurrentHashMap<>();

		@Implementation
		protected static long getCacheEntry(int entryId) {
			// A missing port yields 0, which the session constructor rejects;
			// sessionOfAnUnknownPortIsRefused checks this.
			Long entry = entries.get(entryId);
			return entry == null ? 0 : entry;
		}

		static void intercepted(int sourcePort, InetSocketAddress target) {
			long ip = ByteBuffer.wrap(target.getAddress().getAddress()).getInt();
			entries.put(sourcePort, (ip << 32) | target.getPort());
		}
	}

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	@Test
	public void relayCarriesAnHttpExchangeBothWays() throws Exception {
		// The fixed seed makes the body the same on every run. At 30000 bytes it spans many of
		// readAll's 4096-byte reads.
		byte[] body = new byte[30000];
		new Random(7).nextBytes(body);
		HttpServer http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
		http.createContext("/upload", exchange -> {
			byte[] got = exchange.getRequestBody().readAllBytes();
			byte[] reply = new byte[got.length];
			for (int i = 0; i < got.length; i++) {
				// The handler returns the upload reversed, so a reply equal to the reversed body
				// shows the bytes crossed intact and in order in both directions.
				reply[i] = got[got.length - 1 - i];
			}
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		http.start();
		// engine receives the connection the app opens, in the way the packet engine receives an
		// intercepted connection.
		try (ServerSocketChannel engine = ServerSocketChannel.open().bind(new InetSocketAddress(LOOPBACK, 0));
			 Socket app = new Socket(LOOPBACK, engine.socket().getLocalPort())) {
			SocketChannel intercepted = engine.accept();
			// The key is the app socket's local port, which is the remote port seen on the
			// intercepted channel.
			EngineSocketCache.intercepted(app.getLocalPort(), http.getAddress());
			Thread session = new Thread(new TcpProxySessionRunnable(AccelSettings.getInstance(), intercepted, "com.example.browser"));
			session.start();

			OutputStream out = app.getOutputStream();
			// HTTP/1.0 with a Content-Length makes the server close after its reply, so readAll
			// reaches end of stream.
			out.write(("POST /upload HTTP/1.0\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(body);
			out.flush();
			byte[] response = readAll(app.getInputStream());

			// The first 15 bytes are exactly the length of the status line "HTTP/1.1 200 OK".
			String head = new String(response, 0, 15, StandardCharsets.US_ASCII);
			assertEquals("HTTP/1.1 200 OK", head);
			// The body starts 4 bytes after the first blank line, which ends the headers.
			int start = indexOf(response, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII)) + 4;
			byte[] reply = Arrays.copyOfRange(response, start, response.length);
			byte[] expected = new byte[body.length];
			for (int i = 0; i < body.length; i++) {
				expected[i] = body[body.length - 1 - i];
			}
			assertArrayEquals(expected, reply);
			// the server closed its side: the relay closes the app's side and ends
			session.join(5000);
			assertFalse(session.isAlive());
			assertFalse(intercepted.isOpen());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void sessionOfAnUnknownPortIsRefused() throws Exception {
		try (ServerSocketChannel engine = ServerSocketChannel.open().bind(new InetSocketAddress(LOOPBACK, 0));
			 Socket app = new Socket(LOOPBACK, engine.socket().getLocalPort());
			 SocketChannel intercepted = engine.accept()) {
			// No cache entry was recorded for this port, so the constructor is expected to throw.
			new TcpProxySessionRunnable(AccelSettings.getInstance(), intercepted, "com.example.browser");
			fail("a session without a cache entry was built");
		} catch (Exception e) {
			// fail throws AssertionError, an Error, so this catch handles only the constructor's
			// exception and a built session still fails the test.
			assertTrue(e.getMessage(), e.getMessage().contains("unknown local Socket"));
		}
	}

	@Test
	public void refusedTargetEndsTheSession() throws Exception {
		int closedPort;
		// The port is bound and released at once, so a connect to it is refused.
		try (ServerSocket probe = new ServerSocket(0, 1, LOOPBACK)) {
			closedPort = probe.getLocalPort();
		}
		try (ServerSocketChannel engine = ServerSocketChannel.open().bind(new InetSocketAddress(LOOPBACK, 0));
			 Socket app = new Socket(LOOPBACK, engine.socket().getLocalPort());
			 SocketChannel intercepted = engine.accept()) {
			EngineSocketCache.intercepted(app.getLocalPort(), new InetSocketAddress(LOOPBACK, closedPort));
			Throwable[] thrown = new Throwable[1];
			Thread session = new Thread(new TcpProxySessionRunnable(AccelSettings.getInstance(), intercepted, "com.example.browser"));
			// Records any exception that escapes run. The null checked below shows the refused
			// connect is handled inside the session.
			session.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
			session.start();
			session.join(5000);
			assertFalse(session.isAlive());
			assertEquals(null, thrown[0]);
			assertFalse(intercepted.isOpen());
		}
	}

	@Test
	public void appOfAConnectionIsFoundByItsPort() throws Exception {
		// The unix:uid attribute of /proc/self gives this process's uid, which owns every socket
		// the test opens. This works only on Linux.
		int uid = (Integer) Files.getAttribute(Paths.get("/proc/self"), "unix:uid");
		Shadows.shadowOf(app().getPackageManager()).setNameForUid(uid, "com.example.browser");
		TunPacketHandler engine = new TunPacketHandler(null, app());
		// an IPv4 socket is listed in /proc/net/tcp, a dual-stack one (Java's default) in /proc/net/tcp6
		try (ServerSocket server = new ServerSocket(0, 2, LOOPBACK);
			 SocketChannel app4 = SocketChannel.open(StandardProtocolFamily.INET);
			 Socket app6 = new Socket(LOOPBACK, server.getLocalPort())) {
			// An INET channel forces an IPv4 socket, so this port appears in /proc/net/tcp rather
			// than /proc/net/tcp6.
			app4.connect(server.getLocalSocketAddress());
			assertEquals("com.example.browser", engine.getAppNameByPort(app4.socket().getLocalPort()));
			assertEquals("com.example.browser", engine.getAppNameByPort(app6.getLocalPort()));
		}
	}

	@Test
	public void appOfAWorkProfileConnectionIsFoundByItsPort() throws Exception {
		int uid = 1010123; // user 10's app 10123: seven digits in the uid column
		Shadows.shadowOf(app().getPackageManager()).setNameForUid(uid, "com.example.work");
		TunPacketHandler engine = new TunPacketHandler(null, app());
		try (ServerSocket server = new ServerSocket(0, 1, LOOPBACK)) {
			// setpriv runs bash with that uid and gid, so the kernel tables list the connection
			// under it. bash opens the connection on descriptor 3, and sleep keeps it open while
			// the test looks it up.
			Process client = new ProcessBuilder("setpriv", "--reuid=" + uid, "--regid=" + uid, "--clear-groups", "bash", "-c",
					"exec 3<>/dev/tcp/127.0.0.1/" + server.getLocalPort() + "; exec sleep 10").start();
			try (Socket accepted = server.accept()) {
				// On the accepted socket, getPort is the client's source port, the port the lookup
				// is given.
				assertEquals("com.example.work", engine.getAppNameByPort(accepted.getPort()));
			} finally {
				// Ends the sleeping client so its connection closes.
				client.destroy();
			}
		}
	}

	@Test
	public void portWithNoConnectionHasNoApp() throws Exception {
		int closedPort;
		try (ServerSocket probe = new ServerSocket(0, 1, LOOPBACK)) {
			closedPort = probe.getLocalPort();
		}
		// With no socket on the port, the lookup returns "unknown".
		assertEquals("unknown", new TunPacketHandler(null, app()).getAppNameByPort(closedPort));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		// read returns -1 at end of stream, which ends the loop. The chunk is never empty, so it
		// never returns 0.
		for (int n; (n = in.read(chunk)) > 0; ) {
			all.write(chunk, 0, n);
		}
		return all.toByteArray();
	}

	private static int indexOf(byte[] data, byte[] part) {
		outer:
		for (int i = 0; i + part.length <= data.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
