/*
 * Lists SelfRoadAppBean entries as rows showing an app icon, the app name and the assigned road
 * text. getItem returns null when the list is null, and getView then returns the row without
 * binding it.
 */
package com.talsafen.sfly.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsafen.sfly.R;
import com.talsafen.sfly.data.bean.SelfRoadAppBean;

import java.util.List;

public class SelfRoadAdapter extends BaseAdapter {

    private List<SelfRoadAppBean> apps;
    private Context context;
    private LayoutInflater inflater;

    public SelfRoadAdapter(Context context, List<SelfRoadAppBean> apps) {
        this.context = context;
        this.apps = apps;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (this.apps != null) {
            return this.apps.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.apps != null) {
            return this.apps.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelfRoadViewHolder holder;
        // Layout lookups happen only when a new row is inflated; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            holder = new SelfRoadViewHolder();
            convertView = inflater.inflate(R.layout.item_self_road_list, parent, false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.app_ic);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.app_arrow);
            holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
            holder.roadView = (TextView) convertView.findViewById(R.id.app_road);
            convertView.setTag(holder);
        } else {
            holder = (SelfRoadViewHolder) convertView.getTag();
        }

        SelfRoadAppBean bean = (SelfRoadAppBean) this.getItem(position);
        if (bean != null) {
            // The icon is a Drawable set directly, and name and road are plain text. All three are
            // set on every bind, so a recycled row shows only this bean.
            holder.iconView.setImageDrawable(bean.icon);
            holder.nameView.setText(bean.name);
            holder.roadView.setText(bean.road);
        }
        return convertView;
    }

    private static class SelfRoadViewHolder {
        public ImageView iconView;
        public ImageView arrowView;
        public TextView nameView;
        public TextView roadView;
    }
}
