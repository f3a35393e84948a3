/*
 * Adapts a list of installed PackageInfo entries into grid cells that show each app's icon and
 * label. Both values are read from the PackageManager each time a cell is bound. The adapter keeps
 * the caller's list as given, so a null list fails on the first getCount.
 */
package com.talsafen.sfly.data.adapter;

import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsafen.sfly.R;

import java.util.ArrayList;

/********************************************
 * Description :广告过滤
 ********************************************/
public class AdBlockAppAdapter extends BaseAdapter {
    private ArrayList<PackageInfo> packages;
    /**
     * Shared across calls: each getView points it at the holder of the cell being bound, so its
     * value only means something during that call.
     */
    private AdBlockAppViewHolder holder;

    /**
     * @param packages 要展示的app列表
     */
    public AdBlockAppAdapter(ArrayList<PackageInfo> packages) {
        this.packages = packages;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell already carries its holder in the tag, so inflation and view lookup run
        // once per cell.
        if (convertView == null) {
            holder = new AdBlockAppViewHolder();
            // Inflated with no parent, so the root's layout_ attributes from the XML are not
            // applied against the grid.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad_block_grid, null, false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_ad_block);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_ad_block);
            convertView.setTag(holder);
        } else {
            holder = (AdBlockAppViewHolder) convertView.getTag();
        }

        // Icon and label are loaded from ApplicationInfo on every bind and are not cached, so each
        // scroll repeats both PackageManager lookups.
        holder.iconView.setImageDrawable(packages.get(position).applicationInfo.loadIcon(parent.getContext().getPackageManager()));
        holder.labelView.setText(packages.get(position).applicationInfo.loadLabel(parent.getContext().getPackageManager()));

        return convertView;
    }

    class AdBlockAppViewHolder {
        ImageView iconView;
        TextView labelView;
    }
}
