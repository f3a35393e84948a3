/*
 * Builds the user-center screen: a header showing the account and a list of menu rows built from
 * the user_Profile_Arr1 string array paired by index with menuIcons. Clicks on rows are resolved
 * by title in openMenu. Clicks on the header, share and mail views go through onClick. The
 * presenter is attached through setPresenter, started in onResume, stopped in onPause and released
 * in onDestroy. While it runs, it calls back into showUser, clearUser, clearMIHUA and the icon
 * methods to redraw the header or drop a row.
 */
package com.ralbeNor.ui.userActivity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsafen.sfly.R;
import com.talsafen.sfly.data.adapter.UserProfileAdapter;
import com.talsafen.sfly.data.bean.UserProfileBean;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.ui.BaseActivity;
import com.talsafen.sfly.ui.BuyVipActivity;
import com.talsafen.sfly.ui.CheckVPNActivity;
import com.talsafen.sfly.ui.LoginActivity;
import com.talsafen.sfly.ui.MyProtectActivity;
import com.talsafen.sfly.ui.PersonInfoActivity;
import com.talsafen.sfly.ui.SelectRegionMainActivity;
import com.talsafen.sfly.ui.SettingsActivity;
import com.talsafen.sfly.ui.viewsupport.CustomNetworkImageView;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * User center, opened by MainActivityNEW (request 102): account header, share entry and the menu
 * of the old drawer. MainActivityNEW re-reads LoginState when it comes back.
 */
public class UsersActivity extends BaseActivity implements UsersContract.View, View.OnClickListener {

    /**
     * Matched by index to the entries of user_Profile_Arr1, so the title array may hold at most
     * six entries or the loop in initViews throws ArrayIndexOutOfBoundsException.
     */
    private final int[] menuIcons = {
            R.drawable.buy_icon,
            R.drawable.navi_ic_location_normal,
            R.drawable.navi_ic_netdetect,
            R.drawable.navi_ic_miui,
            R.drawable.navi_ic_safastbox,
            R.drawable.navi_ic_setting
    };

