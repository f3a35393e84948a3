/*
 * Shows the VIP goods list. initData shows a progress dialog and requests the goods, with a
 * GoodsListListener wrapped around this activity as the result callback. onSuccess and onFail
 * store their result in a field and post a message to the handler. The handler dismisses the
 * dialog and either builds the rows or shows a message. Since the handler is created with the
 * activity, the view work runs on the main thread.
 */
package com.talsafen.sfly.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.GoodsListListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.data.bean.GoodsBean;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.DialogHelper;
import com.talsafen.sfly.widget.GoodsItemView;

import java.util.List;

/**
 * VIP packages: one GoodsItemView row per goods; a tap opens BuyVipCreateOrderActivity with the
 * goods in "key_goods_info". Logged-in users reach their orders from the right title.
 */
public class BuyVipActivity extends BaseActivity implements ResultCallback<List<GoodsBean>> {

    private LinearLayout goodsLayout;
    /**
     * Shows the failure or no-goods text whenever no rows are shown.
     */
    private TextView emptyText;
    private List<GoodsBean> goodsList;
    /**
     * The message from the last failure, shown only for what 1.
     */
    private String failMessage;

    /** what 0: show goodsList; what 1: show failMessage. */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed on every outcome, so it never stays up after a reply.
            DialogHelper.getInstance().dismissDialog();
            // An empty or null list takes the else branch even when what is 0.
            if (msg.what == 0 && goodsList != null && goodsList.size() > 0) {
                // Old rows are removed first, so a second delivery does not add duplicates.
                goodsLayout.removeAllViews();
                for (GoodsBean goods : goodsList) {
                    GoodsItemView item = new GoodsItemView(BuyVipActivity.this, goods, 0);
                    item.setItemClickListenr(new GoodsItemView.OnItemClickListener() {
                        @Override
                        public void onItemClick(GoodsBean goodsBean) {
                            Intent intent = new Intent(BuyVipActivity.this, BuyVipCreateOrderActivity.class);
                            intent.putExtra("key_goods_info", goodsBean);
                            startActivity(intent);
                        }
                    });
                    goodsLayout.addView(item);
                }
                emptyText.setVisibility(View.GONE);
            } else {
                // An empty failure message falls back to the no-goods text; onFail with msg ""
                // shows the same text as an empty list.
                emptyText.setText(msg.what == 1 && !TextUtils.isEmpty(failMessage) ? failMessage : getString(R.string.buy_vip_no_goods));
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_buy_vip;
    }

    @Override
    public String showTitleName() {
        return getString(R.string.buy);
    }

    @Override
    public String showRightTitleName() {
        // null for logged-out users, so only logged-in users get the order link.
        return LoginState.getInstance().isLoginStatus() ? getString(R.string.my_order_title) : null;
    }

    @Override
    public void OnRightTitleClick() {
        startActivity(new Intent(this, MyOrderActivity.class));
    }

    @Override
    protected void initViews() {
        goodsLayout = (LinearLayout) findViewById(R.id.buy_vip_goods_layout);
        emptyText = (TextView) findViewById(R.id.buy_vip_empty);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        DialogHelper.getInstance().showDialog(this);
        // GoodsListListener reads the reply and calls this activity's onSuccess or onFail.
        UserApi.getGoodsList(new GoodsListListener(this));
    }

    @Override
    public void onSuccess(List<GoodsBean> result, int type) {
        // The field is set before the message is posted, so the handler reads the new list.
        goodsList = result;
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onFail(VolleyError error, String msg, int type) {
        failMessage = msg;
        handler.sendEmptyMessage(1);
    }

    @Override
    protected boolean isReceiverEnabled() {
        // No broadcasts are needed here, so no receiver is registered.
        return false;
    }

    @Override
    protected void setupFilter(IntentFilter filter) {
    }
}
