/*
 * Feeds a list of UserProfileBean rows into an AdapterView, inflating user_profile_item only when
 * no recycled row is offered and caching its child views in a ViewHolder stored as the row's tag.
 * Each getView call rebinds the name and icon, then picks one of two layouts. Switch items show
 * the switch image and detail text and hide the location row. Other items hide the switch and
 * detail text and show the location row only for location items. The region text is read from the
 * shared LoginState singleton at bind time, so it reflects the region current when the row is
 * drawn.
 */
package com.talsafen.sfly.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsafen.sfly.R;
import com.talsafen.sfly.config.RegionUtil;
import com.talsafen.sfly.data.bean.UserProfileBean;
import com.talsafen.sfly.manager.LoginState;

import java.util.List;

public class UserProfileAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * May be null; getCount then returns 0 and getItem returns null. The list is kept as passed
     * in, not copied.
     */
    private List<UserProfileBean> items;
    private Context context;

    public UserProfileAdapter(Context context, List<UserProfileBean> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Callers must pass a position below getCount when the list is set.
        return (items != null) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh inflation looks up child views; a recycled row reuses the holder saved in
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.user_profile_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_textview);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iconId);
            holder.descView = (TextView) convertView.findViewById(R.id.desc_textview);
            holder.descDetailView = (TextView) convertView.findViewById(R.id.desc_detail_textview);
            holder.switchView = (ImageView) convertView.findViewById(R.id.ic_switch);
            holder.locationLayout=(LinearLayout) convertView.findViewById(R.id.is_location);
            holder.regionView=(TextView) convertView.findViewById(R.id.my_region);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserProfileBean bean = (UserProfileBean) getItem(position);
        if (bean != null) {
            holder.nameView.setText(bean.getName());
            holder.iconView.setBackgroundResource(bean.getIconId());
            // Both branches set the visibility of every toggled view, because a recycled row may
            // still show the state of a different item.
            if(bean.isHasSwitch()) {
                holder.locationLayout.setVisibility(View.GONE);
                holder.switchView.setVisibility(View.VISIBLE);
                if(bean.isSwitchOn()) {
                    holder.switchView.setImageResource(R.drawable.navi_ic_switch_on);
                } else {
                    holder.switchView.setImageResource(R.drawable.navi_ic_switch_off);
                }
                holder.descDetailView.setVisibility(View.VISIBLE);               
            } else {
                if(bean.isLocation()){
                    String regionId=LoginState.getInstance().getRegion();
                    // RegionUtil turns the stored region id into the text shown beside the
                    // location row.
                    holder.regionView.setText(RegionUtil.getRegion(regionId));
                    holder.locationLayout.setVisibility(View.VISIBLE);
                }else{
                    holder.locationLayout.setVisibility(View.GONE);
                }
                holder.switchView.setVisibility(View.GONE);
                holder.descDetailView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        public TextView nameView;
        public TextView descView;
        public TextView descDetailView;
        public ImageView iconView;
        public ImageView switchView;
        public LinearLayout locationLayout;
        public TextView regionView;
    }
}
