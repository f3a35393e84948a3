/*
 * Checks ConfigManager's state after the VPN service's setup: road names and region ids loaded
 * from bundled assets, downloaded lists and versions surviving a reload from a throwaway loopback
 * HTTP server, per-app route and network-control rules pushed through the service's binder, the
 * packet ACL's lock list, and the region name and id mapping. ConfigManager and PktAclConf are
 * reached through getInstance, so the download case writes the bundled files and versions back in
 * its finally block before other cases read them.
 */
package com.talsafen.sfly.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.IVpnService;
import com.talsafen.sfly.R;
import com.talsafen.sfly.manager.RemoteVpnSettings;
import com.talsafen.sfly.vpn.LocalVpnService;

import com.sun.net.httpserver.HttpServer;
import com.talsafen.sfly.ui.MainActivityNEWVpnTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

/** The config the VPN service builds in onCreate, and the per-app rules it updates through its binder. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest extends AppTestBase {

	@Test
	public void serviceStartLoadsRoadsVersionsAndDomainListsFromAssets() throws Exception {
		ConfigManager config = ConfigManager.getInstance();

		// road index <-> display name <-> region id (index = redsocks port - 1343)
		assertEquals(app().getString(R.string.netroad_set_road), config.roadNames[0]);
		// roadIndexMap goes from display name to index and roadIds from index to region id, so
		// "Japan" reaches "jp" in two lookups.
		assertEquals("jp", config.roadIds[config.roadIndexMap.get("Japan")]);
		assertEquals("in", config.roadIds[config.roadIndexMap.get("India")]);
		// A sum of 0 is what bundled assets at version 0 give for all three lists.
		assertEquals(0, config.dnsCacheVersion + config.gfwIncludeVersion + config.gfwExcludeVersion);
		assertEquals("include.example\n", config.gfwDomains.getIncludeList());
		assertEquals("exclude.example\n", config.gfwDomains.getExcludeList());
		assertEquals("include-fr.example\n", config.gfwDomains.getIncludeListFr());
		assertEquals("exclude-fr.example\n", config.gfwDomains.getExcludeListFr());
		// the redsocks dnscache_file, as SocksClient puts it in place
		config.dnsCache.transConf();
		// transConf writes the cache out to its path; only the existence of a regular file there
		// is checked.
		assertTrue(new File(config.dnsCache.getFilePath()).isFile());
	}

	@Test
	public void downloadedListsAndTheirVersionsOutliveTheNextLoad() throws Exception {
		// Port 0 lets the system pick a free loopback port; each body is "new" plus the request
		// path and a newline, so /include is answered "new/include\n" and each list shows which
		// URL it came from.
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		files.createContext("/", exchange -> {
			byte[] body = ("new" + exchange.getRequestURI().getPath() + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		files.start();
		String base = "http://127.0.0.1:" + files.getAddress().getPort();
		ConfigManager config = ConfigManager.getInstance();
		try {
			// newer versions found: each conf is fetched, and the versions saved once all are in
			config.dnsCacheUpdated = config.gfwIncludeUpdated = config.gfwExcludeUpdated = 1;
			config.dnsCache.setLastVerion(3);
			config.dnsCache.update(base + "/dnscache");
			config.gfwDomains.setLastVerion4Include(4);
			config.gfwDomains.updateInclude(base + "/include");
			config.gfwDomains.setLastVerion4Exclude(5);
			config.gfwDomains.updateExclude(base + "/exclude");
			MainActivityNEWVpnTest.until(() -> config.dnsCacheUpdated + config.gfwIncludeUpdated + config.gfwExcludeUpdated == 0);

			assertEquals("new/include\n", config.gfwDomains.getIncludeList());
			assertEquals("new/exclude\n", config.gfwDomains.getExcludeList());
			config.dnsCache.transConf();
			assertEquals("new/dnscache\n", new String(Files.readAllBytes(Paths.get(config.dnsCache.getFilePath())), StandardCharsets.UTF_8));
			// loadVersion rereads the stored versions, so getting 3, 4 and 5 back shows they were
			// persisted and not only held in memory.
			config.loadVersion(); // as the next start does
			assertEquals(3, config.dnsCacheVersion);
			assertEquals(4, config.gfwIncludeVersion);
			assertEquals(5, config.gfwExcludeVersion);
		} finally {
			// stop(0) shuts the server without waiting on open exchanges.
			files.stop(0);
			// the bundled files again, for the other cases
			config.copyAcc2Local();
			config.loadVersion();
			config.dnsCache.copyAcc2Local();
			config.gfwDomains.copyAcc2Local4Include();
			config.gfwDomains.loadConf4include();
			config.gfwDomains.copyAcc2Local4Exclude();
			config.gfwDomains.loadConf4exclude();
		}
	}

	@Test
	public void routeAppsKeepOnlyKnownNonAutoRoads() throws Exception {
		// Four rules: a known road, the auto road, an unknown road name and an empty package name;
		// only app.jp is expected to survive, mapped to 1.
		RemoteVpnSettings.setRouteApps("{\"key_route_apps\":["
				+ "{\"key_pkg_name\":\"app.jp\",\"key_road_name\":\"Japan\"},"
				+ "{\"key_pkg_name\":\"app.auto\",\"key_road_name\":\"" + app().getString(R.string.netroad_set_road) + "\"},"
				+ "{\"key_pkg_name\":\"app.unknown\",\"key_road_name\":\"Atlantis\"},"
				+ "{\"key_pkg_name\":\"\",\"key_road_name\":\"Brazil\"}]}");
		// vpn() builds and creates a new LocalVpnService on each call and talks to it through the
		// AIDL stub from onBind, as a bound client would.
		vpn().updateRouteApps();

		assertEquals(Collections.singletonMap("app.jp", 1), ConfigManager.getInstance().getAppRouteMap());
	}

	@Test
	public void netControlBlocksListedAppsUntilTheListIsReset() throws Exception {
		RemoteVpnSettings.setNetControlApps("{\"key_control_apps\":[{\"key_pkg_name\":\"app.blocked\"}]}");
		vpn().updateNetControlApps();
		assertFalse(ConfigManager.getInstance().isAllowToVisitNet("app.blocked"));
		assertTrue(ConfigManager.getInstance().isAllowToVisitNet("app.free"));

		// An empty array unblocks the app again, so each update replaces the control list rather
		// than adding to it.
		RemoteVpnSettings.setNetControlApps("{\"key_control_apps\":[]}");
		vpn().updateNetControlApps();
		assertTrue(ConfigManager.getInstance().isAllowToVisitNet("app.blocked"));
	}

	@Test
	public void lockedAppsLeaveTheAclButTheAppItselfStays() {
		PktAclConf acl = PktAclConf.getInstance();
		// The app's own package stays in the ACL across delLockPkt, while the other listed
		// packages leave and come back on addLockPkt.
		assertTrue(acl.isInAcl(app().getPackageName()));
		assertTrue(acl.isInAcl("com.facebook.katana"));

		acl.delLockPkt();
		assertFalse(acl.isInAcl("com.facebook.katana"));
		assertFalse(acl.isInAcl("com.twitter.android"));
		assertTrue(acl.isInAcl(app().getPackageName()));
		acl.addLockPkt();
		assertTrue(acl.isInAcl("com.google.android.youtube"));
	}

	@Test
	public void regionIdsAndNamesMapBothWays() {
		// Each id goes to its name and back; "us" has no name of its own and gets the other-region
		// name, and an unknown name maps back to "other".
		for (String id : new String[]{"cn", "middle-east", "other"}) {
			assertEquals(id, RegionUtil.getRegionId(RegionUtil.getRegion(id)));
		}
		assertEquals(app().getString(R.string.other_region), RegionUtil.getRegion("us"));
		assertEquals("other", RegionUtil.getRegionId("Atlantis"));
	}

	private static IVpnService vpn() {
		Intent bind = new Intent(app(), LocalVpnService.class);
		return IVpnService.Stub.asInterface(Robolectric.buildService(LocalVpnService.class, bind).create().get().onBind(bind));
	}
}
