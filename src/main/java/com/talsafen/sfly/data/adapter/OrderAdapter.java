/*
 * Renders MyOrderBean purchases as list rows showing buy time, item length, paid amount and
 * validity. Orders that carry a color also get a VIP label and a colored background. The row's
 * look is chosen by bean.color: null or empty gives the default drawable background and blank VIP
 * fields, and any other value is parsed as a color. Rows are recycled, so every field is set in
 * both branches; otherwise a row would keep the previous order's text or background.
 */
package com.talsafen.sfly.data.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsafen.sfly.R;
import com.talsafen.sfly.data.bean.MyOrderBean;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private List<MyOrderBean> orders;
    private Context context;
    private LayoutInflater inflater;

    public OrderAdapter(Context context, List<MyOrderBean> orders) {
        this.orders = orders;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        if (this.orders != null) {
            return this.orders.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.orders != null) {
            return this.orders.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderAdapter.OrderViewHolder holder;
        if (convertView == null) {
            holder = new OrderAdapter.OrderViewHolder();
            convertView = inflater.inflate(R.layout.order_list_item, parent, false);
            holder.timeText = (TextView) convertView.findViewById(R.id.order_time_textview);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.order_list_item_ic);
            holder.typeText = (TextView) convertView.findViewById(R.id.order_type_textview);
            holder.datesText = (TextView) convertView.findViewById(R.id.item_dates);
            holder.vipText = (TextView) convertView.findViewById(R.id.id_vip);
            holder.effectiveText = (TextView) convertView.findViewById(R.id.order_effective_during_textview);
            holder.paidText = (TextView) convertView.findViewById(R.id.order_paid_money_textview);
            convertView.setTag(holder);
        } else {
            holder = (OrderAdapter.OrderViewHolder) convertView.getTag();
        }

        // getItem returns null only for a null list; the row is then returned unchanged.
        MyOrderBean bean = (MyOrderBean) this.getItem(position);
        if (bean != null) {
            // order_buy_time is a format string with one slot, filled with the buy time.
            String buyTimeStr = String.format(context.getResources().getString(R.string.order_buy_time), bean.getBuyTime());
            holder.timeText.setText(buyTimeStr);
            String buyItemDaysStr;
            if (bean.color == null || "".equals(bean.color)) {
                holder.vipText.setText(null);
                holder.datesText.setText(null);

                // The setBackgroundResource call that follows replaces this color, so the row ends
                // up with the buy_default_chinese drawable.
                holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
                holder.itemLayout.setBackgroundResource(R.drawable.buy_default_chinese);

            } else {
                String vipStr = context.getResources().getString(R.string.vip_priority);
                holder.vipText.setText(vipStr);
                holder.datesText.setText(bean.getOrderType());

                // Color.TRANSPARENT is 0, and a resource id of 0 clears the current background;
                // setBackgroundColor then paints the parsed color. For example, "#FF8800" gives an
                // orange row. Color.parseColor throws IllegalArgumentException for a string it
                // cannot parse.
                holder.itemLayout.setBackgroundResource(Color.TRANSPARENT);
                holder.itemLayout.setBackgroundColor(Color.parseColor(bean.color));
            }

            // The order type goes through String.valueOf into the order_buy_item_days template.
            // For colored orders the same value also appears raw in datesText.
            buyItemDaysStr = String.format(context.getResources().getString(R.string.order_buy_item_days), String.valueOf(bean.getOrderType()));

            holder.typeText.setText(buyItemDaysStr);
            // Plain string concatenation with no separator: a currency of "$" and paid money of
            // "12" show as "$12".
            holder.paidText.setText(bean.currency + bean.getPaidMoney());
            String effectiveStr = context.getString(R.string.validity);
            // The validity label and the duration are joined directly, with no space added.
            holder.effectiveText.setText(effectiveStr + bean.getEffictiveDuring());
        }
        return convertView;
    }

    private static class OrderViewHolder {
        public TextView datesText;
        public LinearLayout itemLayout;
        public TextView typeText;
        public TextView timeText;
        public TextView vipText;
        public TextView effectiveText;
        public TextView paidText;
    }
}
