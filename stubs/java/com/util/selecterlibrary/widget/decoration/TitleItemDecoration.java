/*
 * Stand-in for com.util.selecterlibrary.widget.decoration.TitleItemDecoration, from an
 * unpublished city selector library: draws a letter title bar above the first city of each
 * tag group (tags as IndexBar sets them), below any header rows.
 */
package com.util.selecterlibrary.widget.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.util.selecterlibrary.bean.CityBean;

import java.util.List;

public class TitleItemDecoration extends RecyclerView.ItemDecoration {
	private List<CityBean> datas;
	private int headerViewCount;
	private final int titleHeight;
	private final int textPadding;
	private final Paint backgroundPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TitleItemDecoration(Context context, List<CityBean> datas) {
		this.datas = datas;
		titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
				context.getResources().getDisplayMetrics());
		textPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());
		backgroundPaint.setColor(0xFFEEEEEE);
		textPaint.setColor(0xFF666666);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics()));
	}

	public TitleItemDecoration setHeaderViewCount(int headerViewCount) {
		this.headerViewCount = headerViewCount;
		return this;
	}

	public TitleItemDecoration setmDatas(List<CityBean> datas) {
		this.datas = datas;
		return this;
	}

	/** The tag when the item at this adapter position starts a group, else null. */
	private String titleAt(int adapterPosition) {
		int i = adapterPosition - headerViewCount;
		if (datas == null || i < 0 || i >= datas.size()) {
			return null;
		}
		String tag = datas.get(i).getTag();
		if (tag == null || (i > 0 && tag.equals(datas.get(i - 1).getTag()))) {
			return null;
		}
		return tag;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, titleAt(parent.getChildAdapterPosition(view)) != null ? titleHeight : 0, 0, 0);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			String title = titleAt(parent.getChildAdapterPosition(child));
			if (title == null) {
				continue;
			}
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int bottom = child.getTop() - params.topMargin;
			int top = bottom - titleHeight;
			c.drawRect(left, top, right, bottom, backgroundPaint);
			c.drawText(title, left + textPadding, (top + bottom) / 2f - (fm.ascent + fm.descent) / 2, textPaint);
		}
	}
}
