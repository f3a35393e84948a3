/*
 * A sign-in dialog with three panels: loading, success and failure. showLoading, setSinTrue and
 * setSinFalse each make one panel visible and hide the other two. After a success the send time is
 * shown and the dialog dismisses itself 2.5 seconds later. After a failure the panel stays until
 * confirm is tapped. The views and the handler are created in onCreate, so both setters require
 * the dialog to have been shown once.
 */
package com.talsafen.sfly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsafen.sfly.R;

public class SignInDialog extends Dialog implements View.OnClickListener {
    private LinearLayout loadingView;
    private LinearLayout successView;
    private LinearLayout failView;
    private TextView sendTimeView;
    private Context context;
    private Handler handler;

    public SignInDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SignInDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_get_sin);
        ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
        Animation progressBarAnim = AnimationUtils.loadAnimation(context,
                R.anim.image_progress_bar_drawable);
        // The progress animation starts once, when the dialog is created, not on each show.
        progressBar.startAnimation(progressBarAnim);
        loadingView = (LinearLayout) this.findViewById(R.id.loading_signin);
        successView = (LinearLayout) this.findViewById(R.id.sigin_sure);
        failView = (LinearLayout) this.findViewById(R.id.sigin_error);
        sendTimeView = (TextView) this.findViewById(R.id.send_time);
        TextView confirm = (TextView) this.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        // Built on the thread running onCreate; any message it receives dismisses the dialog, and
        // setSinTrue uses it for the delayed close.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismiss();
            }
        };
    }

    /**
     * Showing starts on the loading panel until setSinTrue or setSinFalse.
     */
    @Override
    public void show() {
        // super.show runs onCreate on the first call, which assigns the panels that showLoading
        // needs.
        super.show();
        showLoading();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.INVISIBLE);
        failView.setVisibility(View.INVISIBLE);
    }

    //签到成功
    public void setSinTrue(String sendtime) {
        loadingView.setVisibility(View.INVISIBLE);
        successView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.INVISIBLE);
        // sigining_ok is a format string whose single argument is the send time.
        sendTimeView.setText(this.context.getString(R.string.sigining_ok, sendtime));
        // 2500 ms after a success the dialog closes on its own; confirm can close it earlier.
        handler.sendEmptyMessageDelayed(0, 2500);
    }

    //签到失败
    public void setSinFalse() {
        loadingView.setVisibility(View.INVISIBLE);
        successView.setVisibility(View.INVISIBLE);
        failView.setVisibility(View.VISIBLE);
    }

    /**
     * Confirm dismisses the dialog whichever panel is showing.
     */
    @Override
    public void onClick(View v) {
        this.dismiss();
    }
}
