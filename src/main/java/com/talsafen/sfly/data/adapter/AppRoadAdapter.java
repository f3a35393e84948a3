/*
 * Adapts AppRoadBean entries into rows showing a road name, a flag icon and a selection mark. Each
 * row reads its bean through getItem, which returns null when the list is null. In that case
 * getView returns the row without touching its views.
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
import com.talsafen.sfly.data.bean.AppRoadBean;

import java.util.List;

public class AppRoadAdapter extends BaseAdapter {

    private List<AppRoadBean> roads;
    private Context context;
    private LayoutInflater inflater;

    public AppRoadAdapter(Context context, List<AppRoadBean> roads) {
        this.context = context;
        this.roads = roads;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        if (this.roads != null) {
            return this.roads.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.roads != null) {
            return this.roads.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppRoadViewHolder holder;
        if (convertView == null) {
            holder = new AppRoadViewHolder();
            // Inflating against the parent without attaching applies the row's layout params from
            // the XML.
            convertView = inflater.inflate(R.layout.item_app_road, parent, false);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.app_self_road_select);
            holder.nameText = (TextView) convertView.findViewById(R.id.app_self_road_tx);
            holder.flagIcon = (ImageView) convertView.findViewById(R.id.app_self_road_flag);
            convertView.setTag(holder);
        } else {
            holder = (AppRoadViewHolder) convertView.getTag();
        }

        // getItem yields null only when the list itself is null.
        AppRoadBean bean = (AppRoadBean) this.getItem(position);
        if (bean != null) {
            holder.nameText.setText(bean.roadName);
            holder.flagIcon.setImageResource(bean.roadIcon);
            // INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether or
            // not a row is selected. Both branches set visibility because a recycled row may still
            // carry the previous row's state.
            if (bean.selectIconVisible) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else
                holder.selectIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private static class AppRoadViewHolder {
        public ImageView selectIcon;
        public ImageView flagIcon;
        public TextView nameText;
    }
}
