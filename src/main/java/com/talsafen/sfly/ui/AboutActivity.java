/*
 * About screen showing the app version and three rows: one starts an update check, one opens the
 * product introduction in a web view screen, and one opens the store page to rate the app. The
 * update check and download run through UpdateManager, which reports back through
 * downloadListener. The listener asks the user to confirm, shows a progress dialog during the
 * download, and calls update on the updater once the download succeeds.
 */
package com.talsafen.sfly.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.update.Dialogs;
import com.talsafen.sfly.update.UpdateManager;
import com.talsafen.sfly.update.UpdateManager.UpdateListener;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.CommonUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each screen has its own updater and dialog, made with this activity and its listener; the
	 * re-entry flag is static and shared across activity instances.
	 */
	private UpdateManager updater;
	private ProgressDialog progressDialog;
	private static boolean updating;

	private LinearLayout updateCheckLayout = null;
	private LinearLayout introLayout = null;
	private LinearLayout praiseLayout = null;
	private TextView sflyDesc;

	@Override
	public String showTitleName() {
		Resources resources = getResources();
		String titleName = resources.getString(R.string.about_us);
		return titleName;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// downloadListener is a field initializer, so it already exists when onCreate passes it to
		// the updater.
		if (updater == null) {
			updater = new UpdateManager(this, downloadListener);
		}
	}
	
	@Override
	protected void initViews() {
		updateCheckLayout = (LinearLayout) findViewById(R.id.about_update_check_layout);
		updateCheckLayout.setOnClickListener(this);

		introLayout = (LinearLayout) findViewById(R.id.about_product_indroduce_layout);
		introLayout.setOnClickListener(this);

		praiseLayout = (LinearLayout) findViewById(R.id.about_product_praise_layout);
		praiseLayout.setOnClickListener(this);
		
		// initData writes into this view, so initViews must run before it.
		sflyDesc = (TextView) findViewById(R.id.sfly_desc);
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		String appVersion = SFlyApplication.getInstance().getAppVersion();
		// An empty version leaves the description as the layout set it.
		if (!TextUtils.isEmpty(appVersion)) {
			sflyDesc.setText(getResources().getString(R.string.sfly_desc, appVersion));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.about_update_check_layout:
				updater.checkUpdate(true);
				break;
			case R.id.about_product_indroduce_layout:
				Intent introductIntent = new Intent(this,
						WebLoadActivity.class);
				introductIntent.putExtra("key_web_load_title",
						getResources().getString(R.string.product_indroduce));
				introductIntent.putExtra("key_web_load_url",
						ApiConstants.PRODUCT_INTRODUCE_URL);
				startActivity(introductIntent);
				break;
			case R.id.about_product_praise_layout:
				// The store link is built from this app's package name; if no activity can handle
				// it, a toast is shown instead.
				Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
				Intent marketIntent = new Intent(
						Intent.ACTION_VIEW, marketUri);
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (CommonUtils.isIntentAvailable(this, marketIntent)) {
					startActivity(marketIntent);
				} else {
					Toast.makeText(this, R.string.gradetomarket,
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
		}
	}

	UpdateListener downloadListener = new UpdateListener() {

		@Override
		public void downloadProgressChanged(int progress) {
			// progress is on the 0 to 100 scale set by setMax, and it is ignored when no progress
			// dialog is showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.setProgress(progress);
			}
		}

		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errMsg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (sucess) {
				updater.update();
			} else {
				// On failure the user can retry the download; the progress dialog was dismissed
				// above, so a retry shows no progress.
				Dialogs.Confirm(AboutActivity.this, R.string.dialog_error_title,
						R.string.dialog_downfailed_msg,
						R.string.dialog_downfailed_btndown,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								updater.downloadPackage();
							}
						}, R.string.dialog_downfailed_btnnext, null);
			}
		}

		@Override
		public void downloadCanceled() {
		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate, CharSequence info) {
			// The static flag is set for the span of this method and cleared at its end, so it
			// only turns away a call that arrives while another is still inside it.
			if (updating)
				return;
			updating = true;
			if (hasUpdate) {
				// The update info is appended straight after the message text.
				Dialogs.Confirm(AboutActivity.this,
						getText(R.string.dialog_update_title),
						getText(R.string.dialog_update_msg).toString() + info,
						getText(R.string.dialog_update_btnupdate),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// A new progress dialog is made each time the user accepts, before
								// the download starts, so progress reports have a dialog to
								// update.
								progressDialog = new ProgressDialog(
										AboutActivity.this);
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog
										.setMessage(getText(R.string.dialog_downloading_msg));
								progressDialog.setIndeterminate(false);
								progressDialog
										.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								progressDialog.setMax(100);
								progressDialog.setProgress(0);
								progressDialog.show();
								updater.downloadPackage();
							}
						}, getText(R.string.dialog_update_btnnext), null);
			} else {
				Toast.makeText(AboutActivity.this, R.string.newVersion,
						Toast.LENGTH_SHORT).show();
			}
			updating = false;
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_about;
	}

	/**
	 * No filter is added; isReceiverEnabled returns false for this screen.
	 */
	@Override
	protected void setupFilter(IntentFilter filter) {
	}

	@Override
	protected boolean isReceiverEnabled() {
		return false;
	}
}
