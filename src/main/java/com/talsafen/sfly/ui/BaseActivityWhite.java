package com.talsafen.sfly.ui;

import android.content.IntentFilter;
import android.widget.TextView;

import com.talsafen.sfly.R;

/**
 * BaseActivity's frame (title bar, content layout, receiver) with a white title bar and dark
 * title texts, under the hook names these screens use: getContentLayoutId, initView,
 * setupReceiverFilter and shouldRegisterReceiver. initData is BaseActivity's. A screen that
 * overrides initViews itself replaces initView and keeps BaseActivity's title colours.
 */
public abstract class BaseActivityWhite extends BaseActivity {

    /**
     * Handed to BaseActivity by getLayoutId.
     */
    protected abstract int getContentLayoutId();

    protected abstract void setupReceiverFilter(IntentFilter filter);

    protected abstract boolean shouldRegisterReceiver();

    /**
     * Finds the views; runs after the title bar and receiver are set up, before initData.
     */
    protected void initView() {
    }

    @Override
    protected int getLayoutId() {
        // These three overrides only forward BaseActivity's hooks to the names above. A subclass
        // that overrides them too bypasses its own new hooks.
        return getContentLayoutId();
    }

    @Override
    protected void setupFilter(IntentFilter filter) {
        // The filter is passed through as it is; whatever the screen adds is what the receiver
        // hears.
        setupReceiverFilter(filter);
    }

    @Override
    protected boolean isReceiverEnabled() {
        return shouldRegisterReceiver();
    }

    @Override
    protected void initViews() {
        // Coloured before initView, so a screen can still set its own title colour there.
        setTitleBackColor(R.color.white);
        ((TextView) findViewById(R.id.activity_title_text)).setTextColor(getResources().getColor(R.color.black));
        ((TextView) findViewById(R.id.title_right_text)).setTextColor(getResources().getColor(R.color.black));
        initView();
    }
}
