/*
 * Builds one purchasable plan tile. init inflates a row layout, fills in the price, the period and
 * an optional first-payment reward from a GoodsBean, and adds the row as this layout's child. A
 * click on the row hands the same bean to the OnItemClickListener set at click time, so the
 * listener can be set before or after init.
 */
package com.talsafen.sfly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsafen.sfly.R;
import com.talsafen.sfly.data.bean.GoodsBean;

public class GoodsItemView extends RelativeLayout {

	public static final String TAG = "GoodsItemView";
	private View goodsView;
	private Context context;
	private OnItemClickListener itemClickListener;

	/**
	 * init runs before context is assigned, so it relies only on getContext() from the super
	 * constructor.
	 */
	public GoodsItemView(Context context, GoodsBean item, int type) {
		super(context);
		init(item, type);
		this.context = context;
	}

	public GoodsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public GoodsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setItemClickListenr(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface OnItemClickListener {
		public void onItemClick(GoodsBean goodsBean);
	}

	/**
	 * A null bean adds nothing. Each call with a non-null bean inflates and adds another row, so
	 * calling it twice shows two rows.
	 */
	public void init(final GoodsBean goodsBean, int type) {
		if (goodsBean != null) {
			goodsView = View.inflate(getContext(),
					R.layout.view_priority_buy_vip_item_layout, null);
			TextView price = (TextView) goodsView.findViewById(R.id.price);
			// The price reads as the currency, a space, then the amount; for example USD and 9.99
			// give USD 9.99.
			price.setText(goodsBean.curCurrency + " " + goodsBean.curAmount);
			TextView dates = (TextView) goodsView.findViewById(R.id.dates);
			dates.setText(goodsBean.goods
					+ getResources().getString(R.string.vip_buy_dates));
			TextView rewardDays = (TextView) goodsView
					.findViewById(R.id.rewardDays);
			// first_pay_gift must be an integer string, because parseInt throws
			// NumberFormatException on null or non-numeric text. A value of 0 leaves the reward
			// line at its layout's default visibility.
			if (Integer.parseInt(goodsBean.first_pay_gift) != 0) {
				String content = getResources().getString(
						R.string.vip_buy_reward_date, goodsBean.first_pay_gift);
				rewardDays.setText(content);
				rewardDays.setVisibility(View.VISIBLE);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			goodsView.setClickable(true);
			goodsView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(goodsBean);
					}
				}
			});
			addView(goodsView);
		}
	}
}
