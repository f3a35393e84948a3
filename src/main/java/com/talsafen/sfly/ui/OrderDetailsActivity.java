/*
 * Shows one order passed in under "key_order_info" and offers to buy the same goods again.
 * initViews binds the views and the click listener. initData reads the MyOrderBean and fills the
 * text fields and the product tile. onClick copies the order into a GoodsBean and opens
 * BuyVipCreateOrderActivity.
 */
package com.talsafen.sfly.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsafen.sfly.R;
import com.talsafen.sfly.data.bean.GoodsBean;
import com.talsafen.sfly.data.bean.MyOrderBean;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.utils.NetworkUtils;

public class OrderDetailsActivity extends BaseActivityWhite implements
		View.OnClickListener {

	private TextView txt_orderId, txt_order_time, txt_order_user, txt_order_date,
			txt_order_way, product_dic_tv, txt_money,currency;

	private LinearLayout id_product_icon;
	private TextView payAgainBtn;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_buy_vip_order_details;
	}

	@Override
    public String showTitleName() {
        return getResources().getString(R.string.my_order_details);
    }
	@Override
	protected void setupReceiverFilter(IntentFilter filter) {
	}
	@Override
	protected boolean shouldRegisterReceiver() {
		return false;
	}

	@Override
	protected void initViews() {

		txt_orderId = (TextView) findViewById(R.id.txt_orderId);
		txt_order_time = (TextView) findViewById(R.id.txt_order_time);
		txt_order_user = (TextView) findViewById(R.id.txt_order_user);
		txt_order_date = (TextView) findViewById(R.id.txt_order_date);
		txt_order_way = (TextView) findViewById(R.id.txt_order_way);
		id_product_icon = (LinearLayout) findViewById(R.id.id_product_icon);
		product_dic_tv = (TextView) findViewById(R.id.id_pro_dic);
		txt_money = (TextView) findViewById(R.id.txt_money);
		currency = (TextView) findViewById(R.id.currency);
		payAgainBtn = (TextView) findViewById(R.id.pay_again_tv);
		payAgainBtn.setOnClickListener(this);
	}

	/**
	 * Set in initData from the intent. initData dereferences it without a check, so the screen
	 * requires the extra to be present.
	 */
	private MyOrderBean order;

	@Override
	protected void initData(Bundle savedInstanceState) {
		final Intent intent = getIntent();
		order = (MyOrderBean) intent
				.getSerializableExtra("key_order_info");
		txt_orderId.setText(order.getOrderId());
		// String.valueOf turns whatever getBuyTime returns into text with no date formatting.
		String buyTime = String.valueOf(order.getBuyTime());
		txt_order_time.setText(buyTime);
		txt_order_user.setText(LoginState.getInstance().getUserName());
		String time = order.getEffictiveDuring();
		txt_order_date.setText(time);
		txt_order_way.setText(order.channel);
		txt_money.setText(order.getPaidMoney());
		currency.setText(order.currency);
		String color = order.color;
		TextView itemDates = (TextView) findViewById(R.id.item_dates);
		// A non-empty color is passed to Color.parseColor, which accepts forms like "#FF9900" and
		// throws IllegalArgumentException for an unrecognised string. Null or "" instead blanks
		// the two labels and uses the default drawable.
		if (color != null && !"".equals(color)) {
			itemDates.setText(order.getOrderType());
			id_product_icon.setBackgroundColor(Color.parseColor(order.color));
		} else {
			((TextView) findViewById(R.id.id_vip)).setText(null);
			itemDates.setText(null);
			id_product_icon.setBackgroundResource(R.drawable.buy_default_chinese);
		}
		// Cleared on every load whatever the order holds.
		product_dic_tv.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_again_tv:
			// Offline taps only show a toast, and the screen stays open.
			if (!NetworkUtils.isNetworkConnected()) {
				Toast.makeText(this, R.string.connectNetwork,
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, BuyVipCreateOrderActivity.class);
			GoodsBean item = new GoodsBean();
			// If order is null, the GoodsBean is sent with its fields unset. Otherwise both the
			// amount and the current amount take the paid money, and both currencies take the
			// order's currency.
			if (order != null) {
				item.amount = order.getPaidMoney();
				item.id = order.goods;

				item.currency=order.currency;

				item.color = order.color;

				// The order type serves as both the display name and the goods field.
				item.name = order.getOrderType();
				item.goods = order.getOrderType();

				item.curAmount = order.getPaidMoney();
				item.curCurrency = order.currency;
			}

			intent.putExtra("key_goods_info", item);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so going back from the
			// create-order screen skips it.
			this.finish();

			break;

		default:
			break;
		}
	}
}
