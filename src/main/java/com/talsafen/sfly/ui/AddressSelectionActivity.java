/*
 * Shows a list of entries built from two matching string-array resources (names and area codes),
 * with section-title decorations, dividers and a side index bar all bound to the same list.
 * initViews builds the adapter chain and decorations while cities is still null. initData then
 * calls loadCities, which builds the list after a 50 ms delay and hands that one list to the index
 * bar, the adapter and the title decoration. When resultHandler receives message 1 with a
 * CityBean, it returns that bean to the caller as the "city" extra with RESULT_OK and closes the
 * screen.
 */
package com.talsafen.sfly.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talsafen.sfly.R;
import com.talsafen.sfly.data.adapter.CityAdapter;
import com.talsafen.sfly.decoration.DividerItemDecoration;
import com.util.selecterlibrary.adapter.HeaderWrapperAdapter;
import com.util.selecterlibrary.bean.CityBean;
import com.util.selecterlibrary.holder.ViewHolder;
import com.util.selecterlibrary.widget.IndexBar;
import com.util.selecterlibrary.widget.decoration.TitleItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class AddressSelectionActivity extends BaseActivity {
    /**
     * Stays null until loadCities runs; the adapter and title decoration are built with this null
     * value and get the real list later through their setters.
     */
    private List<CityBean> cities;
    private IndexBar indexBar;
    private RecyclerView recyclerView;
    private CityAdapter dataSource;
    /**
     * Kept as a field so the index bar can scroll the same list that the RecyclerView shows.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Wraps the CityAdapter; its header count is passed to both the title decoration and the index
     * bar so their positions line up with the data rows.
     */
    private HeaderWrapperAdapter headerAdapter;

    private TextView sideBarHint;

    private TitleItemDecoration cityDecoration;

    @Override
    public String showTitleName() {
        return getString(R.string.select_location);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_selecter;
    }

    @Override
    protected void setupFilter(IntentFilter filter) {

    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) this.findViewById(R.id.rv);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this));

        //add adapter
        dataSource = new CityAdapter(this, cities, resultHandler);
        // resultHandler is an instance field, so it already exists here; cities is still null at
        // this point.
        headerAdapter = new HeaderWrapperAdapter(dataSource) {
            @Override
            protected void onBindHeaderHolder(ViewHolder holder, int position, int viewType, Object t) {

            }
        };
        // The header count handed to the title decoration comes from this same wrapper, so titles
        // are placed by data position and not by raw adapter position.
        recyclerView.setAdapter(headerAdapter);

        //add decoration
        recyclerView.addItemDecoration(cityDecoration = new TitleItemDecoration(this, cities).
                setHeaderViewCount(headerAdapter.getHeaderViewCount()));
        //add divider
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        //init index bar
        sideBarHint = (TextView) findViewById(R.id.tvSideBarHint);
        indexBar = (IndexBar) findViewById(R.id.indexBar);
        //indexbar init
        indexBar.setmPressedShowTextView(sideBarHint)//设置HintTextView
                .setNeedRealIndex(true)//设置需要真实的索引
                .setmLayoutManager(layoutManager);//设置RecyclerView的LayoutManager
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadCities(getResources().getStringArray(R.array.provinces),
                getResources().getStringArray(R.array.provinces_code));
    }

    @Override
    protected boolean isReceiverEnabled() {
        return false;
    }

    /**
     * Created during construction, so it posts to the main thread that built the activity. Only
     * message 1 is handled, and a null payload is ignored, which leaves the screen open.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                CityBean city = (CityBean) msg.obj;
                if (city == null) {
                    return;
                }
                Intent intent = new Intent(AddressSelectionActivity.this, LoginActivity.class);
                intent.putExtra("city", city);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    /**
     * codes must have at least as many items as provinces, or the loop throws
     * ArrayIndexOutOfBoundsException; extra codes are ignored. The work is posted on the decor
     * view, so it runs on the main thread, where touching views is allowed.
     */
    private void loadCities(final String[] provinces, final String[] codes) {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                cities = new ArrayList<CityBean>();
                for (int i = 0; i < provinces.length; i++) {
                    CityBean city = new CityBean();
                    city.setCity(provinces[i]);
                    city.setAreaCode(codes[i]);
                    cities.add(city);
                }

                // The index bar gets the list and the header offset, then redraws its letters.
                indexBar.setmSourceDatas(cities)
                        .setHeaderViewCount(headerAdapter.getHeaderViewCount())
                        .invalidate();
                dataSource.setDatas(cities);
                headerAdapter.notifyDataSetChanged();
                // The title decoration was built with null and only gets the list here, after the
                // adapter has been refreshed.
                cityDecoration.setmDatas(cities);
            }
        }, 50);
    }
}
