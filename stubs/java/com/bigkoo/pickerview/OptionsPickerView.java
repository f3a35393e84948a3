/*
 * Stand-in for Android-PickerView's com.bigkoo.pickerview.OptionsPickerView (3.x API; not served
 * by Maven Central). A plain dialog with one NumberPicker per option list given to setNPicker;
 * OK reports the selected positions to the OnOptionsSelectListener.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView {
	private final Context context;
	private final OnOptionsSelectListener listener;
	private final String title;
	private final List<?>[] options = new List<?>[3];
	private final int[] selected = new int[3];

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int options2, int options3, View v);
	}

	public static class Builder {
		private final Context context;
		private final OnOptionsSelectListener listener;
		private String title;

		public Builder(Context context, OnOptionsSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public Builder setTitleText(String title) {
			this.title = title;
			return this;
		}

		public OptionsPickerView build() {
			return new OptionsPickerView(this);
		}
	}

	private OptionsPickerView(Builder builder) {
		context = builder.context;
		listener = builder.listener;
		title = builder.title;
	}

	/** Independent (not linked) columns; a null list means no such column. */
	public void setNPicker(List<?> options1, List<?> options2, List<?> options3) {
		options[0] = options1;
		options[1] = options2;
		options[2] = options3;
	}

	/**
	 * Android-PickerView also offers a three-position overload; this stub has only the
	 * two-position form and keeps the third column's previous value.
	 */
	public void setSelectOptions(int option1, int option2) {
		selected[0] = option1;
		selected[1] = option2;
	}

	/**
	 * Unlike Android-PickerView, which draws its own wheel views, this stub shows a platform
	 * AlertDialog with one NumberPicker per non-empty list.
	 */
	public void show() {
		LinearLayout columns = new LinearLayout(context);
		columns.setOrientation(LinearLayout.HORIZONTAL);
		final NumberPicker[] pickers = new NumberPicker[3];
		for (int i = 0; i < 3; i++) {
			if (options[i] == null || options[i].isEmpty()) {
				continue;
			}
			String[] labels = new String[options[i].size()];
			for (int j = 0; j < labels.length; j++) {
				labels[j] = String.valueOf(options[i].get(j));
			}
			NumberPicker picker = new NumberPicker(context);
			picker.setDisplayedValues(labels);
			picker.setMinValue(0);
			picker.setMaxValue(labels.length - 1);
			picker.setWrapSelectorWheel(false);
			picker.setValue(Math.max(0, Math.min(selected[i], labels.length - 1)));
			pickers[i] = picker;
			columns.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(columns)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, null).create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0; i < 3; i++) {
							selected[i] = pickers[i] != null ? pickers[i].getValue() : 0;
						}
						dialog.dismiss();
						listener.onOptionsSelect(selected[0], selected[1], selected[2], v);
					}
				});
			}
		});
		dialog.show();
	}
}
