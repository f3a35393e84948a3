/*
 * Robolectric tests of the notice pop-up, the notice list and detail screens, the contact dialog
 * and the advert screen, all fed by the local test server. Each test launches a screen, waits with
 * MainActivityNEWVpnTest.until until server data has loaded into the views, then clicks and checks
 * the latest dialog or the next recorded activity start.
 */
package com.talsafen.sfly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.data.bean.MainAdBean;
import com.talsafen.sfly.dialog.NoticeDialog;
import com.talsafen.sfly.manager.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Notices (the main screen's pop-up, the list, one notice, contact us) and the big advert. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest extends AppTestBase {

	/**
	 * ShadowDialog keeps every dialog shown in the test, so this count covers all notices shown,
	 * not only the one showing now.
	 */
	private static int noticeDialogs() {
		int n = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			n += dialog instanceof NoticeDialog ? 1 : 0;
		}
		return n;
	}

	@Test
	public void theNewestNoticePopsUpOnceOnTheMainScreen() throws Exception {
		// mainScreen waits for the config and then idles for 3.1 s, so the notice is already up
		// when this returns.
		Activity main = MainActivityNEWVpnTest.mainScreen();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof NoticeDialog);
		assertTrue(notice.isShowing());
		assertEquals("Welcome", ((TextView) notice.findViewById(R.id.title_message)).getText().toString());
		assertEquals("Connected to the local server.", ((TextView) notice.findViewById(R.id.info_message)).getText().toString());
		while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
			// the starts so far
		}

		// The reload button closes the notice and opens the notice list.
		notice.findViewById(R.id.reload).performClick();
		assertFalse(notice.isShowing());
		assertEquals(NoticesListActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		launch(new Intent(app(), MainActivityNEW.class)); // the main screen again: the same notice stays quiet
		idle(2000);
		// The second launch shows no new notice, so the count stays at the first screen's one.
		assertEquals(1, noticeDialogs());
	}

	@Test
	public void theListShowsTheServersNoticesAndOpensOne() throws Exception {
		Activity list = launch(new Intent(app(), NoticesListActivity.class));
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
		// The list fills after the server replies, so the test waits for exactly one row.
		MainActivityNEWVpnTest.until(() -> rows.getChildCount() == 1);

		assertEquals(View.GONE, list.findViewById(R.id.not_have_data).getVisibility());
		View row = rows.getChildAt(0);
		assertEquals("Welcome", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("2024-01-01", ((TextView) row.findViewById(R.id.time)).getText().toString());
		// This notice's row hides its image view.
		assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());

		row.findViewById(R.id.notice_info).performClick();
		// The click only records the start, so the detail screen is launched here from that
		// recorded intent.
		Activity info = launch(Shadows.shadowOf(list).getNextStartedActivity());

		assertEquals(NoticesInfoActivity.class, info.getClass());
		assertEquals("Welcome", ((TextView) info.findViewById(R.id.activity_title_text)).getText().toString());
		assertEquals("Connected to the local server.", ((TextView) info.findViewById(R.id.info)).getText().toString());
	}

	@Test
	public void contactUsOffersMailAndTheWebsite() throws Exception {
		Activity list = launch(new Intent(app(), NoticesListActivity.class));

		list.findViewById(R.id.title_right_text).performClick();
		Dialog contact = ShadowDialog.getLatestDialog();
		assertEquals(AppPrefs.getInstance().getWebUrl(), ((TextView) contact.findViewById(R.id.website_url)).getText().toString());
		// The email row starts a SENDTO intent whose mailto address comes from the string
		// resource, and it closes the dialog.
		contact.findViewById(R.id.email).performClick();
		Intent mail = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + list.getString(R.string.contact_email_content), mail.getDataString());
		assertFalse(contact.isShowing());

		// The first click closed the dialog, so it is opened again before the website row is
		// tried.
		list.findViewById(R.id.title_right_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.website).performClick();
		Intent web = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(AppPrefs.getInstance().getWebUrl(), web.getDataString());
	}

	@Test
	public void theAdvertShowsItsImageAndOpensItsLink() throws Exception {
		MainAdBean ad = new MainAdBean();
		ad.title = "Offer";
		// The image and link both point to the test server, so loading them stays local.
		ad.img_info = server.baseUrl() + "/gk/files/share.png";
		ad.url_redirect = server.baseUrl() + "/offer/";
		Activity advert = launch(new Intent(app(), ImageADActivity.class).putExtra("key_ad_bean", ad));
		ImageView image = (ImageView) advert.findViewById(R.id.imageAd);
		// The bitmap loads asynchronously, so the test waits until the view holds a
		// BitmapDrawable.
		MainActivityNEWVpnTest.until(() -> image.getDrawable() instanceof BitmapDrawable);

		assertEquals("Offer", ((TextView) advert.findViewById(R.id.activity_title_text)).getText().toString());
		// The width of 320 matches the image file served from the test server.
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// Clicking the image opens the ad's redirect URL with ACTION_VIEW.
		image.performClick();
		Intent web = Shadows.shadowOf(advert).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(ad.url_redirect, web.getDataString());
	}
}
