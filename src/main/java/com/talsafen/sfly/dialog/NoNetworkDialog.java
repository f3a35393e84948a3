package com.talsafen.sfly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsafen.sfly.R;

/**
 * No-network dialog with optional title, image, reload text and reload listener.
 */
public class NoNetworkDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView imageView;
    private TextView titleView;
    private TextView errorView;
    private TextView reloadView ;
    private String title;
    private String errorMessage = "";
    private String reloadText;
    private ReloadListener reloadListener;
    private Drawable image;

    public NoNetworkDialog(Context context) {
        super(context);
        this.context = context;
    }

    public NoNetworkDialog(Context context, int theme) {

        super(context, theme);
        this.context = context;
    }


    /**
     * Reload listener is kept; only text and image are reset.
     */
    public void clear() {
        errorMessage = "";
        title = "";
        reloadText = "";
        image = null;
    }

    public void setMessage(String errorMessage, ReloadListener reloadListener){
        this.reloadListener = reloadListener;
        this.errorMessage = errorMessage;
    }

    /**
     * Keeps the earlier title and listener; only the message and button text change.
     */
    public void setMessage(String errorMessage, String reloadText){
        this.errorMessage = errorMessage;
        this.reloadText = reloadText;
    }

    public void setMessage(String title, String errorMessage, String reloadText){
        this.title =title;
        this.errorMessage = errorMessage;
        this.reloadText = reloadText;
    }

    public void setMessage(ReloadListener reloadListener){
        this.reloadListener = reloadListener;
    }

    public void setImage(Drawable image){
        this.image = image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_not_have_net);

        imageView = (ImageView)findViewById(R.id.image);
        titleView = (TextView)findViewById(R.id.title_message);
        errorView = (TextView)findViewById(R.id.error_message);
        TextView confirmMessage = (TextView) findViewById(R.id.confirm);
        confirmMessage.setOnClickListener(this);

        reloadView = (TextView)findViewById(R.id.reload);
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
        // Views exist only after onCreate runs inside the first show, so text is applied
        // afterwards.
        super.show();
        // A null or empty reloadText leaves the reload button blank.
        reloadView.setText(reloadText);
        errorView.setText(errorMessage);
        titleView.setText(title);
        // A null or empty title hides the title row rather than showing a blank line.
        if(title == null || title.length() == 0){
            titleView.setVisibility(View.GONE);
        }else{
            titleView.setVisibility(View.VISIBLE);
        }
        // A null image keeps whatever drawable the view already shows.
        if(image != null){
            imageView.setImageDrawable(image);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
    public interface ReloadListener {
        public void reload();
    }
}
