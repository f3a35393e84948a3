/*
 * Order history screen. initData binds an adapter over an initially empty list, opens the progress
 * dialog and asks UserApi.getMyOrder for the orders through orderCallback. A non-null result in
 * onSuccess replaces orders and posts message 0. The handler then closes the dialog and either
 * sets the empty view or builds a fresh adapter over the new list. onFail closes the dialog and
 * shows the error, and tapping a row opens OrderDetailsActivity with that order.
 */
package com.talsafen.sfly.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.OrderListListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.data.adapter.OrderAdapter;
import com.talsafen.sfly.data.bean.MyOrderBean;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements
		ResultCallback<List<MyOrderBean>> {

	@Override
	public String showTitleName() {
		return getResources().getString(R.string.my_order_title);
	}

	private ListView orderList;
	private TextView emptyView;
	private OrderAdapter orderAdapter;

	/**
	 * Dismisses the progress dialog for any message code, before switching on it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogHelper.getInstance().dismissDialog();
			switch (msg.what) {
			case 0:
				// For a null or empty result, the adapter from initData stays bound to its list
				// and the empty view is shown.
				if (orders == null || orders.size() == 0) {
					orderList.setEmptyView(emptyView);
				} else {
					orderAdapter = new OrderAdapter(MyOrderActivity.this,
							orders);
					orderList.setAdapter(orderAdapter);
				}
				break;
			}
		}
	};

	private List<MyOrderBean> orders = new ArrayList<MyOrderBean>();

	OrderListListener orderCallback = new OrderListListener(this);

	@Override
	protected void initViews() {
		orderList = (ListView) findViewById(R.id.order_list);

		emptyView = (TextView) findViewById(R.id.empty);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		orderAdapter = new OrderAdapter(this, orders);
		orderList.setAdapter(orderAdapter);

		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(MyOrderActivity.this,
						OrderDetailsActivity.class);
				// The cast selects the putExtra overload for the bean, so MyOrderBean must be
				// Serializable or Parcelable. getItem reads from whichever adapter is bound at the
				// moment of the tap.
				intent.putExtra("key_order_info",
						(MyOrderBean) orderAdapter.getItem(arg2));
				startActivity(intent);
			}
		});

		DialogHelper.getInstance().showDialog(this);
		UserApi.getMyOrder(orderCallback);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_myorder;
	}

	@Override
	public void onSuccess(List<MyOrderBean> result, int code) {
		// A null result posts no message, so the loading dialog stays open. onFail closes it and
		// shows the error.
		if (result != null) {
			orders = result;
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onFail(VolleyError error, String msg, int code) {
		DialogHelper.getInstance().dismissDialog();
		// A null or empty msg falls back to the generic network error string.
		Toast.makeText(this, TextUtils.isEmpty(msg) ? getString(R.string.api_error_network) : msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected boolean isReceiverEnabled() {
		return false;
	}

	@Override
	protected void setupFilter(IntentFilter filter) {

	}
}
