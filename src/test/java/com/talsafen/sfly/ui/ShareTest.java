/*
 * Tests the invitation screen and its reward list against the local server. A real account is
 * logged in first, and its invitation code is fetched straight from the server. The screen's code,
 * day count, image, shared text and clipboard copy are then compared with what that server
 * reports. The reward-list test then registers a second phone account with the code as its channel
 * and checks that exactly one reward row appears.
 */
package com.talsafen.sfly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbeNor.ui.userActivity.UsersActivity;
import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The invitation (share) screen and its reward list. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestBase {

	private static final long DAYS = 259200; // stubs/server/data/settings.json share days_src and days_des

	/**
	 * Fetches the logged-in user's invitation code with a direct GET to the share endpoint and
	 * reads the code field of the JSON reply.
	 */
	private static String shareCode(String token) throws Exception {
		return new JSONObject(SignInTest.call("/share/?token=" + token, null)).getString("code");
	}

	@Test
	public void theShareScreenShowsTheCodeDaysAndImageAndPassesTheCodeOn() throws Exception {
		String code = shareCode(SignInTest.logIn());
		// A fake app that accepts plain-text sends is registered with the package manager, so the
		// share chooser has a target whose package the test can check.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo chat = new ResolveInfo();
		chat.activityInfo = new ActivityInfo();
		chat.activityInfo.packageName = "com.example.chat";
		chat.activityInfo.name = "com.example.chat.ShareActivity";
		Shadows.shadowOf(app().getPackageManager()).addResolveInfoForIntent(send, chat);

		Activity users = launch(new Intent(app(), UsersActivity.class));
		// A second of idling gives the users screen time to load before its share row is clicked.
		idle(1000);
		users.findViewById(R.id.share_lin).performClick();
		// The share row passes a serializable SHAREBEAN extra, and launching that exact intent
		// lets the share screen read it.
		Intent open = Shadows.shadowOf(users).getNextStartedActivity();
		assertNotNull(open.getSerializableExtra("SHAREBEAN"));
		Activity share = launch(open);
		ImageView image = (ImageView) share.findViewById(R.id.share_time1);
		// The image is loaded after launch, so the test waits until it is a bitmap, which must
		// then be 320 pixels wide.
		MainActivityNEWVpnTest.until(() -> image.getDrawable() instanceof BitmapDrawable);

		assertEquals(ShareIDActivity.class, share.getClass());
		assertEquals(code, ((TextView) share.findViewById(R.id.share_id)).getText().toString());
		String days = CommonUtils.getDayMountByMills(DAYS, share);
		assertEquals(share.getString(R.string.share_info, days), ((TextView) share.findViewById(R.id.share_time)).getText().toString());
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// The expected share text combines the code, the formatted days and the web URL. Both the
		// chooser's target and the clipboard must carry exactly this string.
		String text = share.getString(R.string.share_info_con, code, days, AppPrefs.getInstance().getWebUrl());

		share.findViewById(R.id.share_friend).performClick();
		Intent chooser = Shadows.shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT, aimed at the registered
		// package.
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.chat", target.getPackage());
		assertEquals(text, target.getStringExtra(Intent.EXTRA_TEXT));

		share.findViewById(R.id.share_lin).performClick();
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(share.getString(R.string.share_toast), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the share screen, waits for its code to load, follows the title button to the reward
	 * list and gives that list a second to load. The test calls it twice so that the second list
	 * is loaded after the new registration.
	 */
	private static Activity rewardList() throws Exception {
		Activity share = launch(new Intent(app(), ShareIDActivity.class));
		MainActivityNEWVpnTest.until(() -> ((TextView) share.findViewById(R.id.share_id)).length() > 0);
		share.findViewById(R.id.title_right_text).performClick();
		Activity list = launch(Shadows.shadowOf(share).getNextStartedActivity());
		assertEquals(ShareIDListActivity.class, list.getClass());
		idle(1000);
		return list;
	}

	@Test
	public void theRewardListIsEmptyUntilAFriendJoinsWithTheCode() throws Exception {
		String code = shareCode(SignInTest.logIn());

		Activity empty = rewardList();
		// With no invitee yet, the list shows the empty marker and hides the recycler.
		MainActivityNEWVpnTest.until(() -> empty.findViewById(R.id.not_have_data).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.not_have_data).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.recyclerView).getVisibility());

		// A second user registers by phone as another device would. The SMS request comes first so
		// lastSmsCode has a code for this number, and the invitation code is passed as the
		// channel.
		SignInTest.call("/sms/register/", "{\"phone_number\":\"13800000001\",\"country\":\"86\"}");
		SignInTest.call("/user/register/phone/", "{\"phone_number\":\"13800000001\",\"country\":\"86\",\"password\":\"secret1\","
				+ "\"code\":\"" + server.lastSmsCode("13800000001") + "\",\"channel\":\"" + code + "\"}");

		Activity list = rewardList();
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
		MainActivityNEWVpnTest.until(() -> rows.getChildCount() == 1);
		assertEquals(View.GONE, list.findViewById(R.id.not_have_data).getVisibility());
		String info = ((TextView) rows.getChildAt(0).findViewById(R.id.share_info)).getText().toString();
		// The row text only has to start with share_friends, filled with the day count and an
		// empty second argument; whatever follows is left unchecked.
		assertTrue(info, info.startsWith(String.format(list.getString(R.string.share_friends),
				CommonUtils.getDayMountByMills(DAYS, list), "")));
		// The invitee count is also stored in the preferences after the list loads.
		assertEquals(1, AppPrefs.getInstance().getShareSize());
	}
}
