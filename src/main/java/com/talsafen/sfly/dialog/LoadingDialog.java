package com.talsafen.sfly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.talsafen.sfly.R;

/**
 * Centred progress dialog; an empty or null message shows the please_wait string.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        this(context, R.style.CustomProgressDialog, "");
    }

    public LoadingDialog(Context context, String strMessage) {
        this(context, R.style.CustomProgressDialog, strMessage);
    }

    public LoadingDialog(Context context, int theme, String strMessage) {
        super(context, theme);
        this.setContentView(R.layout.progress_dialog_layout);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;

        TextView tvMsg = (TextView) this.findViewById(R.id.id_tv_loadingmsg);
        // The message view may be absent from the layout, so it is only set when it is found.
        if (tvMsg != null) {
            tvMsg.setText(TextUtils.isEmpty(strMessage) ? context.getString(R.string.please_wait) : strMessage);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }
}
