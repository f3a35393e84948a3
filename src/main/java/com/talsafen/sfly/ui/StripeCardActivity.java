/*
 * Collects a card number, expiry and CVC, checks them with the Stripe card model, turns the card
 * into a Stripe token and sends that token with the chosen goods to the server as an order.
 * Watchers on the number and CVC fields keep two flags, and the submit button is enabled only when
 * both fields are non-empty. The expiry comes from a two-column year/month picker that writes
 * MM/YY into a text view. The token and order callbacks never touch views themselves: they post
 * MSG_SUCCESS or MSG_FAIL to a Handler, which closes the wait dialog, shows a toast and, on
 * success, finishes the activity.
 */
package com.talsafen.sfly.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.OptionsPickerView;
import com.talsafen.sfly.R;
import com.talsafen.sfly.dialog.CardErrorDialog;
import com.talsafen.sfly.data.bean.GoodsBean;
import com.talsafen.sfly.net.JsonRequestHandler;
import com.talsafen.sfly.net.RequestListener;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.DialogHelper;
import com.talsafen.sfly.utils.Logger2;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class StripeCardActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout cardIdLayout;
    private LinearLayout cardMonthLayout;
    private LinearLayout cardCvcLayout;
    private TextView cardMonthInput;
    private EditText cardIdInput;
    private EditText cardCvcInput;
    private TextView submitButton;

    private GoodsBean goods;
    private CardErrorDialog errorDialog;
    private Dialog waitDialog;
    private OptionsPickerView datePicker;
    private TextView cardIdLabel;
    private TextView cardMonthLabel;
    private TextView cardCvcLabel;

    /**
     * Picker rows filled by getMonth and getYear. The picker reports list positions, so month
     * index 0 is 01 and year index 0 is 2010.
     */
    private ArrayList<String> monthOptions = new ArrayList<>();
    private ArrayList<String> yearOptions = new ArrayList<>();

    /**
     * What codes for the handler. MSG_FAIL may carry a String error in obj, which is shown in
     * place of the generic failure text.
     */
    private final int MSG_SUCCESS = 1;
    private final int MSG_FAIL = 2;

    @Override
    public String showTitleName() {
        return getResources().getString(R.string.card_buy_vip);
    }

    /**
     * Lazily creates and shows the card error dialog; every validation failure in submitCard ends
     * here.
     */
    private void showCardErrorDialog() {
        if (errorDialog == null) {
            errorDialog = new CardErrorDialog(this, R.style.MyDialog);
        }
        errorDialog.show();
    }

    /**
     * Kept in step by the number and CVC text watchers; updateSubmitButton enables submit only
     * while both are true.
     */
    boolean cardIdFilled = false; 
    boolean cvcFilled = false;

    /**
     * Creates the wait dialog once and shows it only if it is hidden, so repeated calls do not
     * stack dialogs.
     */
    private void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog =  DialogHelper.getInstance().genDialog(this, getString(R.string.please_wait));
        }
        if ((waitDialog != null) && (!waitDialog.isShowing())) {
            waitDialog.show();
        }
    }

    /**
     * Hides the wait dialog if it is showing. It is called on every exit after showWaitDialog in
     * submitCard and in both handler cases.
     */
    private void dismissWaitDialog() {
        if (waitDialog == null) {
            waitDialog =  DialogHelper.getInstance().genDialog(this, getString(R.string.please_wait));
        }
        if ((waitDialog != null) && (waitDialog.isShowing())) {
            waitDialog.dismiss();
        }
    }

    @Override
    protected void initViews() {
        // The goods must be present in the intent, because curAmount is read below during setup
        // and its id and region go into the order request.
        goods = (GoodsBean)getIntent().getSerializableExtra("key_goods_info");

        cardIdLayout = (LinearLayout) findViewById(R.id.card_id_lin);
        cardMonthLayout = (LinearLayout) findViewById(R.id.card_month_lin);
        cardCvcLayout = (LinearLayout) findViewById(R.id.card_cvc_lin);

        cardIdLabel = (TextView) findViewById(R.id.card_id_name);
        cardMonthLabel = (TextView) findViewById(R.id.card_month_name);
        cardCvcLabel = (TextView) findViewById(R.id.card_cvc_name);
        cardIdInput = (EditText)findViewById(R.id.card_id);
        cardCvcInput = (EditText)findViewById(R.id.card_cvc);
        cardMonthInput = (TextView)findViewById(R.id.card_month);
        // Any new expiry text, which is set by the picker, clears the red colour left by a failed
        // expiry check.
        cardMonthInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                cardMonthLabel.setTextColor(getResources().getColor(R.color.black));
            }
        });
        cardIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                cardIdLabel.setTextColor(getResources().getColor(R.color.black));
                // An empty field counts as unfilled, so deleting the last digit disables submit
                // again.
                if (s.length() > 0) {
                    cardIdFilled = true;
                } else {
                    cardIdFilled = false;
                }
                updateSubmitButton();
            }
        });
        // Tints the row while it is pressed and restores the selector on release. Returning false
        // lets the EditText still handle the touch and take focus.
        cardIdInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    cardIdLayout.setBackgroundColor(getResources().getColor(R.color.navi_bg));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    cardIdLayout.setBackgroundResource(R.drawable.modify_passwd_selector);

                }
                return false;
            }
        });
        cardCvcInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                cardCvcLabel.setTextColor(getResources().getColor(R.color.black));
                if (s.length() > 0) {
                    cvcFilled = true;
                } else {
                    cvcFilled = false;
                }
                updateSubmitButton();
            }
        });
        cardCvcInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    cardCvcLayout.setBackgroundColor(getResources().getColor(R.color.navi_bg));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    cardCvcLayout.setBackgroundResource(R.drawable.modify_passwd_selector);
                }
                return false;
            }
        });
        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        // The button label formats the goods' current amount into the pay string.
        submitButton.setText(getResources().getString(R.string.buy_vip_pay_amount,goods.curAmount));
        // Taps on the row containers go to onClick, which focuses the matching field or opens the
        // expiry picker.
        cardIdLayout.setOnClickListener(this);
        cardMonthLayout.setOnClickListener(this);
        cardCvcLayout.setOnClickListener(this);
    }

    private void updateSubmitButton() {
        if (cardIdFilled && cvcFilled) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stripe_card;
    }

    @Override
    protected void setupFilter(IntentFilter intentFilter) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both lists must be filled before showDatePicker hands them to the picker and selects
        // positions in them.
        getMonth();
        getYear();
        showDatePicker();
    }


    /**
     * Checks run in order: empty number, empty CVC, then the Stripe checks for number, expiry, CVC
     * and whole card. Each failure marks its label red, shows the error dialog and stops. If every
     * check passes, a token request starts and its outcome arrives through the handler.
     */
    private void submitCard() {
        String codeid = cardIdInput.getText().toString();
        String cardCVC = cardCvcInput.getText().toString();
        String cardMonth = cardMonthInput.getText().toString();
        Logger2.logI("codeid length = " + codeid.length() + " cardCVC length = " + cardCVC.length());
        if (codeid.length() == 0) {
            cardIdLabel.setTextColor(getResources().getColor(R.color.red));
            showCardErrorDialog();
            return;
        }
        // Spaces are stripped only after the empty check, so a number typed as 4242 4242 is sent
        // as 42424242.
        codeid = codeid.replaceAll(" ", "");
        if (cardCVC.length() == 0) {
            cardCvcLabel.setTextColor(getResources().getColor(R.color.red));
            showCardErrorDialog();
            return;
        }
        // With no date chosen, the hint text is used, so the hint has to be in MM/YY form for the
        // split below.
        if (cardMonth.length() == 0) {
            cardMonth = cardMonthInput.getHint().toString();
        }
        // For 03/24 the month is 03 and the year 24; the year gets a 20 prefix, so m = 3 and y =
        // 2024.
        String month = cardMonth.split("/")[0];
        String year = cardMonth.split("/")[1];
        final int m = Integer.valueOf(month);
        final int y = Integer.valueOf("20"+year);
        Logger2.logI("codeid length = " + codeid.length() + " cardCVC length = " + cardCVC.length() + "  m="+m+"  y="+y);
        // Shown before the Stripe checks, so each later failure branch dismisses it before showing
        // the error dialog.
        showWaitDialog();

        final Card card = new Card(codeid, m, y, cardCVC);
        // The Stripe model checks run one field at a time so the red label points at the field
        // that failed.
        if(!card.validateNumber()) {
            cardIdLabel.setTextColor(getResources().getColor(R.color.red));
            dismissWaitDialog();
            showCardErrorDialog();
            return;
        }
        if (!card.validateExpiryDate()) {
            cardMonthLabel.setTextColor(getResources().getColor(R.color.red));
            dismissWaitDialog();
            showCardErrorDialog();
            return;
        }
        if (!card.validateCVC()) {
            cardCvcLabel.setTextColor(getResources().getColor(R.color.red));
            dismissWaitDialog();
            showCardErrorDialog();
            return;
        }
        if (!card.validateCard()) {
            cardIdLabel.setTextColor(getResources().getColor(R.color.red));
            dismissWaitDialog();
            showCardErrorDialog();
            return;
        }
        if (card.validateCard()) {
            try {
                // The token is created with the publishable key, and the rest of the purchase
                // continues in the callback.
                Stripe stripe = new Stripe(StripeCardActivity.this, ApiConstants.STRIPE_PUBLISHABLE_KEY);
                TokenCallback callback = new TokenCallback() {
                    @Override
                    public void onSuccess(Token token) {
                        Logger2.logI("buyok  token.getId = " + token.getId());
                        // The server receives the token id, not the card data, along with the
                        // goods id and region; buyCallback reports the outcome.
                        UserApi.buyStripOrder(token.getId(), goods.id, goods.region, buyCallback);
                    }

                    @Override
                    public void onError(Exception error) {
                        Logger2.logE("buyerror1" + error.getLocalizedMessage(), error);
                        // No obj is set here, so the handler falls back to the generic failure
                        // text.
                        handler.sendEmptyMessage(MSG_FAIL);
                    }
                };
                stripe.createToken(card, callback);
            } catch (Exception e) {
                Logger2.logE("buyerror2" + e.getLocalizedMessage(), e);
                // An error thrown while setting up the token request carries its message, which
                // the handler shows if it is non-empty.
                Message msg = handler.obtainMessage();
                msg.what = MSG_FAIL;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }
        }
    }
    /**
     * Runs the UI work for both outcomes on the looper of the thread that built the activity,
     * because the token and order callbacks post here instead of touching views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_SUCCESS:{
                    dismissWaitDialog();
                    Toast.makeText(StripeCardActivity.this, getString(R.string.successBuy), Toast.LENGTH_LONG).show();
                    StripeCardActivity.this.finish();
                    break;
                }
                case MSG_FAIL: {
                    dismissWaitDialog();
                    String errmsg = (String)msg.obj;
                    // A null or empty message, as sent from the token error path, shows the
                    // generic failure string.
                    if(errmsg == null || errmsg.length() == 0)
                        Toast.makeText(StripeCardActivity.this, getString(R.string.failBuy), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(StripeCardActivity.this, errmsg, Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Turns the server's answer to the order into handler messages; on failure the reason becomes
     * the toast text.
     */
    JsonRequestHandler buyCallback = new JsonRequestHandler(new RequestListener<JSONObject>(){
        @Override
        public void onSuccess(JSONObject result,int statusCode) {
            handler.sendEmptyMessage(MSG_SUCCESS);
        }

        @Override
        public void onFail(VolleyError error, String reason, int statusCode) {
            Logger2.logE("buyerror3" + reason,error);
            Message msg = handler.obtainMessage();
            msg.what = MSG_FAIL;
            msg.obj = reason;
            handler.sendMessage(msg);
        }
    });


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                submitCard();
                break;
            case R.id.card_month_lin:
                // Hides the keyboard before opening the expiry picker. The picker is built in
                // initData and has to exist by the time this row is tapped.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                datePicker.show();
                break;
            case R.id.card_id_lin:
                // Makes the field focusable and moves focus to it, so a tap anywhere on the row
                // starts editing.
                cardIdInput.setFocusable(true);
                cardIdInput.setFocusableInTouchMode(true);
                cardIdInput.requestFocus();
                cardIdInput.requestFocus();
                break;
            case R.id.card_cvc_lin:
                cardCvcInput.setFocusable(true);
                cardCvcInput.setFocusableInTouchMode(true);
                cardCvcInput.requestFocus();
                cardCvcInput.requestFocus();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a picker with years in the first column and months in the second, and preselects the
     * current year and month.
     */
    private void showDatePicker() {

        final String month = getString(R.string.month);
        final String year = getString(R.string.year_date);
        datePicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String cardMonthString = monthOptions.get(option2).replace(month, "")+"/"+
                        yearOptions.get(options1).replace(year, "").substring(yearOptions.get(options1).length()-3, yearOptions.get(options1).length()-1);
                // option2 indexes months and options1 indexes years. The month loses its suffix,
                // for example 03. The year loses its suffix and is then cut at positions length-3
                // to length-1 of the unstripped entry. With a one-character suffix the entry has
                // length 5, so substring(2, 4) of 2024 gives 24 and the text becomes 03/24.
                cardMonthInput.setText(cardMonthString);
            }
        })

                .setTitleText(getString(R.string.card_expire))
                .build();

        /*dateTime两级选择器*/
        datePicker.setNPicker(yearOptions,monthOptions,null);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int year_s = c.get(Calendar.YEAR);
        int month_s = c.get(Calendar.MONTH);
        // Positions line up with the option lists: 2010 is row 0, so 2024 gives 14. Calendar.MONTH
        // is zero-based like monthOptions, so March is 2.
        int yearPosition =  year_s-2010;
        Logger2.logI("year positon = " + yearPosition + "   " + month_s);
        datePicker.setSelectOptions(yearPosition,month_s);
    }

    /**
     * Adds twelve labels, 01 to 12, each followed by the month suffix. The zero padding gives the
     * two-digit MM that submitCard parses.
     */
    public void getMonth() {
        String month = getString(R.string.month);
        for(int i = 0; i < 12; i++) {
            monthOptions.add(((i+1) < 10 ? "0" : "")+ (i+1)+month);
        }
    }

    /**
     * Adds thirty year labels, 2010 to 2039, each with the year suffix. The 2010 start is the
     * offset that showDatePicker subtracts.
     */
    public void getYear() {
        String year = getString(R.string.year_date);
        for(int i = 0; i < 30; i++) {
            yearOptions.add((i+2010)+year);
        }
    }

    @Override
    protected boolean isReceiverEnabled() {
        return false;
    }

}
