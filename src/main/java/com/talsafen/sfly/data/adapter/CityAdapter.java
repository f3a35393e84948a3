/*
 * Binds CityBean items into RecyclerView rows that show the city name and area code, and reports a
 * tapped city through two channels. On a tap it first posts a CitySelectedEvent on the default
 * EventBus. It then sends the handler given at construction a Message with what = 1 and the
 * CityBean as obj. setDatas swaps the list and returns the adapter for chaining; it does not
 * notify the RecyclerView.
 */
package com.talsafen.sfly.data.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsafen.sfly.R;
import com.util.selecterlibrary.bean.CityBean;
import com.util.selecterlibrary.event.CitySelectedEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class CityAdapter extends  RecyclerView.Adapter<CityAdapter.CityViewHolder> {

    protected Activity activity;

    protected List<CityBean> cities;

    /**
     * Must be non-null, since every row click calls obtainMessage on it.
     */
    private Handler handler;

    protected LayoutInflater inflater;

    public CityAdapter(Activity context, List<CityBean> items, Handler handler) {
        activity = context;
        cities=items;
        this.handler=handler;
        inflater = LayoutInflater.from(activity);
    }

    public List<CityBean> getDatas() {
        return cities;
    }

    public CityAdapter setDatas(List<CityBean> datas) {
        this.cities = datas;
        return this;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        CityViewHolder holder = new CityViewHolder(inflater.inflate(
                R.layout.item_city, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        // Final so the click listener below captures the city bound now; a later rebind of this
        // holder installs a new listener with its own city.
        final CityBean city = cities.get(position);
        holder.cityNameView.setText(city.getCity());

        holder.areaCodeView.setText(city.getAreaCode());
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before the message is sent, so EventBus subscribers hear of
                // the selection before the handler gets the city.
                EventBus.getDefault().post(new CitySelectedEvent());
                Message msg = handler.obtainMessage();
                msg.obj = city;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reads as zero rows.
        return cities != null ? cities.size() : 0;
    }

    public static class CityViewHolder extends RecyclerView.ViewHolder {
        TextView cityNameView;
        TextView areaCodeView;
        View contentView;

        public CityViewHolder(View view) {
            super(view);
            cityNameView = (TextView) view.findViewById(R.id.tv_con);
            areaCodeView = (TextView) view.findViewById(R.id.tv_code);
            contentView = view.findViewById(R.id.content);
        }
    }
}
