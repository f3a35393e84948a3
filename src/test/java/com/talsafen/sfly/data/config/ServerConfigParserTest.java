/*
 * Checks ServerConfigParser against the stub server's config reply and DNS line table read from
 * stubs/server/data. After parse, the getters give the DNS blocks, port and route domain, and the
 * per-country DNS entries. The selected line and region stored in VpnPreferences are read when a
 * getter is called, so one parsed instance answers differently as the test changes them.
 */
package com.talsafen.sfly.data.config;

import static org.junit.Assert.assertEquals;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.data.bean.DnsConfigBean;
import com.talsafen.sfly.utils.VpnPreferences;
import com.talsafen.sfly.vpn.LocalVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/** The server's config reply and DNS line table as the VPN service reads them from its preferences. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigParserTest extends AppTestBase {

	@Test
	public void configReplyGivesDnsBlocksRouteDomainAndTheCnDnsForPdnsdCtl() throws Exception {
		VpnPreferences prefs = VpnPreferences.getInstance();
		prefs.setServiceConfig(serverData("config.json"));
		// An empty selected line is the auto line; with it the private DNS port is the reply's
		// 5379.
		prefs.setSelectedLineCountry("");
		ServerConfigParser parser = new ServerConfigParser(prefs.getServiceConfig());
		parser.parse();

		assertEquals("ip = 127.0.0.1;\n", parser.getPrivateDnsConf());
		assertEquals("5379", parser.getPrivateDnsPortConf());
		assertEquals("ip = 127.0.0.1;\n", parser.getLocalDnsCNIps());
		assertEquals("ip = 127.0.0.1;\n", parser.getLocalDnsNoCNIps());
		assertEquals(".localhost", parser.getRouteDomain());
		// pdnsd-ctl's upstream list: the reply's cn list, only in region cn on the auto line
		prefs.setRegion("cn");
		assertEquals("127.0.0.1", parser.getLocalDnsCNIpsForCmd());
		prefs.setSelectedLineCountry("JP");
		assertEquals("", parser.getLocalDnsCNIpsForCmd());
		prefs.setSelectedLineCountry("");
		prefs.setRegion("other");
		assertEquals("", parser.getLocalDnsCNIpsForCmd());
	}

	@Test
	public void dnsTableGivesTheSelectedLinesDnsAndFallsBackForUnknownLines() throws Exception {
		VpnPreferences prefs = VpnPreferences.getInstance();
		prefs.setDnsConfig(serverData("dnsconfig.json"));
		// The parser gets config.json directly while the DNS table comes from the preferences set
		// just above, so parse reads the table from VpnPreferences.
		ServerConfigParser parser = new ServerConfigParser(serverData("config.json"));
		parser.parse();

		// Comparing as a list checks the key order too, so the map keeps the table's order.
		assertEquals(Arrays.asList("US", "CN", "HK", "JP", "KR", "IN", "DE", "TW"),
				new ArrayList<>(parser.getDnsConfigMap().keySet()));
		DnsConfigBean jp = parser.getDnsConfigMap().get("JP");
		assertEquals("6373", jp.portNCN);
		prefs.setSelectedLineCountry("JP");
		assertEquals(jp.dnsNCN, parser.getPrivateDnsConf());
		assertEquals("6373", parser.getPrivateDnsPortConf());
		// "XX" has no table entry, so the port falls back to the reply's 5379, the same as with no
		// line selected.
		prefs.setSelectedLineCountry("XX");
		assertEquals("5379", parser.getPrivateDnsPortConf());
		LocalVpnService.mSelectedCountry = "XX"; // a line the table has no entry for: no static domains
		assertEquals("", parser.getStaticDomainConf());

		// nothing stored: the built-in table
		prefs.setDnsConfig("");
		// With an empty stored table, parseDnsConf falls back to the built-in one, which also has
		// eight lines and gives US a CN port of 6371.
		parser.parseDnsConf();
		assertEquals(8, parser.getDnsConfigMap().size());
		assertEquals("6371", parser.getDnsConfigMap().get("US").portCN);
	}

	private static String serverData(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/server/data", name)), StandardCharsets.UTF_8);
	}
}
