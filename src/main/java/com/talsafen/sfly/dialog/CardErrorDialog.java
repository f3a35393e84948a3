package com.talsafen.sfly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talsafen.sfly.R;

/**
 * Dialog with a single confirm button that dismisses it.
 */
public class CardErrorDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private TextView sendTimeView;
    private TextView errorMessageView;
    private String message = "";

    public CardErrorDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CardErrorDialog(Context context, int themeResId) {

        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_card_error);

        // The two text views are looked up but nothing here sets text on them, and message stays
        // empty.
        sendTimeView = (TextView)findViewById(R.id.send_time);
        errorMessageView = (TextView)findViewById(R.id.error_message);
        TextView confirmMessage = (TextView) findViewById(R.id.confirm);
        confirmMessage.setOnClickListener(this);
    }

    @Override
    public void show(){
        super.show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

}
