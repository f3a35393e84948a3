/*
 * Keeps an activity's content above the soft keyboard by resizing the first child of
 * android.R.id.content whenever the window's visible area changes. assistActivity registers a
 * global-layout listener that holds the instance, so the caller needs no reference to it. On each
 * layout pass the visible height is compared with the last one, and the child is given an explicit
 * height.
 */
package com.talsafen.sfly.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.talsafen.sfly.utils.CommonUtils;

public class KeyboardAssist {
	private View contentView;
	private FrameLayout.LayoutParams contentLayoutParams;
	private int lastVisibleHeight;

	public static void assistActivity(Activity activity) {
		new KeyboardAssist(activity);
	}

	private KeyboardAssist(final Activity activity) {
		FrameLayout content = (FrameLayout) activity
				.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						resizeContent(activity);
					}
				});
		contentLayoutParams = (FrameLayout.LayoutParams) contentView
				.getLayoutParams();
	}

	private void resizeContent(Activity mActivity) {

		int visibleHeight = getVisibleHeight();
		// Acting only on a change stops the requestLayout below from looping back through this
		// listener. lastVisibleHeight starts at 0, so the first layout always applies.
		if (visibleHeight != lastVisibleHeight) {
			int rootHeight = contentView.getRootView().getHeight();
			int keyboardHeight = rootHeight - visibleHeight;
			// A gap of more than a quarter of the root counts as a keyboard. With a root of 2000
			// and a visible height of 1200, the gap is 800 > 500, so the height becomes 1200 plus
			// the status bar height. Otherwise the full root height is restored.
			if (keyboardHeight > rootHeight / 4) {
				contentLayoutParams.height = rootHeight - keyboardHeight
						+ CommonUtils.getStatusBarHeight(mActivity);
			} else {
				contentLayoutParams.height = rootHeight;
			}
			contentView.requestLayout();
			lastVisibleHeight = visibleHeight;
		}
	}

	private int getVisibleHeight() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		return r.bottom - r.top;
	}
}
