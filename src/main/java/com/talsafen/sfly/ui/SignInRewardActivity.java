/*
 * Shows how many days in a row the user has signed in and lets them exchange that streak for a
 * reward. initData shows a progress dialog and requests the sign-in log. logsCallback writes the
 * day count with the number in red, configures and attaches the calendar, marks the last done_days
 * dates with an icon, and enables the exchange button when the task is done. The button calls
 * transDailyTask; on success transCallback redraws the same dates as white circles and disables
 * the button. Each path of both callbacks dismisses the dialog, as does a network-change broadcast
 * that finds no connection.
 */
package com.talsafen.sfly.ui;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.ui.viewsupport.datepicker.core.calendar.DecorBackgroundStore;
import com.talsafen.sfly.ui.viewsupport.datepicker.core.decor.DecorDrawer;
import com.talsafen.sfly.ui.viewsupport.datepicker.colors.CalendarColorConfig;
import com.talsafen.sfly.ui.viewsupport.datepicker.core.theme.CalendarInitializer;
import com.talsafen.sfly.ui.viewsupport.datepicker.cons.DPMode;
import com.talsafen.sfly.ui.viewsupport.datepicker.view.DatePickerView;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.DialogHelper;
import com.talsafen.sfly.utils.HttpClient;
import com.talsafen.sfly.utils.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInRewardActivity extends BaseActivityWhite{

    private TextView signDateText;
    private DatePickerView calendarView;
    private Button transButton;
    private LinearLayout calendarContainer;
    private List<String> signedDates=new ArrayList<String>();

    @Override
    protected void initView() {
        CalendarInitializer.getInstance().initCalendar(new SignInCalendarColors());
        signDateText = (TextView) findViewById(R.id.txt_sign_date);
        calendarContainer = (LinearLayout) findViewById(R.id.pikerLayout);
        // The calendar view is created here but only added to calendarContainer after a 200
        // response in logsCallback, so nothing is drawn if the log request fails.
        calendarView = new DatePickerView(this);
        transButton = (Button) findViewById(R.id.btn_sign_trans);
        transButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shown here is dismissed by transCallback on success, on a non-200
                // code and on a JSON parse error.
                DialogHelper.getInstance().showDialog(SignInRewardActivity.this);
                ApiConstants.transDailyTask(LoginState.getInstance().getToken(), transCallback);
            }
        });
    }

    @Override
    public String showTitleName() {
        return getResources().getString(R.string.user_profile_task_reward_text);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        DialogHelper.getInstance().showDialog(SignInRewardActivity.this);
        ApiConstants.getLogsDailyTask(LoginState.getInstance().getToken(),logsCallback);
    }

    @Override
    protected void setupReceiverFilter(IntentFilter filter) {
        // onReceive handles this action by checking connectivity.
        filter.addAction("ACTION_NETWORK_CHANGED");
    }

    @Override
    protected boolean shouldRegisterReceiver() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_sign_in_reward;
    }

    @Override
    public void onReceive(String action, int code, Bundle b) {
        super.onReceive(action, code, b);
        // Connectivity is checked again on each broadcast. When disconnected, any progress dialog
        // still showing from initData or the button is dismissed and a long toast is shown.
        NetworkChecker mNetworkChecker=new NetworkChecker(this);
        if(!mNetworkChecker.isConnected()) {
            DialogHelper.getInstance().dismissDialog();
            Toast.makeText(this, R.string.NetworkAnomalies, Toast.LENGTH_LONG).show();
        }
    }

    class SignInCalendarColors extends CalendarColorConfig{

        @Override
        public int colorWeekBG() {
            return SFlyApplication.getInstance().getAppContext().getResources().getColor(R.color.color_bebebe);
        }

        @Override
        public int colorWeekTxt() {
            return Color.WHITE;
        }

        @Override
        public int colorTitle() {
            return Color.BLACK;
        }

        @Override
        public int colorTitleBG() {
            return Color.WHITE;
        }

    }

    private HttpClient.ResponseCallback logsCallback=new HttpClient.ResponseCallback() {
        @Override
        public void callBack(int resultCode, String jsonData) {
            try {
                if(resultCode == 200){
                    JSONObject result=new JSONObject(jsonData);
                    // If "done_days" is absent, optInt gives 0: the text shows 0 and the marking
                    // loop below does not run.
                    int days=result.optInt("done_days");
                    String total=String.valueOf(days);

                    String str=String.format(SFlyApplication.getInstance().getAppContext().getResources().getString(R.string.sign_date_num),total);
                    // The red span covers the first place where the number appears in the
                    // formatted text. For example, if the text were "Signed in 12 days", total
                    // "12" is found at index 10 and the span covers characters 10 to 12.
                    int index=str.indexOf(total);
                    SpannableStringBuilder style=new SpannableStringBuilder(str);
                    style.setSpan(new ForegroundColorSpan(Color.RED), index, index + total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    signDateText.setText(style);

                    // Declared final so the anonymous DecorDrawer below can use it when drawing
                    // each decorated day.
                    final Bitmap signIcon= BitmapFactory.decodeResource(getResources(), R.drawable.sign_ic_redsign_normal);
                    calendarView.setDate(CommonUtils.getCurYear(), CommonUtils.getCurMonth());
                    calendarView.setFestivalDisplay(false);//是否显示节日
                    calendarView.setTodayDisplay(false); //是否显示今天
                    calendarView.setHolidayDisplay(false);//是否显示假期
                    calendarView.setDeferredDisplay(false); //是否选中放假调休日
                    calendarView.setMode(DPMode.NONE);
                    calendarView.setDPDecor(new DecorDrawer() {
                        @Override
                        public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
                            paint.setColor(Color.BLUE);
                            // Centres the icon in the day cell. For a cell 100 px wide starting at
                            // left 0 and an icon 40 px wide, x = 0 + (100 − 40) / 2 = 30.
                            canvas.drawBitmap(signIcon, rect.left + (rect.width() - signIcon.getWidth()) / 2, rect.top + (rect.height() - signIcon.getHeight()) / 2, paint);
                        }
                    });
                    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // LayoutParams margins are in pixels, so the calendar is inset 32 px on each
                    // side whatever the screen density.
                    layoutParams.setMargins(32,32,32,32);
                    calendarContainer.addView(calendarView, layoutParams);

                    // mark the last "days" days, ending today, as signed
                    for(int i=days;i>0;i--){
                        // 86400000 ms is one day, so offset i−1 counts back from now. For days =
                        // 3, i runs 3, 2, 1, giving offsets 2, 1 and 0 days: the day before
                        // yesterday, yesterday and today.
                        String date=CommonUtils.getDate(System.currentTimeMillis()-(i-1)*86400000L);
                        signedDates.add(date);
                    }
                    // Hands the computed dates to the shared decor store, which the calendar's
                    // DecorDrawer is applied to.
                    DecorBackgroundStore.getInstance().setDecorBG(signedDates);

                    boolean taskDone = result.optBoolean("task_done");
                    // The button is only ever enabled here, when the server reports task_done; a
                    // false or missing value leaves it in whatever state the layout gave it.
                    if(taskDone){
                        transButton.setEnabled(true);
                    }
                    DialogHelper.getInstance().dismissDialog();
                }
                else {
                    DialogHelper.getInstance().dismissDialog();
                    Toast.makeText(SignInRewardActivity.this.getApplicationContext(), R.string.failContainSign, Toast.LENGTH_SHORT).show();
                }
            }catch (JSONException ex){
                DialogHelper.getInstance().dismissDialog();
                Log.v("notJson", "data format error, is not json");
            }
        }
    };

    private HttpClient.ResponseCallback transCallback=new HttpClient.ResponseCallback() {
        @Override
        public void callBack(int resultCode, String jsonData) {
            try {
                if(resultCode == 200){
                    // only checks that the response is valid JSON
                    new JSONObject(jsonData);
                    Toast mToast = Toast.makeText(SignInRewardActivity.this,
                            SignInRewardActivity.this.getResources().getString(R.string.sign_trans_success), Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    // After a successful exchange, the decoration changes from the sign icon to a
                    // white circle whose diameter equals the cell width.
                    calendarView.setDPDecor(new DecorDrawer() {
                        @Override
                        public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
                            paint.setColor(Color.WHITE);
                            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2.0F, paint);
                        }
                    });
                    // The same dates are set again, and invalidate forces a redraw so the new
                    // decoration appears at once.
                    DecorBackgroundStore.getInstance().setDecorBG(signedDates);
                    calendarView.invalidate();
                    // Only logsCallback re-enables the button, so a second exchange cannot be
                    // started from this screen after a success.
                    transButton.setEnabled(false);
                    DialogHelper.getInstance().dismissDialog();
                }
                else {
                    DialogHelper.getInstance().dismissDialog();
                    Toast.makeText(SignInRewardActivity.this.getApplicationContext(), R.string.failExchange, Toast.LENGTH_SHORT).show();
                }
            }catch (JSONException ex){
                // A malformed response is only logged; the dialog is closed but, unlike the
                // non-200 path, no toast is shown.
                DialogHelper.getInstance().dismissDialog();
                Log.v("notJson", "data format error, is not json");
            }
        }
    };
}
