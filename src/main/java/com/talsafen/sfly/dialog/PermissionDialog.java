package com.talsafen.sfly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.talsafen.sfly.R;

/**
 * Shows the HTML permission_application1 text; confirm calls the optional listener, then
 * dismisses.
 */
public class PermissionDialog extends Dialog {

    private Context context;
    private CallListener callListener;

    public PermissionDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PermissionDialog(Context context, int theme) {

        super(context, theme);
        this.context = context;
    }

    public void setOnCallbackListener(CallListener listener){
        this.callListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_not_have_authority);
        // Touching outside does not close it, so confirm or back must be used.
        setCanceledOnTouchOutside(false);
        TextView infoView = (TextView) findViewById(R.id.text_info);
        infoView.setText(Html.fromHtml(getContext().getString(R.string.permission_application1)));
        TextView confirmMessage = (TextView) findViewById(R.id.confirm);
        confirmMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callListener!=null){
                    callListener.call();
                }
                dismiss();
            }
        });

    }

    @Override
    public void show(){
        super.show();
    }

    public interface CallListener {
        public void call();
    }
}
