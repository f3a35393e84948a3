/*
 * Shows the notices list for the device's language, or an empty-state text when there are none.
 * initData asks UserApi for the list with "cn" or "en". noticeCallback turns the JSON reply into
 * NoticeBean objects and posts them to handler. On the thread that built the activity, handler
 * copies them into the notices list held by the adapter, switches between the list and the empty
 * view, and refreshes the adapter. handler depends on initViews having already set recyclerView,
 * emptyView and adapter.
 */
package com.talsafen.sfly.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.AuthJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.data.adapter.NoticeAdapter;
import com.talsafen.sfly.data.bean.LoginBean;
import com.talsafen.sfly.data.bean.NoticeBean;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.DialogHelper;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticesListActivity extends BaseActivityWhite implements
        View.OnClickListener, ResultCallback<LoginBean> {

    private RecyclerView recyclerView;
    private NoticeAdapter adapter;
    /**
     * One list instance for the activity's lifetime. initViews hands it to adapter.putData, and
     * handler later clears and refills this same object before calling notifyDataSetChanged,
     * instead of assigning a new list.
     */
    private List<NoticeBean> notices = new ArrayList<NoticeBean>();
    private TextView emptyView;

    /**
     * Created in a field initializer with no Looper argument, so it binds to the looper of the
     * thread constructing the activity. Work posted from the network callback therefore runs
     * there, where views may be touched.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be a List<NoticeBean>; the cast is unchecked, and a null would fail at
            // addAll. noticeCallback always sends a non-null list, possibly empty.
            List<NoticeBean> result = (List<NoticeBean>) msg.obj;
            notices.clear();
            notices.addAll(result);
            // A reply such as {"list":[]} gives size 0, so the list is hidden and not_have_data is
            // shown. A reply without "list" ends up the same way, because the callback sends an
            // empty list.
            if (notices.size()==0){
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }else{
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public String showTitleName() {
        return getString(R.string.notice_center);
    }

    @Override
    public String showRightTitleName() {
        return getString(R.string.contact_us);
    }

    @Override
    public void OnRightTitleClick() {
        DialogHelper.createContactUsDialog(this).show();
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        Logger2.logI("recyclerView = " + recyclerView);
        adapter = new NoticeAdapter(this);
        // The adapter receives the list before it is attached, so handler can later fill it and
        // notify.
        adapter.putData(notices);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));//设置默认的layoutManager
        // The third argument is 40 dp converted to pixels for this screen's density.
        recyclerView.addItemDecoration(new DividerItemDecoration(
                this, 1, CommonUtils.dip2px(this, 40),R.color.navi_list_item_bg));
        recyclerView.setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.not_have_data);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Language is chosen once per data load: a Chinese locale requests "cn", and every other
        // locale requests "en".
        if (CommonUtils.isZh(this))
            UserApi.getNoticeList("cn", noticeCallback);
        else
            UserApi.getNoticeList("en", noticeCallback);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_notice_list;
    }

    @Override
    protected void setupReceiverFilter(IntentFilter filter) {
    }

    @Override
    protected boolean shouldRegisterReceiver() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Built during construction, so it already exists when initData passes it to UserApi. It wraps
     * a JSON callback; onFail leaves the list and views as they were.
     */
    public AuthJsonListener noticeCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {

        @Override
        public void onSuccess(JSONObject result, int id) {
            // This local list shadows the field, so the field changes only inside handler and not
            // on the callback's thread.
            List<NoticeBean> notices = new ArrayList<NoticeBean>();
            try {
                Logger2.logI("noticeListener" + result);
                // getJSONArray throws if "list" is missing, and getJSONObject throws on a
                // non-object element. Either way the catch keeps whatever beans were built before
                // the failure.
                JSONArray noticeList = result.getJSONArray("list");
                for (int i = 0; i < noticeList.length(); i++) {
                    JSONObject item = noticeList.getJSONObject(i);
                    NoticeBean bean = new NoticeBean();
                    // The opt getters fill absent fields with defaults, so an item {"id":7}
                    // becomes id 7 with empty img, info, time and title.
                    bean.setId(item.optInt("id", 0));
                    bean.setImg(item.optString("img", ""));
                    bean.setInfo(item.optString("info", ""));
                    bean.setTime(item.optString("time", ""));
                    bean.setTitle(item.optString("title", ""));
                    notices.add(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sent even after a JSONException, so the screen always leaves its initial state after
            // a successful reply.
            Message msg = handler.obtainMessage();
            msg.obj = notices;
            handler.sendMessage(msg);
        }

        @Override
        public void onFail(VolleyError error, String errTag, int id) {
        }
    });

    @Override
    public void onSuccess(LoginBean result, int id) {
    }

    @Override
    public void onFail(VolleyError error, String errTag, int id) {
    }

}
