/*
 * Lists the network lines for one app from the DNS config stored in AppPrefs, above a fixed
 * "automatic" row. The caller passes the current road name and a row index; initView parses the
 * config, filters the entries by region and marks the one whose name matches. Tapping a line or
 * the automatic row saves the choice to AppPrefs (road name and line id, with an empty id for
 * automatic). It then returns the road name together with the unchanged index under RESULT_OK and
 * finishes.
 */
package com.talsafen.sfly.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsafen.sfly.R;
import com.talsafen.sfly.config.ConfigManager;
import com.talsafen.sfly.data.adapter.AppRoadAdapter;
import com.talsafen.sfly.data.bean.AppRoadBean;
import com.talsafen.sfly.data.bean.DnsConfigBean;
import com.talsafen.sfly.data.config.ServerConfigParser;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.utils.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AppRoadSetActivity extends BaseActivityWhite implements View.OnClickListener {
    private ListView roadListView;
    private ImageView autoRoadSelectIcon;
    private TextView autoRoadText;
    private RelativeLayout autoRoadLayout;
    private List<AppRoadBean> roadBeans = new ArrayList<>();
    private AppRoadAdapter roadAdapter;
    private static String[] roadNames;
    private String appName = "";
    /**
     * Passed back untouched with every result so the caller knows which of its rows this choice
     * belongs to; it is filled in by initData.
     */
    private int itemIndex = 0;
    /**
     * Index of the row tapped on this screen, or -1 before any tap; the bounds check in the click
     * handler relies on this.
     */
    private int selectedPosition = -1;

    @Override
    protected int getContentLayoutId() {
        appName = getIntent().getStringExtra("key_app_name");
        return R.layout.activity_app_road_set;
    }

    @Override
    public String showTitleName() {
        return getResources().getString(R.string.check_line_net);
    }

    @Override
    protected boolean shouldRegisterReceiver() {
        return false;
    }

    @Override
    protected void setupReceiverFilter(IntentFilter filter) {

    }

    @Override
    protected void initView() {
        roadListView = (ListView) findViewById(R.id.app_road_list);
        autoRoadSelectIcon = (ImageView) findViewById(R.id.app_auto_road_select);
        autoRoadLayout = (RelativeLayout) findViewById(R.id.app_auto_road_layout);
        autoRoadLayout.setOnClickListener(this);
        autoRoadText = (TextView) findViewById(R.id.app_anto_road_tx);
        roadNames = ConfigManager.getInstance().roadNames;
        // Must be present: it is compared with equals below without a null check, so a missing
        // extra throws NullPointerException.
        String road = getIntent().getStringExtra("key_app_road");

        String dnsConfig = AppPrefs.getInstance().getDnsConfig();
        // parse() runs before getDnsConfigMap() is read.
        ServerConfigParser configParser = new ServerConfigParser(dnsConfig);
        configParser.parse();
        HashMap<String, DnsConfigBean> configMap = configParser.getDnsConfigMap();

        String autoName = getString(R.string.netroad_set_road);
        autoRoadText.setText(autoName);
        // The automatic row is checked only when the incoming road equals the localized automatic
        // label exactly.
        if (road.equals(autoName)) {
            autoRoadSelectIcon.setVisibility(View.VISIBLE);
        }
        // When the region is "cn", entries flagged isCn are left out; the region must be non-null
        // because equals is called on it.
        String region = LoginState.getInstance().getRegion();
        // The map is a HashMap, so rows appear in hash order and not in the order they have in the
        // config.
        Iterator iterator = configMap.keySet().iterator();
        while (iterator.hasNext()) {
            String appRoad = (String) iterator.next();
            Logger2.logI("appRoad = " + appRoad);
            DnsConfigBean configBean = (DnsConfigBean) configMap.get(appRoad);
            // Null beans are skipped, and so are entries whose name is the literal text "null".
            if (configBean != null && !configBean.getName().equals("null")) {
                if (region.equals("cn")) {
                    if (configBean.isCn()) {
                        continue;
                    }
                }
                AppRoadBean roadBean = new AppRoadBean();
                roadBean.roadName = configBean.getName();
                // The map key becomes roadId; a later tap saves it as the selected line country.
                roadBean.roadId = appRoad;
                roadBean.roadIcon = configBean.getLineIcon();
                if (road.equals(configBean.getName())) {
                    roadBean.selectIconVisible = true;
                }
                roadBeans.add(roadBean);
            }
        }
        roadAdapter = new AppRoadAdapter(this, roadBeans);
        roadListView.setAdapter(roadAdapter);
        roadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the check mark: it hides the automatic mark, clears the previously tapped
                // row and marks this one. For example, tapping row 2 after row 0 sets row 0 to
                // false and row 2 to true, and the refresh then redraws both.
                autoRoadSelectIcon.setVisibility(View.INVISIBLE);
                if (selectedPosition >= 0 && selectedPosition < roadBeans.size()) {
                    roadBeans.get(selectedPosition).selectIconVisible = false;
                }
                roadBeans.get(position).selectIconVisible = true;
                selectedPosition = position;
                roadAdapter.notifyDataSetChanged();

                Intent intent = new Intent();
                intent.putExtra("key_app_road", roadBeans.get(position).roadName);
                intent.putExtra("key_item_index", itemIndex);
                // Saves the choice before finishing, so the new line is stored even if the caller
                // ignores the result.
                AppPrefs.getInstance().setRoadSet(roadBeans.get(position).roadName);
                AppPrefs.getInstance().setSelectedLineCountry(roadBeans.get(position).roadId);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Defaults to 0 when the caller sends no index.
        itemIndex = getIntent().getIntExtra("key_item_index", 0);
    }

    @Override
    public void onClick(View v) {
        // For the automatic row, the localized label is saved as the road and the line country is
        // saved as an empty string.
        if (v.getId() == R.id.app_auto_road_layout) {
            autoRoadSelectIcon.setVisibility(View.VISIBLE);
            Intent intent = new Intent();
            intent.putExtra("key_app_road", getString(R.string.netroad_set_road));
            intent.putExtra("key_item_index", itemIndex);
            AppPrefs.getInstance().setRoadSet(getString(R.string.netroad_set_road));
            AppPrefs.getInstance().setSelectedLineCountry("");
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
