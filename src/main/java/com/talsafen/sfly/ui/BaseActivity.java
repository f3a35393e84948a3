/*
 * Abstract base for the app's screens. onCreate picks a theme, inflates the shared frame, places
 * the subclass layout in its content area and sets up the title bar. If the subclass enables it,
 * it registers a broadcast receiver with a filter the subclass fills in; last, it calls initViews
 * and then initData. Subclasses supply the layout id, the receiver switch, the filter and the two
 * init methods, while the title hooks have defaults. onDestroy unregisters the receiver when
 * isReceiverEnabled returns true again.
 */
package com.talsafen.sfly.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.broadcast.BroadcastManager;
import com.talsafen.sfly.utils.ActivityUtils;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.widget.RedDotTextView;
import com.google.android.gms.analytics.Tracker;

public abstract class BaseActivity extends Activity implements BroadcastManager.ReceiveListener {
    /**
     * Set only when isReceiverEnabled is true at creation; onDestroy asks again, so a subclass
     * must return the same value both times.
     */
    private BroadcastReceiver receiver;
    protected String activityName = null;
    private RedDotTextView rightTitleText;
    private TextView titleText;
    private FrameLayout contentLayout;
    private View titleLayout;
    private View titleBackground;
    private Tracker tracker;


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityName = this.getClass().getSimpleName();
        // The theme is set before setContentView so the inflated views pick it up.
        if (CommonUtils.isChuizi()){
            setTheme(R.style.BlackTheme);
        }
        else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_base_layout);


        //Obtain the shared Tracker instance.
        SFlyApplication application = (SFlyApplication) getApplication();
        tracker = application.getDefaultTracker();

        contentLayout = (FrameLayout) findViewById(R.id.layout_content);
        int layoutID = this.getLayoutId();
        // A layout id of 0 means the subclass adds no content view.
        if (layoutID != 0) {
            // Inflating with a null parent drops the root's layout_ attributes, so the subclass
            // root takes the frame's default layout params.
            contentLayout.addView(LayoutInflater.from(this).inflate(layoutID, null));
        }

       /** titleLayout */
        titleLayout = findViewById(R.id.title_layout);
        titleBackground = findViewById(R.id.title_back_color);
        // When the title is hidden, titleText stays null, and setTitleName would then throw.
        if (isShowTitleView()) {
            titleText = (TextView) findViewById(R.id.activity_title_text);
            rightTitleText = (RedDotTextView) findViewById(R.id.title_right_text);
            rightTitleText.setWithRatio(0.9f);
            rightTitleText.setHeightRatio(0.1f);

            // showTitleName is called twice here and must return the same non-null text. Tapping
            // the title closes the screen.
            if (showTitleName() != null) {
                titleText.setText(showTitleName());
                titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivity.this.finish();
                    }
                });
            }

            // A tap on the right title is passed to the OnRightTitleClick hook, which subclasses
            // may override.
            if (showRightTitleName() != null) {
                rightTitleText.setText(showRightTitleName());
               rightTitleText.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       OnRightTitleClick();
                   }
               });
            }
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        if (isReceiverEnabled()) {
            receiver = getBroadcastRegistry().getReceiver(this);
            IntentFilter filter = new IntentFilter();
            // The subclass fills the filter before registration, so any action it adds is
            // included.
            setupFilter(filter);
            getBroadcastRegistry().registerReceiver(receiver, filter);
        }

        titleLayout.setSelected(false);
        titleLayout.setEnabled(false);

        // The title bar gets its background color only when it is visible.
        if (titleLayout != null) {
            if (titleLayout.getVisibility() == View.VISIBLE){
                int backColor =  getResources().getColor(R.color.main_fragment_bg);
                titleLayout.setBackgroundColor(backColor);
            }
        }
        if (!CommonUtils.isChuizi()) {
            ActivityUtils.initAfterSetContentView(this, titleLayout);
        }


        titleBackground.setBackgroundColor(getResources().getColor(R.color.main_fragment_bg));

        // initViews always runs before initData, so subclasses can use their views in initData, as
        // loadCities and the poll setup do.
        initViews();
        initData(savedInstanceState);
    }


    /**
     * Works only when isShowTitleView returned true; otherwise titleText is null.
     */
    public void setTitleName(String titleName) {
        titleText.setText(titleName);
    }

    public void setTitleName(int titleName) {
        titleText.setText(titleName);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Repeats the coloring steps from onCreate with a caller-chosen color resource.
     */
    public void setTitleBackColor(@ColorRes int colorId){
        if(titleLayout!=null){
            if (titleLayout.getVisibility() == View.VISIBLE){
                int backColor =  getResources().getColor(colorId);
                titleLayout.setBackgroundColor(backColor);
            }
        }
        if (!CommonUtils.isChuizi()) {
            ActivityUtils.initAfterSetContentView(this, titleLayout);
        }

        titleBackground.setBackgroundColor(getResources().getColor(colorId));
    }

    protected abstract boolean isReceiverEnabled();

    protected abstract void setupFilter(IntentFilter filter);

    private BroadcastManager getBroadcastRegistry() {
        return SFlyApplication.getInstance().getBroadcast();
    }

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initViews();

    protected abstract int getLayoutId();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when the hook still returns true, matching the registration in
        // onCreate.
        if (isReceiverEnabled()) {
            getBroadcastRegistry().unregisterReceiver(receiver);
        }
    }

    /**
     * 显示全局标题
     *
     * @return String
     */
    public String showTitleName() {
        return null;
    }

    /**
     * 显示右全局标题
     *
     * @return String
     */
    public String showRightTitleName() {
        return null;
    }

    /**
     * 全局标题
     *
     * @return boolean
     */
    public boolean isShowTitleView() {
        return true;
    }

    /**
     * 全局标题点击事件
     */
    public void OnRightTitleClick() {

    }

    /**
     * No-op by default; subclasses that register a receiver override this to handle its
     * broadcasts.
     */
    @Override
    public void onReceive(String action, int status, Bundle data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
