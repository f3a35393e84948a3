/*
 * Shows an order summary for a VIP purchase received as a GoodsBean and starts payment through the
 * channel picked in the radio group. The radio listener stores the checked id in payMethod, and
 * the pay button, the handler and the broadcast receiver all branch on it. Alipay and wx orders go
 * through UserApi.buyVipAL with vipCallback, and onSuccess or onFail turn the reply into handler
 * messages; for Alipay, message 0 runs the Alipay SDK on a worker thread that posts message 3
 * back. PayPal first waits for an ACTION_PAYPAL_GET_ORDER broadcast, then opens the PayPal screen,
 * sends the returned payment id for checking and reports the ACTION_PAYPAL_CHECK_RESULT broadcast.
 * Stripe opens its own activity, and the wallet option only shows a dialog linking to an app store
 * page.
 */
package com.talsafen.sfly.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.callback.BuyVipListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.data.bean.BuyVipBean;
import com.talsafen.sfly.data.bean.GoodsBean;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.utils.PayPalHelper;
import com.talsafen.sfly.utils.alipay.PayResult;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyVipCreateOrderActivity extends BaseActivityWhite implements View.OnClickListener, ResultCallback<BuyVipBean> {

    private RadioGroup payRadioGroup;

    private TextView orderIdText;

    private LinearLayout productIcon;

    private TextView datesText;

    private TextView descText;

    private TextView userNameText;

    private TextView currencyText;

    private TextView amountText;

    private Button payButton;

    /**
     * Holds the checked RadioButton id rather than a channel name, so every branch compares it
     * with R.id constants; it stays 0 until initView checks the Alipay button.
     */
    private int payMethod;

    private Activity activity;

    private GoodsBean goodsInfo;

    LinearLayout detailLayout = null;
    LinearLayout headerLayout = null;

    /**
     * Set only by the ACTION_PAYPAL_GET_ORDER broadcast and read in onActivityResult, so that
     * broadcast must arrive before the PayPal screen returns.
     */
    private String orderId; //paypal支付生成的订单号

    private String webhookUrl = "https://203.0.113.10:8443/pay/pingxx/webhooks/charge/android/";


    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there;
     * this is what lets the worker thread in payWithAlipay and the network callbacks show Toasts.
     * Codes: 0 carries a BuyVipBean, 1 an error text, 2 means a generic failure, and 3 carries the
     * raw Alipay result string.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String error;
            switch (msg.what) {
                case 0:
                    // originStr is expected to be JSON holding an "alicode" field, which
                    // payWithAlipay extracts.
                    BuyVipBean source = (BuyVipBean) msg.obj;
                    switch (payMethod) {
                        case R.id.radio_pay_alipay:
                            payWithAlipay(source.originStr);
                            break;
                        case R.id.radio_pay_paypal:
                            break;
                    }
                    break;

                case 1:
                    error = (String) msg.obj;
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    Toast.makeText(getApplicationContext(), R.string.failBuy, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // msg.obj is the string returned by PayTask.pay, parsed here into a status
                    // code.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    //支付结果
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Logger2.logI("response resultStatus" + resultStatus);
                    // On the Alipay path the local paid flag is set only for 9000; a pending 8000
                    // or any other code leaves it unchanged.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        AppPrefs.getInstance().setIsPay(true);
                        Toast.makeText(BuyVipCreateOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(BuyVipCreateOrderActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(BuyVipCreateOrderActivity.this, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };


    BuyVipListener statusCallback = new BuyVipListener(this);

    BuyVipListener vipCallback = new BuyVipListener(this);

    private boolean isFirst = true;

    /**
     * Runs PayTask.pay on a new thread because the call blocks until the user finishes in the
     * Alipay UI. If the JSON cannot be parsed, orderInfo keeps its initial empty value and is
     * still passed to pay.
     */
    private void payWithAlipay(String orderJson) {
        final String initialInfo = "";
        final String orderJson1 = orderJson;
        Runnable payRunnable = new Runnable() {

            String orderInfo = initialInfo;

            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(orderJson1);
                    orderInfo = jsonObject.getString("alicode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PayTask alipay = new PayTask(BuyVipCreateOrderActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);

                // Handing the result to resultHandler as message 3 moves it back to the main
                // thread for the status Toasts.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    @Override
    public String showTitleName() {
        return getResources().getString(R.string.buy_vip_create_order);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_buy_vip_create_order_new;
    }

    @Override
    protected boolean shouldRegisterReceiver() {
        return true;
    }

    @Override
    protected void initView() {
        orderIdText = (TextView) findViewById(R.id.txt_orderId);
        userNameText = (TextView) findViewById(R.id.txt_order_user);
        descText = (TextView) findViewById(R.id.id_pro_dic);
        amountText = (TextView) findViewById(R.id.txt_money);
        currencyText = (TextView) findViewById(R.id.currency);
        productIcon = (LinearLayout) findViewById(R.id.id_product_icon);
        productIcon.setEnabled(false);
        datesText = (TextView) findViewById(R.id.item_dates);
        payButton = (Button) findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);
        payRadioGroup = (RadioGroup) findViewById(R.id.pay_radio_group);
        payRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                payMethod = checkedId;
                if (R.id.radio_pay_google_wallet == checkedId) {
                    showJumpDialog(activity, R.string.go_download_goldenkey_int);
                }
            }

        });
        // check() fires the listener above, so payMethod becomes the Alipay id before the user
        // touches anything.
        payRadioGroup.check(R.id.radio_pay_alipay);
        activity = this;
    }

    /**
     * Fills the summary from the "key_goods_info" extra; if it is missing, every view keeps its
     * layout default.
     */
    @Override
    protected void initData(final Bundle savedInstanceState) {
        Intent intent = getIntent();
        goodsInfo = (GoodsBean) intent.getSerializableExtra("key_goods_info");
        if (goodsInfo != null) {
            String orderNo = goodsInfo.id;
            // Strips every "sfly_" occurrence for display only, e.g. "sfly_1024" shows as "1024";
            // goodsInfo.id itself is still sent unchanged when paying.
            if (orderNo.contains("sfly_")) {
                orderNo = orderNo.replace("sfly_", "");
            }
            orderIdText.setText(orderNo);
            userNameText.setText(LoginState.getInstance().getUserName());
            currencyText.setText(goodsInfo.curCurrency);
            amountText.setText(goodsInfo.curAmount);
            // A non-empty color tints the product tile via Color.parseColor, which throws
            // IllegalArgumentException on an unrecognised format; with no color the VIP label and
            // dates are cleared and a default drawable is used.
            if (goodsInfo.color != null && !"".equals(goodsInfo.color)) {
                datesText.setText(goodsInfo.goods + getResources().getString(R.string.vip_buy_dates));
                productIcon.setBackgroundColor(Color.parseColor(goodsInfo.color));
            } else {
                TextView vip = (TextView) findViewById(R.id.id_vip);
                vip.setText(null);
                datesText.setText(null);
                productIcon.setBackgroundResource(R.drawable.buy_default_chinese);
            }
            descText.setText(String.format(getResources().getString(R.string.order_goods_desc), goodsInfo.goods + getResources().getString(R.string.vip_buy_dates)));
            payButton.setText(getResources().getString(R.string.buy_vip_pay_amount, goodsInfo.curAmount));
        }
    }

    @Override
    protected void setupReceiverFilter(IntentFilter filter) {
        // These are the only two actions onReceive acts on.
        filter.addAction("ACTION_PAYPAL_GET_ORDER");
        filter.addAction("ACTION_PAYPAL_CHECK_RESULT");
    }

    @Override
    public void onReceive(String action, int code, Bundle params) {
        if ("ACTION_PAYPAL_GET_ORDER".equals(action)) {
            if (params != null) {
                orderId = params.getString("order_id");
                int amount = params.getInt("amount");
                String currency = params.getString("currency");
                Logger2.logI("order_id = " + orderId + "  amount = " + amount + "  currency = " + currency);
                // The PayPal screen opens only if PayPal is still the selected method when the
                // order arrives.
                if (payMethod == R.id.radio_pay_paypal) {
                    PayPalHelper.startService(this);
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    // The amount arrives as an int in hundredths, e.g. 1999 becomes 19.99f, is
                    // formatted as "19.99" and only then turned into a BigDecimal, so the payment
                    // gets exactly two decimals.
                    String dec = decimalFormat.format(amount /100f);
                    Intent intent_paypal = PayPalHelper.getPayPalPaymentIntent(this, new BigDecimal(dec), currency, orderId);
                    if (intent_paypal != null) {
                        // Request code 1 is the one onActivityResult checks.
                        startActivityForResult(intent_paypal, 1);
                    }
                }
            }
        } else if ("ACTION_PAYPAL_CHECK_RESULT".equals(action)) {
            // A null "data" string is treated as success: the paid flag is set and the screen
            // closes; any text is shown as the failure message.
            String data = params.getString("data");
            Toast toast = null;
            if (data != null) {
                toast = Toast.makeText(this, data, Toast.LENGTH_SHORT);
            } else {
                AppPrefs.getInstance().setIsPay(true);
                toast = Toast.makeText(this, getResources().getString(R.string.successBuy), Toast.LENGTH_SHORT);
                finish();
            }
            if (toast != null) {
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // goodsId stays null when the activity started without goods info, and the request
                // is still sent.
                String goodsId = goodsInfo != null ? goodsInfo.id : null;
                // If payMethod matches no case, payChannel stays empty and buyVipAL is called with
                // that empty channel.
                String payChannel = "";
                switch (payMethod) {
                    case R.id.radio_pay_alipay:
                        payChannel = "alipay";
                        break;
                    case R.id.radio_pay_wx:
                        payChannel = "wx";
                        break;
                    case R.id.radio_pay_stripe:
                        Intent stripeIntent = new Intent(this, StripeCardActivity.class);
                        stripeIntent.putExtra("key_goods_info", goodsInfo);
                        startActivity(stripeIntent);
                        // Stripe and the wallet option return here, so no UserApi request is made
                        // for them.
                        return;
                    case R.id.radio_pay_google_wallet:
                        showJumpDialog(activity, R.string.go_download_goldenkey_int);
                        return;
                    case R.id.radio_pay_paypal:
                        payChannel = "paypal";
                        break;
                }
                String uuid = LoginState.getInstance().getUUID();
                // Language comes from the application's resource locale, not the activity's.
                String language = SFlyApplication.getInstance().getResources().getConfiguration().locale.getLanguage();

                if (payChannel.equals("paypal")) {
                    // The PayPal request passes no callback; its order arrives later as the
                    // ACTION_PAYPAL_GET_ORDER broadcast.
                    UserApi.buyVipPaypal(goodsId, payChannel, "",uuid);
                } else {
                    UserApi.buyVipAL(goodsId, payChannel, language, uuid, goodsInfo != null ? goodsInfo.region : null, vipCallback);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the PayPal request is handled; cancels and other request
        // codes are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            PaymentConfirmation confirm =
                    data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
            // Stops the PayPal service that onReceive started before the payment screen opened.
            PayPalHelper.stopService(this);
            if (confirm != null) {
                String paymentId = null;
                try {
                    // The confirmation's "response" field is itself a JSON string whose "id" is
                    // the payment id; if parsing fails, paymentId stays null and is still sent
                    // with orderId.
                    String response = confirm.toJSONObject().optString("response");
                    JSONObject jsonObject = new JSONObject(response);
                    paymentId = jsonObject.optString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UserApi.buyVipPaypalCheckResult(paymentId, orderId);
            } else {
                // Without a confirmation, the outcome is read from the "pay_result" extra; a value
                // other than "success" or "fail" shows nothing.
                Bundle bundle = data.getExtras();
                String s = bundle.getString("pay_result");
                if ("success".equals(s)) {
                    AppPrefs.getInstance().setIsPay(true);
                    Toast.makeText(this, R.string.successBuy, Toast.LENGTH_LONG).show();
                    finish();
                } else if ("fail".equals(s)) {
                    Toast.makeText(this, R.string.failPay, Toast.LENGTH_LONG).show();
                }
                String error = bundle.getString("error_msg");
                String extraMsg = bundle.getString("extra_msg");
            }
        }
    }

    @Override
    public void onSuccess(BuyVipBean result, int action) {

        // A null result counts as a failure and shows the generic failBuy message through code 2.
        if (result != null) {
            Message msg = resultHandler.obtainMessage(0);
            msg.obj = result;
            resultHandler.sendMessage(msg);
        } else {
            resultHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onFail(VolleyError error, String msg, int code) {
        // A server message is shown as is through code 1; an empty one falls back to the generic
        // failure code 2.
        if (!TextUtils.isEmpty(msg)) {
            Message msgError = resultHandler.obtainMessage(1);
            msgError.obj = msg;
            resultHandler.sendMessage(msgError);
        } else {
            resultHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Builds a two-button dialog from dialog_go_vip, hiding its icon and second text line and
     * showing msgRid. Cancel only closes it; the other button closes it and opens an app store
     * page.
     */
    public void showJumpDialog(final Activity host, int msgRid) {
        final Dialog dialog = new Dialog(host, R.style.MyDialog);
        // An empty BitmapDrawable replaces the dialog window's default background.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        LayoutInflater inflater = LayoutInflater.from(host);
        View v = inflater.inflate(R.layout.dialog_go_vip, null);
        dialog.setContentView(v);
        ((ImageView) v.findViewById(R.id.icon_expression)).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.dialog_commons_1)).setText(msgRid);
        ((TextView) v.findViewById(R.id.dialog_commons_2)).setVisibility(View.GONE);

        ((TextView) v.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        ((TextView) v.findViewById(R.id.goVip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // If no installed app handles the market scheme, startActivity throws
                // ActivityNotFoundException, which is caught here and reported with a Toast
                // instead of a crash.
                try {
                    Uri uri = Uri.parse("market://details?id=com.goldenkeyint.net");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The host activity's own task is not used, since the store page is launched
                    // with FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    host.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(host, "您没有安装应用市场", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }
}
