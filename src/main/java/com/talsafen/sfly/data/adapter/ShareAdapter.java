/*
 * Shows ShareBean records as RecyclerView rows: a sentence about the VIP time granted, and the
 * record's creation time. bind picks a date formatter from the device country, builds the sentence
 * from a template chosen by the record type, and fills both text views. The list starts empty;
 * putData replaces it by reference without notifying the RecyclerView.
 */
package com.talsafen.sfly.data.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsafen.sfly.R;
import com.talsafen.sfly.data.bean.ShareBean;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareAdapter extends RecyclerView.Adapter {
    private List<ShareBean> shares = new ArrayList<>();
    private Activity activity;

    public ShareAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The list given must be non-null, as getItemCount calls size on it.
     */
    public void putData(List<ShareBean> shares) {
        this.shares = shares;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_share_list_item, parent, false);
        ShareViewHolder holder = new ShareViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ShareViewHolder) holder).bind(shares.get(position));
    }

    @Override
    public int getItemCount() {
        return shares.size();
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder {
        private TextView infoView;

        private TextView timeView;

        public ShareViewHolder(View view) {
            super(view);
            infoView = (TextView) view.findViewById(R.id.share_info);
            timeView = (TextView) view.findViewById(R.id.share_time);
        }

        public void bind(ShareBean shareBean) {

            String info;
            String vip_end;
            String create_time;
            // The locale is read on each bind, so a change of country shows up the next time a row
            // is bound.
            Locale locale = activity.getResources().getConfiguration().locale;
            // Only the country code "CN" picks the first date format.
            String country = locale.getCountry();
            if (country.equals("CN")) {
                vip_end = CommonUtils.getDateBySeconds3(shareBean.getVip_end());
                create_time = CommonUtils.getDateBySeconds3(shareBean.getCreate_time());
            } else {
                vip_end = CommonUtils.getDateBySeconds4(shareBean.getVip_end());
                create_time = CommonUtils.getDateBySeconds4(shareBean.getCreate_time());
            }
            // Type 0 uses the share_friends template and every other type uses share_me. Both
            // receive the same two values: the day count and the formatted VIP end date.
            if (shareBean.getType() == 0) {
                // The log line always formats with getDateBySeconds3, whatever the country, so it
                // can differ from the date shown in the row.
                Logger2.logI("bean.getCreate_time() " + shareBean.getCreate_time() + "bean.getVip_end()" + shareBean.getVip_end()
                        + "AppUtils.getDateBySeconds3(bean.getVip_end())" + CommonUtils.getDateBySeconds3(shareBean.getVip_end()));


                // The span passed to getDayMountByMills is vip_end minus vip_begin, with the
                // activity supplied for resources. For example, a begin of 100 and an end of 400
                // pass 300.
                info = String.format(activity.getString(R.string.share_friends), CommonUtils.getDayMountByMills((shareBean.getVip_end() - shareBean.getVip_begin()),activity), vip_end);
            } else {
                info = String.format(activity.getString(R.string.share_me), CommonUtils.getDayMountByMills((shareBean.getVip_end() - shareBean.getVip_begin()),activity), vip_end);
            }
            infoView.setText(info);
            // create_time uses the same country-based format as vip_end.
            timeView.setText(create_time);
        }
    }
}
