/*
 * Drives the international-unlock screen under Robolectric by typing into its fields, clicking its
 * buttons and then checking toasts, dialogs, started activities and the SMS codes recorded by the
 * base class's server. A user who is not VIP must get the buy-VIP dialog, and no code may be sent.
 * A VIP, made so by an order the server marks paid, gets a code, fails with a wrong one and
 * unlocks with the right one. The VPN service is then restarted with the unlock flag, and the ACL
 * stops listing the Facebook package. The until helpers pump the main looper because server
 * replies arrive asynchronously.
 */
package com.talsafen.sfly.ui;

import static com.talsafen.sfly.ui.BuyVipActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.BuyVipListener;
import com.talsafen.sfly.config.ConfigManager;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.data.bean.BuyVipBean;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.vpn.LocalVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Unlocking international access: a VIP's phone number and SMS code; others are sent to buy VIP. */
@RunWith(RobolectricTestRunner.class)
public class UnlockInternationlActivityTest extends AppTestBase {

	/**
	 * The same number is typed into the screen and used to look up the server's recorded SMS code,
	 * so the two must match.
	 */
	private static final String PHONE = "2025550143";

	/** Runs the main looper (not the started services) until done or about 10 s. */
	private static void until(BooleanSupplier done) throws Exception {
		// There are at most 50 rounds, each with a 100 ms real sleep and 200 ms of looper time,
		// which gives 5 s of wall time and 10 s of looper time. The sleep lets background network
		// threads answer before the looper runs the callbacks they posted.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	private static void untilToast(String text) throws Exception {
		// until returns quietly when it times out, so the assert here makes a timeout fail and
		// show the latest toast text.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * An EditText is a TextView, so the cast covers input fields; an id missing from the layout
	 * gives null and a NullPointerException.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void aNonVipIsSentToBuyVipAndNoCodeIsSent() throws Exception {
		signIn();
		assertFalse(LoginState.getInstance().isVip());
		Activity unlock = launch(new Intent(app(), UnlockInternationlActivity.class));
		type(unlock, R.id.unlock_input_phone_num, PHONE);
		type(unlock, R.id.unlock_verify_code, "123456");

		unlock.findViewById(R.id.unlock_get_verify_num).performClick();
		unlock.findViewById(R.id.unlock_confirm_btn).performClick();
		// A condition that never holds runs all 50 rounds, so any request the clicks started has
		// had time to reach the server before the checks.
		until(() -> false);

		// A null code for the number shows that neither click asked the server to send an SMS.
		assertNull(server.lastSmsCode(PHONE));
		Dialog buyVip = ShadowDialog.getLatestDialog();
		assertTrue(buyVip.isShowing());
		assertEquals(app().getString(R.string.buy), ((TextView) buyVip.findViewById(R.id.dialog_commons_1)).getText().toString());
		buyVip.findViewById(R.id.goVip).performClick();
		assertEquals(BuyVipActivity.class.getName(),
				Shadows.shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
		// Opening BuyVip leaves the unlock screen open behind it.
		assertFalse(unlock.isFinishing());
	}

	@Test
	public void aVipGetsACodeByPhoneAndUnlocksWithIt() throws Exception {
		// VIP life comes from the server: an order that the server has been told is paid
		String email = signIn();
		// The array lets the anonymous callback pass its result out, since a local it captures
		// must be effectively final.
		final BuyVipBean[] created = new BuyVipBean[1];
		UserApi.buyVipAL("1", "alipay", "en", LoginState.getInstance().getUUID(), "all",
				new BuyVipListener(new ResultCallback<BuyVipBean>() {
					@Override
					public void onSuccess(BuyVipBean result, int type) {
						created[0] = result;
					}

					@Override
					public void onFail(VolleyError error, String msg, int type) {
					}
				}));
		// onFail does nothing, so a failed order leaves created[0] null once the wait ends.
		until(() -> created[0] != null);
		server.markOrderPaid(created[0].oderId);
		// Signing in again makes LoginState reload the VIP status that the paid order now grants.
		signIn(email);
		assertTrue(LoginState.getInstance().isVip());
		// still locked: the VPN is told so and keeps its lock packets
		Intent locked = LocalVpnService.sendVpnStartIntent(app());
		// The default of true means this passes only if the extra is present and false.
		assertFalse(locked.getBooleanExtra("key_is_unlock", true));
		runStartedServices();
		// While the user is locked, the ACL still lists the Facebook package.
		assertTrue(ConfigManager.getInstance().localConfig.isInAcl("com.facebook.katana"));

		Activity unlock = launch(new Intent(app(), UnlockInternationlActivity.class));
		type(unlock, R.id.unlock_input_phone_num, PHONE);
		unlock.findViewById(R.id.unlock_get_verify_num).performClick();
		untilToast(app().getString(R.string.VerificationCodeSentToPhone));
		assertFalse(unlock.findViewById(R.id.unlock_get_verify_num).isEnabled());
		String code = server.lastSmsCode(PHONE);
		assertNotNull(code);

		// Appending a digit gives a code that can never equal the real one.
		type(unlock, R.id.unlock_verify_code, code + "0");
		unlock.findViewById(R.id.unlock_confirm_btn).performClick();
		untilToast(app().getString(R.string.unlock_fail_tips));
		// A failed unlock keeps the screen open so the user can try again.
		assertFalse(unlock.isFinishing());

		type(unlock, R.id.unlock_verify_code, code);
		unlock.findViewById(R.id.unlock_confirm_btn).performClick();
		untilToast(app().getString(R.string.unlock_ok_tips));
		assertTrue(unlock.isFinishing());
		// the VPN is started again so that it takes the unlocked state
		Intent restart = Shadows.shadowOf(app()).getNextStartedService();
		assertEquals(LocalVpnService.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.getBooleanExtra("key_is_unlock", false));
		// This delivers the restart intent to the service with flags 0 and startId 1.
		service(restart).withIntent(restart).startCommand(0, 1);
		// the service starts the VPN on its own thread once the server has answered
		until(() -> !ConfigManager.getInstance().localConfig.isInAcl("com.facebook.katana"));
		assertFalse(ConfigManager.getInstance().localConfig.isInAcl("com.facebook.katana"));
	}
}
