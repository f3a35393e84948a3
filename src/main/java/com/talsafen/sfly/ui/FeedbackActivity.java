/*
 * Collects feedback text and a contact, prefixes the text with the app version, and sends it
 * through UserApi, choosing the call by login state. The activity is its own ResultCallback
 * through feedbackRequest. A non-null success posts what 0 to feedbackHandler, which toasts and
 * closes the screen; a failure dismisses the dialog and toasts the reply.
 */
package com.talsafen.sfly.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.callback.SimpleJsonListener;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.DialogHelper;
import com.talsafen.sfly.utils.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener,ResultCallback<JSONObject>{

    private EditText feedbackInput;
    private EditText contactInput;

    /**
     * Only what 0 is acted on; it confirms with a toast and finishes the activity.
     */
    private Handler feedbackHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Toast.makeText(getApplicationContext(), R.string.FeedbackSuccess, Toast.LENGTH_SHORT).show();
                FeedbackActivity.this.finish();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public String showTitleName() {
        return getResources().getString(R.string.user_feedback);
    }

    @Override
    protected void setupFilter(IntentFilter intentFilter) {

    }

    @Override
    protected boolean isReceiverEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        feedbackInput = (EditText)findViewById(R.id.user_feedback_info);
        contactInput = (EditText)findViewById(R.id.user_feedback_contact);
        
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public String showRightTitleName() {
        return getResources().getString(R.string.user_feedback_send);
    }

    @Override
    public void OnRightTitleClick() {

        // Feedback is checked first, so with both fields empty only the advice prompt shows. Its
        // equals test lets whitespace-only text through.
        String mailString=contactInput.getText().toString();
        if("".equals(feedbackInput.getText().toString())){
            Toast.makeText(this, R.string.InputAdvice, Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(mailString)){
            Toast.makeText(this, R.string.inputContact, Toast.LENGTH_SHORT).show();
        }else {
        // The result is the fixed label, the version, then the text in square brackets; e.g.
        // version V and text slow give the label, V, then [slow].
        String feedinnfo = "版本号："	+SFlyApplication.getInstance().getAppVersion()+"[" + feedbackInput.getText().toString() + "]";
        DialogHelper.getInstance().showDialog(this);
        // Both calls pass the UUID and the same listener; only the endpoint changes with login
        // status.
        if(LoginState.getInstance().isLoginStatus()){
            UserApi.feedBackUser(mailString,feedinnfo, LoginState.getInstance().getUUID(),feedbackRequest);
        }else{
        	  UserApi.feedBackUUID(mailString,feedinnfo,LoginState.getInstance().getUUID(),feedbackRequest);
        }

        }

    }

	/**
	 * Empty; initViews registers no click listeners.
	 */
	@Override
	public void onClick(View arg0) {
		
	}

	@Override
	public void onSuccess(JSONObject result, int flag) {
		// The progress dialog is dismissed on a non-null result here, and in onFail.
		if(result!=null){
			DialogHelper.getInstance().dismissDialog();
			feedbackHandler.sendEmptyMessage(0);
		}
		
	}

	@Override
	public void onFail(VolleyError error, String responseBody, int flag) {
		// A transport error carries no text, so the network message stands in for it.
		DialogHelper.getInstance().dismissDialog();
		Toast.makeText(this, TextUtils.isEmpty(responseBody) ? getString(R.string.api_error_network) : responseBody, Toast.LENGTH_SHORT).show();
	}
    
    /**
     * Parses the body before checking the code, so a 200 reply whose body is not JSON still shows
     * the format error toast.
     */
    private HttpClient.ResponseCallback feedbackCallback = new HttpClient.ResponseCallback() {
		
		@Override
		public void callBack(int code, String body) {
			try {
				JSONObject object = new JSONObject(body);
				if (code == 200) {
					Toast.makeText(getApplicationContext(), R.string.FeedbackSuccess, Toast.LENGTH_SHORT).show();
				} else {
					// E.g. code 400 with body {"ret":5} shows ApiConstants.getErrorMsg(5); a reply
					// without ret throws JSONException and shows the format error toast.
					Toast.makeText(getApplicationContext(), ApiConstants.getErrorMsg(object.getInt("ret")), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException exception) {
				Toast.makeText(getApplicationContext(), "data format error, is not json", Toast.LENGTH_SHORT).show();
			}
		}
	};

   /**
    * Wraps this activity, so replies to both feedback calls land in onSuccess and onFail above.
    */
   SimpleJsonListener feedbackRequest= new SimpleJsonListener( this);
    


}
