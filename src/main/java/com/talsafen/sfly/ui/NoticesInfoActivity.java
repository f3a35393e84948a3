/*
 * Shows one notice passed as a serializable intent extra. Its title becomes the screen title and
 * its text is shown below. An image is loaded through UserApi, with a placeholder, only when the
 * image URL is non-empty.
 */
package com.talsafen.sfly.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsafen.sfly.R;
import com.talsafen.sfly.data.bean.NoticeBean;
import com.talsafen.sfly.manager.UserApi;

public class NoticesInfoActivity extends BaseActivity {
	
	private NoticeBean notice;
	private ImageView imageView;
	private TextView infoText;

	@Override
	protected int getLayoutId() {
		// notice must be set here, before initData and showTitleName read it; a missing extra
		// leaves it null.
		notice = (NoticeBean) getIntent().getSerializableExtra("NOTICEBEAN");
		return R.layout.activity_notice_info;
	}

	@Override
	protected void initViews() {
		imageView = (ImageView)findViewById(R.id.image);
		infoText = (TextView)findViewById(R.id.info);
	}

	@Override
	protected void initData(Bundle saveInstanceState) {
		String imgUrl = notice.getImg();
		if (imgUrl.length() != 0) {
			imageView.setVisibility(View.VISIBLE);
			UserApi.getImageHaveCache(imageView, imgUrl, 
					R.drawable.message_picture_default, R.drawable.message_picture_default);
		} else {
			imageView.setVisibility(View.GONE);
		}
		infoText.setText(notice.getInfo());
	}

	@Override
	public String showTitleName() {
		return notice.getTitle();
	}

	@Override
	protected boolean isReceiverEnabled() {
		return false;
	}

	@Override
	protected void setupFilter(IntentFilter filter) {
	}
}
