/*
 * A dialog that shows a title and an error message and offers a reload button. The setMessage
 * variants store the text and an optional ReloadListener, and show copies the stored text into the
 * views. Tapping reload calls the listener if one is set, then dismisses the dialog.
 */
package com.talsafen.sfly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talsafen.sfly.R;

public class NetErrorDialog extends Dialog {
    private ReloadListener reloadListener;
    private Context context;

    private String errorText = "";
    private String titleText = "";
    private TextView titleView;
    private TextView errorView;

    /**
     * The error becomes an empty string but the title becomes null; both leave their text views
     * empty on the next show.
     */
    public void clear() {
        this.errorText = "";
        this.titleText = null;
    }

    public void setMessage(String error, ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
        this.errorText = error;
    }

    public void setMessage(String title, String error) {
        this.errorText = error;
        this.titleText = title;
    }

    public void setMessage(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public NetErrorDialog(Context context) {
        super(context);
        this.context = context;
    }

    public NetErrorDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog__net);
        titleView = (TextView) this.findViewById(R.id.title_message);
        errorView = (TextView) this.findViewById(R.id.error_message);
        TextView reload = (TextView) this.findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button only closes the dialog.
                if (reloadListener != null) {
                    reloadListener.reload();
                }
                NetErrorDialog.this.dismiss();
            }
        });

    }

    @Override
    public void show() {
        // On the first call super.show runs onCreate, which assigns the views, so the text can
        // only be written after it. Text set while the dialog is showing appears on the next show.
        super.show();
        errorView.setText(errorText);
        titleView.setText(titleText);

    }

    /**
     * Called from the reload tap, just before the dialog is dismissed.
     */
    public interface ReloadListener {
        public void reload();
    }
}
