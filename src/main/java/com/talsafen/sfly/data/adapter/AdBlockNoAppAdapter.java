/*
 * Adapts AdBlockNoAppModel items into the same grid cell layout used for installed apps. Each
 * cell's icon comes from a drawable resource id and its title from the model's text. A null model
 * list reads as empty: getCount returns 0, so getView is not asked for any row.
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
import com.talsafen.sfly.data.bean.AdBlockNoAppModel;

import java.util.List;

/********************************************
 * Description :广告过滤
 ********************************************/
public class AdBlockNoAppAdapter extends BaseAdapter {
    Context context;
    List<AdBlockNoAppModel> models;

    public AdBlockNoAppAdapter(Context context, List<AdBlockNoAppModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        if (models != null) {
            return models.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (models != null) {
            return models.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (models != null) {
            return position;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdBlockNoAppViewHolder holder;
        if (convertView == null) {
            holder = new AdBlockNoAppViewHolder();
            // Inflated without a parent, so the root's layout_ attributes from the XML are not
            // applied against the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ad_block_grid, null);
            convertView.setTag(holder);
        } else {
            holder = (AdBlockNoAppViewHolder) convertView.getTag();
        }

        // The views are looked up again on every call, even for a recycled cell whose holder
        // already has them. The lookup finds the same views, so the holder stays consistent.
        holder.iconView = (ImageView) convertView.findViewById(R.id.iv_ad_block);
        holder.titleView = (TextView) convertView.findViewById(R.id.tv_ad_block);

        // getImageview supplies a drawable resource id, which is why setImageResource is used
        // rather than setImageDrawable.
        holder.iconView.setImageResource(models.get(position).getImageview());
        holder.titleView.setText(models.get(position).getText());

        return convertView;
    }

    static class AdBlockNoAppViewHolder {
        public TextView titleView;
        public ImageView iconView;
    }
}
