package com.talsafen.sfly.ui;

import android.content.IntentFilter;
import android.os.Bundle;

import com.talsafen.sfly.R;

/**
 * Info page of the home grid's "VIP priority" cell: what VIP priority gives; its text is in the
 * layout.
 */
public class VipPriorityActivity extends BaseActivity {

    @Override
    public String showTitleName() {
        return getString(R.string.vip_priority);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_priority_info;
    }

    /**
     * Nothing to find or load: the page's text is static in the layout.
     */
    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void setupFilter(IntentFilter filter) {
    }

    /**
     * No broadcasts are needed, so setupFilter adds nothing.
     */
    @Override
    protected boolean isReceiverEnabled() {
        return false;
    }
}
