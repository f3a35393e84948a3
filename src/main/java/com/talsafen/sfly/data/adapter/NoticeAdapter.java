/*
 * Shows NoticeBean items as RecyclerView cards with a title, time, text and optional picture, and
 * opens NoticesInfoActivity for a tapped notice. Each holder keeps the bean it was last bound to.
 * Its click handler passes that bean to the activity as the "NOTICEBEAN" intent extra. The list
 * starts empty; putData replaces it by reference and does not notify the RecyclerView, so the
 * caller must refresh the view.
 */
package com.talsafen.sfly.data.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsafen.sfly.R;
import com.talsafen.sfly.data.bean.NoticeBean;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.ui.NoticesInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter {
    private List<NoticeBean> notices = new ArrayList<>();
    private Activity activity;

    public NoticeAdapter(Activity activity) {
        this.activity=activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_notice_list_item, parent, false);
        NoticeViewHolder holder = new NoticeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((NoticeViewHolder) holder).bind(notices.get(position));
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    /**
     * The list given must be non-null, as getItemCount calls size on it.
     */
    public void putData(List<NoticeBean> notices) {
        this.notices = notices;
    }

    public class NoticeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView, timeView, infoView;
        private ImageView imageView;
        private View noticeInfoView;
        /**
         * Updated by every bind, so a click opens the notice this recycled holder is showing now.
         */
        private NoticeBean notice;

        public NoticeViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            timeView = (TextView) view.findViewById(R.id.time);
            imageView = (ImageView) view.findViewById(R.id.image);
            infoView = (TextView) view.findViewById(R.id.info);
            noticeInfoView = view.findViewById(R.id.notice_info);
            // Only the notice_info area reacts to taps, not the whole item.
            noticeInfoView.setOnClickListener(this);
        }

        public void bind(NoticeBean noticeBean) {
            this.notice = noticeBean;
            titleView.setText(noticeBean.getTitle());
            timeView.setText(noticeBean.getTime());
            infoView.setText(noticeBean.getInfo());
            // An empty image string hides the picture with GONE, removing its space. Otherwise the
            // picture is made visible and loaded through UserApi, with message_picture_default
            // passed for both drawable arguments. Both branches set visibility because holders are
            // reused.
            if (noticeBean.getImg().length() != 0) {
                imageView.setVisibility(View.VISIBLE);
                UserApi.getImageHaveCache(imageView, noticeBean.getImg(), R.drawable.message_picture_default, R.drawable.message_picture_default);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, NoticesInfoActivity.class);
            intent.putExtra("NOTICEBEAN", notice);
            activity.startActivity(intent);
        }
    }
}
