/*
 * Builds the app's dialogs. A shared instance keeps one loading dialog in its dialog field:
 * showDialog creates and shows it, then posts dismissTask on the application handler.
 * dismissDialog closes whatever that field holds when it runs. The static factories each create a
 * Dialog with the R.style.MyDialog theme, inflate a layout and wire its buttons to cancel or
 * dismiss the dialog and start activities. showBuyVipDialog and showRegistBenefitDialog show their
 * dialog at once; the other factories return it, and the caller shows it.
 */
package com.talsafen.sfly.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.dialog.LoadingDialog;
import com.talsafen.sfly.config.RegionUtil;
import com.talsafen.sfly.data.bean.AppConfigBean;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.ui.BuyVipActivity;
import com.talsafen.sfly.ui.LoginActivity;
import com.talsafen.sfly.ui.MainActivityNEW;
import com.talsafen.sfly.ui.RegistActivity;

public class DialogHelper {

	/**
	 * Created when getInstance first finds it null, then reused by later calls.
	 */
	private static DialogHelper instance;
	/**
	 * Latest dialog from showDialog or genDialog. Each call overwrites it, so dismissDialog and
	 * dismissTask reach only the newest one.
	 */
	private Dialog dialog ;
	private DialogHelper(){}
	/**
	 * Creates the instance while none exists yet and otherwise returns the stored one.
	 */
	public static DialogHelper getInstance(){
		if(instance == null){
			synchronized (DialogHelper.class) {
				 instance = new DialogHelper();
			}
		}
		return instance;
	}

	private Dialog createDialog(Context context){
		return new LoadingDialog(context);
	}

	private Dialog createTextDialog(Context context,String progresstext){
		return new LoadingDialog(context,progresstext);
	}

	/**
	 * Replaces the stored dialog with a new loading dialog and shows it. A loading dialog from an
	 * earlier call is not dismissed here, and after this call dismissDialog no longer reaches it.
	 */
	public void showDialog(Context context) {
		dialog = createDialog(context);
		dialog.show();
		// Auto-dismiss after 20000 ms (20 seconds), so a loading dialog does not stay up if nobody
		// dismisses it. A task from an earlier call is removed first, so it cannot close this
		// dialog early.
		SFlyApplication.getInstance().handler.removeCallbacks(dismissTask);
		SFlyApplication.getInstance().handler.postDelayed(dismissTask, 20000);
	}

	/**
	 * Same as showDialog(Context) but passes progresstext to LoadingDialog. Each call restarts the
	 * 20 s timer: calls at t = 0 s and t = 15 s give a single dismissal at t = 35 s.
	 */
	public void showDialog(Context context,String progresstext) {
		dialog = createTextDialog(context, progresstext);
		dialog.show();
		SFlyApplication.getInstance().handler.removeCallbacks(dismissTask);
		SFlyApplication.getInstance().handler.postDelayed(dismissTask, 20000);
	}

	/**
	 * Stores the dialog but neither shows it nor posts dismissTask. The caller shows it, and there
	 * is no automatic timeout. dismissDialog still closes it, as long as no later call has
	 * replaced the field.
	 */
	public Dialog genDialog(Context context,String progresstext) {
		dialog = createTextDialog(context, progresstext);
		return dialog;
	}

	/**
	 * A single Runnable instance is reused, which lets removeCallbacks in showDialog find and
	 * cancel the pending post. It reads the dialog field when it runs, not when it is posted.
	 */
	private Runnable dismissTask = new Runnable() {

		@Override
		public void run() {
			dismissDialog();
		}
	};

	/**
	 * Does nothing when no dialog was ever created or the stored one is already closed, so calling
	 * it twice, or after the timeout fired, has no effect.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Shown at once. info is a string resource id, passed to setText(int), so an id with no string
	 * resource throws Resources.NotFoundException.
	 */
	public static void showBuyVipDialog(final Activity activity , int info) {
		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		// The BitmapDrawable has no bitmap, so it replaces the theme's window background with one
		// that draws nothing. Each factory below repeats this step.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated without a parent; setContentView then attaches the view to the dialog window.
		View v = inflater.inflate(R.layout.dialog_go_vip, null);
		dialog.setContentView(v);
		TextView info1 = (TextView) v.findViewById(R.id.dialog_commons_1);
		info1.setText(info);
		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		TextView gotoVip = (TextView) v.findViewById(R.id.goVip);
		// Overrides the button label from the layout with the buy string.
		gotoVip.setText(activity.getString(R.string.buy));
		gotoVip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes the dialog before opening BuyVipActivity.
				dialog.cancel();
				Intent intent = new Intent(activity, BuyVipActivity.class);
				activity.startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * Shown at once. The close button dismisses it, and the register button opens RegistActivity,
	 * then dismisses the dialog.
	 */
	public static void showRegistBenefitDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_benefit, null);
		dialog.setContentView(v);

