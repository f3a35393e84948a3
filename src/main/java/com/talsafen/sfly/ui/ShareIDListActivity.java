/*
 * Shows the list of share reward records for the current user. initData reads a ShareIdBean from
 * the launching intent, saves its count to AppPrefs and starts the request through UserApi with
 * shareIdCallback. That callback parses the response's "logs" array into ShareBean objects and
 * passes them to dataHandler. The handler refills shareList, switches between the list and the
 * empty-text view, and notifies the adapter. It relies on recyclerView, emptyView and adapter
 * having already been set by initView.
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
import com.talsafen.sfly.data.adapter.ShareAdapter;
import com.talsafen.sfly.data.bean.LoginBean;
import com.talsafen.sfly.data.bean.ShareBean;
import com.talsafen.sfly.data.bean.ShareIdBean;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareIDListActivity extends BaseActivityWhite implements View.OnClickListener,ResultCallback<LoginBean> {
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ShareAdapter adapter;
    private ShareIdBean shareIdBean;
    private List<ShareBean> shareList = new ArrayList<>();
    @Override
    public String showTitleName() {
        return getString(R.string.reward_received);
    }

    @Override
    protected void initView() {
        recyclerView= (RecyclerView) findViewById(R.id.recyclerView);
        Logger2.logI("recyclerView = "+recyclerView);
        adapter = new ShareAdapter(this);
        // The adapter is given this list object once; dataHandler later clears and refills the
        // same object rather than assigning a new list.
        adapter.putData(shareList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 32, R.color.color_f6f6f6));
        recyclerView.setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.not_have_data);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The launching intent is expected to carry a ShareIdBean under the key "SHAREBEAN"; its
        // count is stored before the list request is sent.
        shareIdBean = (ShareIdBean) getIntent().getSerializableExtra("SHAREBEAN");
        AppPrefs.getInstance().setShareSize(shareIdBean.count);
        UserApi.getShareIdList(shareIdCallback);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_share_list;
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

    @Override
    public void onSuccess(LoginBean value, int statusCode) {

    }

    @Override
    public void onFail(VolleyError error, String result, int statusCode) {

    }
    /**
     * A Handler built with no Looper argument binds to the thread that constructs the activity, so
     * handleMessage touches the views on that thread rather than on the network callback's thread.
     */
    private Handler dataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // In the shown code only shareIdCallback sends messages here, always with a
            // List<ShareBean> as obj, which makes this unchecked cast hold.
            List<ShareBean> shareBeans = (List<ShareBean>) msg.obj;
            shareList.clear();
            shareList.addAll(shareBeans);
            // A response whose "logs" array is empty, or which could not be parsed at all, leads
            // here: the list is hidden and the empty-text view is shown.
            if (shareList.size() == 0){
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    };
    public AuthJsonListener shareIdCallback = new AuthJsonListener(new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject value, int statusCode) {
            List<ShareBean> shareBeans = new ArrayList<>();
            try {
                // A missing "logs" key or a non-object element throws JSONException; the beans
                // added before that point are still posted. For example, a failure at index 3
                // sends the beans from indices 0 to 2.
                JSONArray objs = value.getJSONArray("logs");
                for (int i = 0; i < objs.length(); i++) {
                    JSONObject obj = objs.getJSONObject(i);
                    ShareBean shareBean = new ShareBean();
                    // Missing fields fall back to 0 through the opt* defaults rather than aborting
                    // the whole parse.
                    shareBean.setType(obj.optInt("type",0));
                    shareBean.setCreate_time(obj.optLong("create_time",0));
                    shareBean.setVip_end(obj.optLong("vip_end",0));
                    shareBean.setVip_begin(obj.optLong("vip_begin",0));
                    shareBeans.add(shareBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Message msg = dataHandler.obtainMessage();
            msg.obj = shareBeans;
            dataHandler.sendMessage(msg);
        }

        @Override
        public void onFail(VolleyError error, String result, int statusCode) {

        }
    });
}
