package com.talsafen.sfly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talsafen.sfly.R;

/**
 * Error dialog whose reload button calls the optional listener and then dismisses.
 */
public class NetworkErrorDialog extends Dialog {

    private Context context;
    private TextView titleView;
    private TextView errorView;
    private String errorMessage = "";
    private String title = "";
    private ReloadListener reloadListener;

    public NetworkErrorDialog(Context context) {
        super(context);
        this.context = context;
    }

    public NetworkErrorDialog(Context context, int theme) {

        super(context, theme);
        this.context = context;
    }


    public void clear() {
        errorMessage = "";
        // Title is reset to null, unlike the message, which is reset to an empty string.
        title = null;
    }

    public void setMessage(String errorMessage, ReloadListener reloadListener){
        this.reloadListener = reloadListener;
        this.errorMessage = errorMessage;
    }

    /**
     * This overload leaves any earlier reload listener in place.
     */
    public void setMessage(String title, String errorMessage){
        this.errorMessage = errorMessage;
        this.title = title;
    }

    public void setMessage(ReloadListener reloadListener){
        this.reloadListener = reloadListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog__net);

        titleView = (TextView)findViewById(R.id.title_message);
        errorView = (TextView)findViewById(R.id.error_message);
        TextView reloadView = (TextView)findViewById(R.id.reload);
        reloadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                if(reloadListener != null){
                    reloadListener.reload();
                }
                dismiss();
            }
        });
    }

    @Override
    public void show(){
        super.show();
        errorView.setText(errorMessage);
        titleView.setText(title);
    }

    public interface ReloadListener {
        public void reload();
    }
}