		Button close = (Button) v.findViewById(R.id.benefit_close_btn);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView text = (TextView) v.findViewById(R.id.benefit_activity_tips_textview);
		// activity_tips is used as a format pattern. Its placeholder must fit the value from
		// getBenefitDuring, or String.format throws.
		text.setText(String.format(activity.getString(R.string.activity_tips), AppPrefs.getInstance().getBenefitDuring()));

		ImageButton registBtn = (ImageButton) v.findViewById(R.id.benefit_regist_btn);
		registBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.startActivity(new Intent(activity, RegistActivity.class));
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Returns an unshown dialog. login_regist opens LoginActivity and then cancels the dialog;
	 * cancel only closes it.
	 */
	public static Dialog createLoginDialog(final Activity activity ) {

		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_for_login, null);
		dialog.setContentView(v);

		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		TextView gotoVip = (TextView) v.findViewById(R.id.login_regist);
		gotoVip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.overridePendingTransition(R.anim.activity_start, R.anim.activity_stay);
				activity.startActivity(intent);
				dialog.cancel();
			}
		});
		return dialog;
	}

	/**
	 * Returns an unshown dialog whose text depends on CommonUtils.isZh. The zh branch fills
	 * miui_info and miui_info1 with two HTML strings. The other branch hides both views and puts
	 * one composed string into miui_info2.
	 */
	public static Dialog createMIUIDialog(final Activity activity ) {
		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_for_miui, null);
		dialog.setContentView(v);
		if (CommonUtils.isZh(activity)) {
			// Html.fromHtml turns each font tag into a colored span, so only the middle string of
			// each line is colored.
			String info = activity.getString(R.string.miui_info) + "<font color='#FF0000'>"
					+ activity.getString(R.string.miui_info1) + "</font>";
			String info2 = activity.getString(R.string.miui_info2)+ "<font color='#22b300'>"
					+ activity.getString(R.string.miui_info3) + "</font>";
			TextView miuiInfo = (TextView) v.findViewById(R.id.miui_info);
			miuiInfo.setText(Html.fromHtml(info));
			TextView miuiInfo1 = (TextView) v.findViewById(R.id.miui_info1);
			miuiInfo1.setText(Html.fromHtml(info2));
		}else {

			// The spaces outside the font tag keep the colored word apart from the text around it.
			String enMiuiInfo = activity.getString(R.string.miui_info4)+" <font color='#FF0000'>"+
			activity.getString(R.string.miui_info5)+"</font> "+activity.getString(R.string.miui_info6);
			TextView miuiEnInfo = (TextView) v.findViewById(R.id.miui_info);
			miuiEnInfo.setVisibility(View.GONE);
			TextView miuiInfo = (TextView) v.findViewById(R.id.miui_info1);
			miuiInfo.setVisibility(View.GONE);
			miuiInfo = (TextView) v.findViewById(R.id.miui_info2);
			miuiInfo.setText(Html.fromHtml(enMiuiInfo));
			miuiInfo.setVisibility(View.VISIBLE);
		}

		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		// Writes the opposite of the check state as a boolean in the private "checkbox"
		// preferences: checked stores false, unchecked stores true. commit() writes synchronously
		// on the UI thread.
		final CheckBox ivNoNotice =  (CheckBox) v.findViewById(R.id.iv_no_notice);
		ivNoNotice.setOnCheckedChangeListener(new OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				SharedPreferences preferences = activity.getSharedPreferences("checkbox", Context.MODE_PRIVATE);
				// isChecked() gives the same value as arg1 at the time of the callback.
				if (ivNoNotice.isChecked()) {
					preferences.edit().putBoolean("xiaomi", false).commit();
				}else {
					preferences.edit().putBoolean("xiaomi", true).commit();
				}
				
			}
		});

		return dialog;
	}

	/**
	 * Reuses the dialog_go_vip layout, swapping the icon, message and button label. It hides the
	 * second message line, and its button opens LoginActivity. Returns an unshown dialog.
	 */
	public static Dialog createConfigDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_go_vip, null);
		dialog.setContentView(v);

		ImageView expressionImgV = (ImageView) v.findViewById(R.id.icon_expression);
		expressionImgV.setBackgroundResource(R.drawable.ic_launcher);
		TextView info1 = (TextView) v.findViewById(R.id.dialog_commons_1);
		info1.setText(R.string.TrialTimeRunOut);
		TextView info2 = (TextView) v.findViewById(R.id.dialog_commons_2);
		info2.setVisibility(View.GONE);
		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		TextView gotoVip = (TextView) v.findViewById(R.id.goVip);
		gotoVip.setText(R.string.goLogin);
		gotoVip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.overridePendingTransition(R.anim.activity_start, R.anim.activity_stay);
				activity.startActivity(intent);
			}
		});
		return dialog;
	}
	
	/**
	 * Returns an unshown dialog that asks the user to confirm the region. Confirming stores region
	 * in LoginState, starts MainActivityNEW and finishes the calling activity. Cancelling only
	 * closes the dialog.
	 */
	public static Dialog upRegionDialog(final Activity activity,final String region,final AppConfigBean config) {

		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_up_region, null);
		dialog.setContentView(v);
		TextView info1 = (TextView) v.findViewById(R.id.dialog_commons_1);
		// The name from RegionUtil.getRegion(region) is inserted inside a font tag, so it is shown
		// colored after the prompt string.
		info1.setText(Html.fromHtml(activity.getString(R.string.make_sure_select_region)+" "+"<font color='#0078ff'>"+RegionUtil.getRegion(region)+"</font> "));
		
		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		// Built once, outside the click listener. The extra is added only when the button is
		// clicked.
		final Intent intent = new Intent(activity, MainActivityNEW.class);
		TextView gotoRegion = (TextView) v.findViewById(R.id.goVip);
		gotoRegion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				LoginState.getInstance().setRegion(region);
				if (config!=null) {
					// Only added when config is non-null, so the receiver must handle a missing
					// "UP_CONFIG" extra. AppConfigBean must be Serializable or Parcelable to fit a
					// putExtra overload.
					intent.putExtra("UP_CONFIG", config);
				}
				activity.startActivity(intent);
				// Finishing removes the calling activity, so Back from MainActivityNEW does not
				// return to it.
				activity.finish();
				
			}
		});
		return dialog;
	}

	/**
	 * Returns an unshown dialog whose confirm button opens a store details page.
	 */
	public static Dialog getBoxDialog(final Activity activity) {

		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_get_box, null);
		dialog.setContentView(v);

		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		TextView gotoVip = (TextView) v.findViewById(R.id.goVip);
		gotoVip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent;
				// The market: scheme needs an installed store app to handle it; without one the
				// dialog just closes.
				Uri uri = Uri.parse("market://details?id=com.sfly.cloudfile");
				intent = new Intent(Intent.ACTION_VIEW, uri);
				// Starts the store page in its own task instead of the caller's.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				// Runs whether or not startActivity threw, because the exception is caught above.
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * Returns an unshown dialog with a rotating progress bar and no listeners, so closing it is up
	 * to the caller. The animation is started while building the dialog, before it is shown.
	 */
	public static Dialog getSinDialog(final Activity activity) {

		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_get_sin, null);
		dialog.setContentView(v);
		ProgressBar progress = (ProgressBar) v.findViewById(R.id.progressbar);
		Animation rotate = AnimationUtils.loadAnimation(activity, R.anim.image_progress_bar_drawable);
		progress.startAnimation(rotate);
		return dialog;
	}


	/**
	 * Returns an unshown dialog. login_regist opens BuyVipActivity and then cancels the dialog.
	 */
	public static Dialog createBuyDialog(final Activity activity) {

		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_for_buyvip, null);
		dialog.setContentView(v);

		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		TextView gotoVip = (TextView) v.findViewById(R.id.login_regist);
		gotoVip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, BuyVipActivity.class);
				activity.startActivity(intent);
				dialog.cancel();
			}
		});
		return dialog;
	}

	 /**
	  * Returns an unshown dialog pinned to the bottom of the screen and as wide as the display. It
	  * offers email and website actions.
	  */
	 public static Dialog createContactUsDialog(final Activity activity){
		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.dialog_find_me, null);
		dialog.setContentView(v);

		dialog.getWindow().setGravity(Gravity.BOTTOM);
		Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		// Uses the display width in pixels: a display 1080 pixels wide gives layoutParams.width =
		// 1080. setAttributes below applies it.
		layoutParams.width = defaultDisplay.getWidth();
		dialog.getWindow().setAttributes(layoutParams);

		final TextView website = (TextView) v.findViewById(R.id.website_url);
		// The URL label is read once, when the dialog is built.
		website.setText(AppPrefs.getInstance().getWebUrl());

		LinearLayout email =  (LinearLayout) v.findViewById(R.id.email);
		email.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.jumpEmail(activity);
				dialog.dismiss();
			}
		});

		LinearLayout lay_website=  (LinearLayout) v.findViewById(R.id.website);
		lay_website.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the URL again at click time, so a stored URL changed after the dialog was
				// built is opened but not shown in the label.
				CommonUtils.jumpWeb(activity, AppPrefs.getInstance().getWebUrl());
				dialog.dismiss();
			}
		});

		TextView cancel = (TextView) v.findViewById(R.id.find_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	 }
}
