/*
 * Loads the ad image for a MainAdBean from the intent and falls back to a bundled drawable if
 * loading fails. The bean is read in getLayoutId. initViews and showTitleName use it, so the image
 * request, the click handler and the title depend on getLayoutId having run first.
 */
package com.talsafen.sfly.ui;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.data.bean.MainAdBean;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.CommonUtils;

/**
 * Shows one advertisement image from a MainAdBean passed in the intent; tapping the image opens
 * adBean.url_redirect in a browser page.
 */
public class ImageADActivity extends BaseActivity {
    private ImageView imageView;
    private MainAdBean adBean;
    private boolean shouldLoad = true;

    @Override
    protected boolean isReceiverEnabled() {
        return false;
    }

    @Override
    protected void setupFilter(IntentFilter filter) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        imageView = (ImageView) findViewById(R.id.imageAd);

        // Without a bean no request is made, and the view keeps what the layout defines.
        if (adBean != null){
            UserApi.getImage(adBean.img_info, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(final Bitmap bitmap) {
                        // Posts the bitmap to the view's queue, so setImageBitmap runs on the UI
                        // thread.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On any load error the bundled default ad drawable is shown instead.
                    imageView.setImageResource(R.drawable.image_ad_defo);
                }
            });
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adBean != null){
                    CommonUtils.jumpWeb(ImageADActivity.this, adBean.url_redirect);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // The key "key_ad_bean" must match the caller's extra; if the extra is missing, adBean
        // stays null.
        adBean = (MainAdBean) getIntent().getSerializableExtra("key_ad_bean");
        return R.layout.activity_app_imagead_iinfo;
    }

    @Override
    public String showTitleName() {
        return adBean.title;
    }
}
