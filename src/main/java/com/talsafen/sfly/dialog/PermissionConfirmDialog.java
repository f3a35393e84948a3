package com.talsafen.sfly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talsafen.sfly.R;
import com.talsafen.sfly.utils.Logger2;

/**
 * Two-button permission prompt; confirm does not dismiss, so the callback owns closing it.
 */
public class PermissionConfirmDialog extends Dialog {

    private Context context;
    private CallbackListener callbackListener;

    public PermissionConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PermissionConfirmDialog(Context context, int theme) {

        super(context, theme);
        this.context = context;
    }

    public void setOnCallbackListener(CallbackListener listener){
        this.callbackListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_not_have_authority1);
        setCanceledOnTouchOutside(false);

        TextView confirmMessage = (TextView) findViewById(R.id.confirm);
        confirmMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.logI("trueDialog + true555");
                if(callbackListener !=null){
                    callbackListener.call();
                }
            }
        });
        TextView cancelMessage = (TextView) findViewById(R.id.cancel);
        cancelMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener sees the dialog already closed.
                dismiss();
                if(callbackListener !=null){
                    callbackListener.cancel();
                }
            }
        });

    }

    @Override
    public void show(){
        super.show();
    }

    public interface  CallbackListener{
        public void call();
        public void cancel();
    }

}