    private UsersContract.Presenter presenter;
    private String[] menuTitles;
    /**
     * The adapter is built on this list, so rows removed from it in clearMIHUA disappear once
     * notifyDataSetChanged runs.
     */
    private List<UserProfileBean> menus = new ArrayList<>();
    private UserProfileAdapter menuAdapter;
    private TextView loginNameText;
    private TextView vipText;
    private TextView userIdText;
    private CustomNetworkImageView headImageView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_users;
    }

    @Override
    public String showTitleName() {
        return getString(R.string.users_title);
    }

    @Override
    protected void initViews() {
        loginNameText = (TextView) findViewById(R.id.user_profile_login_tx);
        vipText = (TextView) findViewById(R.id.user_profile_vip_tx);
        userIdText = (TextView) findViewById(R.id.users_id_tx);
        headImageView = (CustomNetworkImageView) findViewById(R.id.user_profile_user_head);
        headImageView.setDefaultImageResId(R.drawable.navi_ic_head_normal);
        findViewById(R.id.user_profile_login_rl).setOnClickListener(this);
        findViewById(R.id.mail_to_me).setOnClickListener(this);
        findViewById(R.id.share_lin).setVisibility(View.VISIBLE);
        findViewById(R.id.share_lin).setOnClickListener(this);
        // Signing in is on the main screen.
        findViewById(R.id.sin_lin).setVisibility(View.GONE);

        menuTitles = getResources().getStringArray(R.array.user_Profile_Arr1);
        for (int i = 0; i < menuTitles.length; i++) {
            UserProfileBean bean = new UserProfileBean();
            // Only the row at index 1, the region entry that openMenu sends to
            // SelectRegionMainActivity, is flagged as a location row.
            bean.setLocation(i == 1);
            bean.setIconId(menuIcons[i]);
            bean.setName(menuTitles[i]);
            menus.add(bean);
        }
        menuAdapter = new UserProfileAdapter(this, menus);
        ListView menuList = (ListView) findViewById(R.id.user_profile_list);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The row's title is passed rather than pos, because positions shift once
                // clearMIHUA removes a row, while titles stay unique to their entry.
                openMenu(((UserProfileBean) menuAdapter.getItem(pos)).getName());
            }
        });
        // The presenter field is filled only through setPresenter, and onResume, onPause,
        // onDestroy and the share click all dereference it.
        new UsersPresenter(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every row on each return to the screen, so rows that depend on state changed
        // elsewhere are refreshed.
        menuAdapter.notifyDataSetChanged();
        // Paired with unsubscribe in onPause, so the presenter only pushes updates while the
        // screen is in the foreground.
        presenter.subscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.unsubscribe();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the presenter is released while the views it calls back
        // into still belong to a live activity.
        presenter.destroy();
        super.onDestroy();
    }

    /** Rows are matched by title, since the protect row may be gone. */
    private void openMenu(String name) {
        // If two titles were equal, the first matching branch would win and the later entry could
        // never be opened.
        if (name.equals(menuTitles[0])) {
            startActivity(new Intent(this, BuyVipActivity.class));
        } else if (name.equals(menuTitles[1])) {
            // The region cannot be changed while the VPN is connected, so the user only gets a
            // toast and no screen opens.
            if (CommonUtils.isVpnRealConnected()) {
                Toast.makeText(this, R.string.stop_vpn_select_location, Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(this, SelectRegionMainActivity.class));
            }
        } else if (name.equals(menuTitles[2])) {
            startActivity(new Intent(this, CheckVPNActivity.class));
        } else if (name.equals(menuTitles[3])) {
            startActivity(new Intent(this, MyProtectActivity.class));
        } else if (name.equals(menuTitles[4])) {
            DialogHelper.getBoxDialog(this).show();
        } else if (name.equals(menuTitles[5])) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_profile_login_rl:
                if (LoginState.getInstance().isLoginStatus()) {
                    // A logged-in user goes to the profile screen with request code 102, and a
                    // guest goes to login with 103, so the two results can be told apart.
                    startActivityForResult(new Intent(this, PersonInfoActivity.class), 102);
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 103);
                }
                break;
            case R.id.share_lin:
                presenter.jumpShareActivity(this);
                break;
            case R.id.mail_to_me:
                CommonUtils.jumpEmail(this);
                break;
        }
    }

    @Override
    public void setPresenter(UsersContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showUser() {
        LoginState state = LoginState.getInstance();
        loginNameText.setText(state.getNickName());
        // The VIP time is the user's VIP lifetime in milliseconds, turned into a day count by
        // getDayMountByMills before it is formatted into the string.
        vipText.setText(getString(R.string.user_profile_vip_text, CommonUtils.getDayMountByMills(state.getVipLife(), this)));
        userIdText.setText(getString(R.string.users_id, state.getUserID()));
        // TextUtils.isEmpty treats both null and "" as empty, so a user without an id gets no id
        // line.
        userIdText.setVisibility(TextUtils.isEmpty(state.getUserID()) ? View.GONE : View.VISIBLE);
        // This only sets the placeholder image, which stays visible until a bitmap arrives through
        // showUserIcon.
        headImageView.setDefaultImageResId(state.isVip() ? R.drawable.navi_ic_head_vip : R.drawable.navi_ic_head_loggedin);
    }

    @Override
    public void clearUser() {
        loginNameText.setText(R.string.login_or_regist);
        // A guest is shown the UUID lifetime, which is the trial time, instead of the VIP
        // lifetime.
        vipText.setText(getString(R.string.user_profile_vip_text, CommonUtils.getDayMountByMills(LoginState.getInstance().getUUIDLife(), this)));
        userIdText.setVisibility(View.GONE);
    }

    @Override
    public void clearMIHUA() {
        // Walking backwards lets remove(i) run without skipping the element that slides into slot
        // i, so every row with that title is dropped.
        for (int i = menus.size() - 1; i >= 0; i--) {
            if (menus.get(i).getName().equals(menuTitles[3])) {
                menus.remove(i);
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void clearUserIcon() {
        // The default image is reset to the plain head only for guests, so a logged-in user keeps
        // the VIP or logged-in placeholder set in showUser.
        if (!LoginState.getInstance().isLoginStatus()) {
            headImageView.setDefaultImageResId(R.drawable.navi_ic_head_normal);
        }
        // Clears any loaded image so the default image set above is shown.
        headImageView.setImageUrl(null, null);
    }

    @Override
    public void showUserIcon(Bitmap bitmap) {
        headImageView.setLocalImageBitmap(bitmap, true);
    }

    @Override
    protected boolean isReceiverEnabled() {
        // Returns false, and setupFilter below adds no actions.
        return false;
    }

    @Override
    protected void setupFilter(IntentFilter filter) {
    }
}
