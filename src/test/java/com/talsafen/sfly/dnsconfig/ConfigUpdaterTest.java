package com.talsafen.sfly.dnsconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.data.bean.AppConfigBean;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.network.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The DNS config bundle named by the server's location reply: download, md5 check, unpack, version. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdaterTest extends AppTestBase {

	@Test
	public void wrongMd5IsRefusedThenTheLocationRepliesBundleIsUnpackedAndItsVersionStored() throws Exception {
		JSONObject pdnsd = locationReply().getJSONObject("pdnsd");

		// A wrong md5 must leave nothing behind: no stored version, no unpacked files, and
		// checkConfig false.
		String refused = download(bean(pdnsd, "00000000000000000000000000000000"));
		assertTrue(refused, refused.startsWith("md5 mismatch"));
		assertEquals(0, AppPrefs.getInstance().getDNSConfigVersion());
		assertFalse(ConfigUpdater.checkConfig(app()));
		String[] unpacked = ConfigUpdater.getConfigDir(app()).list();
		// File.list returns null when the directory does not exist, so null and empty both count
		// as nothing unpacked.
		assertTrue(unpacked == null || unpacked.length == 0);

		// a dead mirror first: the next url is tried
		assertEquals("ok", download(bean(pdnsd, pdnsd.getString("md5"), server.baseUrl() + "/gk/files/gone.zip")));
		// The stored version is the bean's, taken from the reply's pdnsd block.
		assertEquals(pdnsd.getInt("version"), AppPrefs.getInstance().getDNSConfigVersion());
		assertTrue(ConfigUpdater.checkConfig(app()));
		// the file the VPN start reads for a non-cn region with ad blocking
		String conf = FileHashUtil.readFile(DnsCheckHelper.getConfigPath("other", "", true));
		// The unpacked file must equal the bundle's copy byte for byte.
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/data/pdnsd/pdnsd_ncn_ad.conf")),
				StandardCharsets.UTF_8), conf);
	}

	/** The server's location reply, through UserApi as Splash asks for it. */
	public static JSONObject locationReply() throws Exception {
		// A one-element array lets the anonymous callback hand the reply out; a captured local
		// must be effectively final.
		final JSONObject[] reply = new JSONObject[1];
		UserApi.getLocation(new ResponseCallback<JSONObject>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				throw new AssertionError("location request failed", error);
			}

			@Override
			public void onResponse(JSONObject response) {
				reply[0] = response;
			}
		});
		// At most 100 rounds of idle(100) for the reply to be delivered; if none came, the
		// assertion below fails.
		for (int i = 0; i < 100 && reply[0] == null; i++) {
			idle(100);
		}
		assertNotNull("no location reply", reply[0]);
		return reply[0];
	}

	/** The bean as SpeedButton builds it from the reply's pdnsd block, after the given first urls. */
	private static AppConfigBean bean(JSONObject pdnsd, String md5, String... firstUrls) throws Exception {
		AppConfigBean bean = new AppConfigBean();
		bean.setMd5(md5);
		// The given urls are added before the reply's url_list, so the download tries them first.
		for (String url : firstUrls) {
			bean.setUrls(url);
		}
		JSONArray urls = pdnsd.getJSONArray("url_list");
		for (int i = 0; i < urls.length(); i++) {
			bean.setUrls(urls.getString(i));
		}
		bean.setVersion(pdnsd.getInt("version"));
		return bean;
	}

	/** Runs the download on a worker thread, as the app does; returns "ok" or the failure message. */
	private static String download(final AppConfigBean bean) throws Exception {
		final String[] result = new String[1];
		// The download runs off the test thread, and its callback may run on this worker.
		Thread worker = new Thread() {
			@Override
			public void run() {
				new ConfigUpdater(new UpdateError.Callback<UpdateError>() {
					@Override
					public void onSuccess() {
						result[0] = "ok";
					}

					@Override
					public void onFailure(UpdateError error) {
						result[0] = error.getErrorMsg();
					}
				}).startDownLoadConfig(bean);
			}
		};
		worker.start();
		// Waits at most 30 s. On a timeout, result stays null and assertNotNull fails instead of
		// the test hanging.
		worker.join(30000);
		assertNotNull("no callback", result[0]);
		return result[0];
	}
}
