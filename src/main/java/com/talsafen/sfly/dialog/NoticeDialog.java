package com.talsafen.sfly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsafen.sfly.R;
import com.talsafen.sfly.ui.NoticesListActivity;

/**
 * Notice dialog: confirm dismisses it, reload opens the notices list and then dismisses.
 */
public class NoticeDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private ImageView imageView;
    private TextView titleView;
    private TextView infoView;
    private TextView reloadView ;
    private String title;
    private String info = "";
    private Drawable image;

    public NoticeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public NoticeDialog(Context context, int themeResId) {

        super(context, themeResId);
        this.context = context;
    }

    public void clear() {
        info = "";
        title = "";
        image = null;
    }

    /**
     * Values are only applied in show(), so set them before calling show.
     */
    public void setMessage(String title, String info){
        this.title =title;
        this.info = info;
    }

    public void setImage(Drawable image){
        this.image = image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_main_notice);

        imageView = (ImageView)findViewById(R.id.image);
        titleView = (TextView)findViewById(R.id.title_message);
        infoView = (TextView)findViewById(R.id.info_message);
        TextView confirmMessage = (TextView) findViewById(R.id.confirm);
        confirmMessage.setOnClickListener(this);

        reloadView = (TextView)findViewById(R.id.reload);
        reloadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                context.startActivity(new Intent(context, NoticesListActivity.class));
                dismiss();
            }
        });
    }

    /**
     * Text is applied after super.show(), since views exist only once onCreate has run during the
     * first show.
     */
    @Override
    public void show(){
        super.show();
        infoView.setText(info);
        titleView.setText(title);
        // A null image leaves the previous drawable in place; clear() does not reset the view.
        if(image != null){
            imageView.setImageDrawable(image);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

}
