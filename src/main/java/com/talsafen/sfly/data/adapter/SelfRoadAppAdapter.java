/*
 * Shows SelfRoadAppBean entries as grid cells with an icon, a name and a delete mark whose
 * visibility follows the bean's isAllowVistitNet flag. getItem checks the position range as well
 * as null. It returns null for a null list or for a position outside 0..size-1, and getView then
 * leaves the cell unbound.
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

public class SelfRoadAppAdapter extends BaseAdapter {

    private List<SelfRoadAppBean> apps;
    private Context context;
    private LayoutInflater inflater;

    public SelfRoadAppAdapter(Context context, List<SelfRoadAppBean> apps) {
        this.context = context;
        this.apps = apps;
        this.inflater = LayoutInflater.from(this.context);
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
        // For example, with 3 apps positions 0 to 2 return a bean, while -1 or 3 return null
        // instead of throwing.
        if (this.apps != null && position >= 0 && position < this.apps.size()) {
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
        // holder is the field declared below and is overwritten on each call, so it holds the
        // current cell's views only while this call runs.
        if (convertView == null) {
            holder = new SelfRoadAppViewHolder();
            convertView = inflater.inflate(R.layout.item_net_control_grid, parent, false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.app_control_icon_imageview);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.app_control_delete_imageview);
            holder.nameView = (TextView) convertView.findViewById(R.id.app_control_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (SelfRoadAppViewHolder) convertView.getTag();
        }

        SelfRoadAppBean bean = (SelfRoadAppBean) this.getItem(position);
        if (bean != null) {
            holder.nameView.setText(bean.name);
            // Visibility is set both ways because cells are reused; INVISIBLE keeps the mark's
            // space, so every cell keeps the same size.
            if (bean.isAllowVistitNet) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else
                holder.deleteView.setVisibility(View.INVISIBLE);
            holder.iconView.setImageDrawable(bean.icon);
        }
        return convertView;
    }

    private SelfRoadAppViewHolder holder;

    private static class SelfRoadAppViewHolder {
        public ImageView iconView;
        public ImageView deleteView;
        public TextView nameView;
    }
}
