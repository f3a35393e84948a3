/*
 * Drives the purchase screens against the stub server. signIn registers a fresh account over HTTP
 * and logs in through UserHandler, so LoginState holds its token. orderScreen taps a goods row to
 * reach BuyVipCreateOrderActivity. Tests follow activity starts with follow and wait for results
 * with until and untilToast. Several payment paths are covered: ways that leave the order unpaid,
 * the PayPal SDK's result path, the card form checked on the device, and the market redirect.
 * serveAll runs after each test.
 */
package com.talsafen.sfly.ui;

import static com.talsafen.sfly.ui.MainActivityNEWVpnTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.talsafen.sfly.AppTestBase;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.callback.UserLoginListener;
import com.talsafen.sfly.data.bean.LoginBean;
import com.talsafen.sfly.dialog.CardErrorDialog;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.UserHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Buying VIP: the goods list, the order screen with each payment way, my orders and an order's details. */
@RunWith(RobolectricTestRunner.class)
public class BuyVipActivityTest extends AppTestBase {

	/** Registers a new account on the server and signs in to it through the app's sign-in client; returns its e-mail. */
	static String signIn() throws Exception {
		grantPermissions();
		// nanoTime makes each address unique, so the many sign-ins in one run never meet an
		// existing account.
		String email = "buyer" + System.nanoTime() + "@example.com";
		HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/gk/api/v1.0/user/register/email/").openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = http.getOutputStream()) {
			out.write(("{\"email\":\"" + email + "\",\"password\":\"secret1\"}").getBytes(StandardCharsets.UTF_8));
		}
		// A 200 confirms the account exists before the sign-in below uses it.
		assertEquals(200, http.getResponseCode());
		signIn(email);
		return email;
	}

	/** Signs in to the account through the app's sign-in client, which stores its token and VIP life. */
	static void signIn(String email) throws Exception {
		// Only success counts the latch down. onFail does nothing, so a failed sign-in shows up as
		// await returning false after 10 s.
		final CountDownLatch done = new CountDownLatch(1);
		new UserHandler().loginEmail(email, "secret1", LoginState.getInstance().getUUID(),
				new UserLoginListener(new ResultCallback<LoginBean>() {
					@Override
					public void onSuccess(LoginBean result, int type) {
						done.countDown();
					}

					@Override
					public void onFail(VolleyError error, String msg, int type) {
					}
				}));
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// The test sets the user name itself; the order screen shows it, as
		// theServersGoodsAreListedAndOneOpensItsOrder checks.
		LoginState.getInstance().setUserName(email);
	}

	/** Signs in, opens the goods list and taps the package at row. */
	static Activity orderScreen(int row) throws Exception {
		signIn();
		Activity buy = launch(new Intent(app(), BuyVipActivity.class));
		final ViewGroup rows = buy.findViewById(R.id.buy_vip_goods_layout);
		// Rows are added only after the goods reply arrives.
		until(() -> rows.getChildCount() > 0);
		((ViewGroup) rows.getChildAt(row)).getChildAt(0).performClick();
		// follow waits up to 5000 ms for the activity started by the tap.
		return follow(buy, BuyVipCreateOrderActivity.class, 5000);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The payment way is picked before the pay button is pressed.
	 */
	static void pay(Activity order, int way) throws Exception {
		order.findViewById(way).performClick();
		order.findViewById(R.id.btn_pay).performClick();
	}

	static void untilToast(String text) throws Exception {
		// Waits for this exact text first, then asserts it so a timeout fails with a clear
		// message.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@After
	public void serveAll() {
		// Runs after every test and calls refuse() with no paths. It follows tests such as the one
		// that refuses /pay/orders/.
		server.refuse();
	}

	@Test
	public void theServersGoodsAreListedAndOneOpensItsOrder() throws Exception {
		signIn();
		Activity buy = launch(new Intent(app(), BuyVipActivity.class));
		ViewGroup rows = buy.findViewById(R.id.buy_vip_goods_layout);
		until(() -> rows.getChildCount() > 0);

		// The server lists three goods.
		assertEquals(3, rows.getChildCount());
		assertTrue(visibleTexts(buy).containsAll(java.util.Arrays.asList("USD 2.99", "USD 7.99", "USD 25.99")));
		assertEquals(View.GONE, buy.findViewById(R.id.buy_vip_empty).getVisibility());

		((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick();
		Activity order = follow(buy, BuyVipCreateOrderActivity.class, 5000);
		assertEquals(BuyVipCreateOrderActivity.class, order.getClass());
		// Row index 1 opens the order for goods "2" at 7.99 USD.
		assertEquals("2", text(order, R.id.txt_orderId));
		assertEquals("7.99", text(order, R.id.txt_money));
		assertEquals("USD", text(order, R.id.currency));
		assertEquals(LoginState.getInstance().getUserName(), text(order, R.id.txt_order_user));
	}

	@Test
	public void alipayAndWechatOrdersStayUnpaidAndShowInMyOrders() throws Exception {
		Activity order = orderScreen(0);
		// Clearing the paid flag first means the later assertions show that nothing in this test
		// set it.
		AppPrefs.getInstance().setIsPay(false);
		pay(order, R.id.radio_pay_alipay);
		untilToast("支付失败");
		pay(order, R.id.radio_pay_wx);
		// The idle gives the second payment way time to act; the screen staying open shows it did
		// not complete.
		idle(1000);
		assertFalse(order.isFinishing());
		assertFalse(AppPrefs.getInstance().isPay());

		Activity buy = launch(new Intent(app(), BuyVipActivity.class));
		buy.findViewById(R.id.title_right_text).performClick();
		Activity orders = follow(buy, MyOrderActivity.class, 3000);
		assertEquals(MyOrderActivity.class, orders.getClass());
		ListView list = orders.findViewById(R.id.order_list);
		// Two orders are expected, one for each payment attempt above.
		until(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, list.getAdapter().getCount());
		// The ListView makes no child views until it is measured and laid out, so getChildAt(0)
		// would be null without these calls.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		// Position 0 is the newest order, made with the second way, which the details screen below
		// shows as "wx".
		View newest = list.getChildAt(0);
		assertEquals("CNY18.00", ((TextView) newest.findViewById(R.id.order_paid_money_textview)).getText().toString());
		assertEquals("30 days", ((TextView) newest.findViewById(R.id.order_type_textview)).getText().toString());
		assertEquals("", ((TextView) newest.findViewById(R.id.id_vip)).getText().toString()); // unpaid: no VIP look

		list.performItemClick(newest, 0, 0);
		Activity details = follow(orders, OrderDetailsActivity.class, 3000);
		assertEquals(OrderDetailsActivity.class, details.getClass());
		assertEquals("wx", text(details, R.id.txt_order_way));
		assertEquals("18.00", text(details, R.id.txt_money));

		details.findViewById(R.id.pay_again_tv).performClick();
		Activity again = follow(details, BuyVipCreateOrderActivity.class, 3000);
		assertEquals(BuyVipCreateOrderActivity.class, again.getClass());
		// Paying again reopens the order for goods "1", the row-0 package this test bought.
		assertEquals("1", text(again, R.id.txt_orderId));
		assertEquals(again.getString(R.string.order_goods_desc, "30" + again.getString(R.string.vip_buy_dates)),
				text(again, R.id.id_pro_dic));
		assertTrue(details.isFinishing());
	}

	@Test
	public void myOrdersOfANewAccountShowTheEmptyView() throws Exception {
		signIn();
		Activity orders = launch(new Intent(app(), MyOrderActivity.class));
		View empty = orders.findViewById(R.id.empty);
		until(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(0, ((ListView) orders.findViewById(R.id.order_list)).getAdapter().getCount());
	}

	@Test
	public void myOrdersThatCannotBeFetchedCloseTheWaitAndSaySo() throws Exception {
		signIn();
		server.refuse("/pay/orders/");
		Activity orders = launch(new Intent(app(), MyOrderActivity.class));
		// The dialog is captured right after launch, since the failing reply may already have
		// dismissed it.
		Dialog wait = ShadowDialog.getLatestDialog(); // the loading dialog, which the reply may have closed already
		until(() -> !wait.isShowing());
		assertFalse(wait.isShowing());
		assertEquals(orders.getString(R.string.api_error_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payPalNeverConfirmsAndAClaimedPaymentIsCheckedWithTheServer() throws Exception {
		Activity order = orderScreen(0);
		AppPrefs.getInstance().setIsPay(false);
		pay(order, R.id.radio_pay_paypal);
		ShadowActivity screen = Shadows.shadowOf(order);
		ShadowActivity.IntentForResult started = null;
		// Polls up to 50 times 200 ms. Each pass drains the queue of activities started for a
		// result and keeps the one for PaymentActivity.
		for (int i = 0; i < 50 && started == null; i++) {
			idle(200);
			for (ShadowActivity.IntentForResult next; (next = screen.getNextStartedActivityForResult()) != null; ) {
				if (next.intent.getComponent().getClassName().equals(PaymentActivity.class.getName())) {
					started = next;
				}
			}
		}
		assertEquals(1, started.requestCode);
		assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
		assertNotNull(started.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT));

		// PayPal's page: it never confirms, the user is back on the order screen with nothing paid
		Activity payPal = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
		ShadowActivity payPalResult = Shadows.shadowOf(payPal);
		assertTrue(payPal.isFinishing());
		screen.receiveResult(started.intent, payPalResult.getResultCode(), payPalResult.getResultIntent());
		idle(1000);
		assertEquals(Activity.RESULT_CANCELED, payPalResult.getResultCode());
		assertFalse(order.isFinishing());
		assertFalse(AppPrefs.getInstance().isPay());

		// a confirmation that PayPal did not make: the server has no payment for the order
		Parcel parcel = Parcel.obtain();
		parcel.writeString("{\"response\":{\"id\":\"PAY-NOT-MADE\",\"state\":\"approved\"}}");
		// Rewinds the parcel so createFromParcel reads from the start.
		parcel.setDataPosition(0);
		Intent claimed = new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation",
				PaymentConfirmation.CREATOR.createFromParcel(parcel));
		screen.receiveResult(started.intent, Activity.RESULT_OK, claimed);
		untilToast(app().getString(R.string.api_error_not_paid));
		assertFalse(order.isFinishing());
		assertFalse(AppPrefs.getInstance().isPay());

		// once the server has the payment (only a test can say so), the same check succeeds
		java.lang.reflect.Field orderId = BuyVipCreateOrderActivity.class.getDeclaredField("orderId");
		orderId.setAccessible(true);
		server.markOrderPaid((String) orderId.get(order));
		// The same claimed result now passes the server's check, and the order screen finishes.
		screen.receiveResult(started.intent, Activity.RESULT_OK, claimed);
		untilToast(app().getString(R.string.successBuy));
		assertTrue(order.isFinishing());
	}

	@Test
	public void aCardIsCheckedOnTheDeviceAndTheServerDoesNotChargeIt() throws Exception {
		Activity order = orderScreen(0);
		AppPrefs.getInstance().setIsPay(false);
		pay(order, R.id.radio_pay_stripe);
		Activity card = follow(order, StripeCardActivity.class, 3000);
		assertEquals(StripeCardActivity.class, card.getClass());
		TextView submit = card.findViewById(R.id.submit);
		assertFalse(submit.isEnabled());

		((TextView) card.findViewById(R.id.card_id)).setText("4242 4242 4242 4241");
		((TextView) card.findViewById(R.id.card_cvc)).setText("123");
		card.findViewById(R.id.card_month_lin).performClick();
		idle(100);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first NumberPicker found in the dialog's view tree is moved two steps; the expiry
		// then reads MM/YY.
		NumberPicker year = firstNumberPicker(picker.getWindow().getDecorView());
		year.setValue(year.getValue() + 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String expiry = text(card, R.id.card_month);
		assertTrue(expiry, expiry.matches("[01][0-9]/[0-9]{2}"));

		// a mistyped number: the card error dialog, the number's label red, and no request
		assertTrue(submit.isEnabled());
		submit.performClick();
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error instanceof CardErrorDialog);
		assertTrue(error.isShowing());
		// Besides the dialog, the number's label turns red.
		assertEquals(app().getColor(R.color.red), ((TextView) card.findViewById(R.id.card_id_name)).getCurrentTextColor());
		error.findViewById(R.id.confirm).performClick();

		((TextView) card.findViewById(R.id.card_id)).setText("4242 4242 4242 4242");
		submit.performClick();
		// The server takes the card but records no payment, so the not-paid toast appears and the
		// card screen stays open.
		untilToast(app().getString(R.string.api_error_not_paid));
		assertFalse(card.isFinishing());
		assertFalse(AppPrefs.getInstance().isPay());
	}

	private static NumberPicker firstNumberPicker(View view) {
		// Depth-first search that returns the first NumberPicker found, or null if there is none.
		if (view instanceof NumberPicker) {
			return (NumberPicker) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				NumberPicker found = firstNumberPicker(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void googleWalletSendsTheUserToTheMarket() throws Exception {
		Activity order = orderScreen(0);
		order.findViewById(R.id.radio_pay_google_wallet).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's goVip button sends the user on with an ACTION_VIEW market intent.
		assertEquals(app().getString(R.string.go_download_goldenkey_int),
				((TextView) dialog.findViewById(R.id.dialog_commons_1)).getText().toString());
		dialog.findViewById(R.id.goVip).performClick();

		Intent market = Shadows.shadowOf(order).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.goldenkeyint.net", market.getDataString());
	}

	@Test
	public void withNoGoodsPickedTheServerRefusesTheOrder() throws Exception {
		signIn();
		// Launched with no goods in the intent, the order is refused by the server with the goods
		// error.
		Activity order = launch(new Intent(app(), BuyVipCreateOrderActivity.class));
		order.findViewById(R.id.btn_pay).performClick();
		untilToast(app().getString(R.string.api_error_goods));
		assertFalse(order.isFinishing());
	}

	@Test
	public void transferSuccessShowsItsLayout() throws Exception {
		Activity done = launch(new Intent(app(), TransVipSuccessActivity.class));
		// The success layout shows the same text twice.
		assertEquals(java.util.Arrays.asList("Payment complete", "Payment complete"), visibleTexts(done));
	}
}
