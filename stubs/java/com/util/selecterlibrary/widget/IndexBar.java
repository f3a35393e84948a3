/*
 * Stand-in for com.util.selecterlibrary.widget.IndexBar, from an unpublished city selector
 * library: the letter bar beside the city list. setmSourceDatas gives each city its pinyin and
 * tag (A to Z, else "#") and sorts the list in place by them; touching a letter shows it in the
 * hint TextView and scrolls the list to that letter's first city.
 */
package com.util.selecterlibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.icu.text.Transliterator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.util.selecterlibrary.bean.CityBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndexBar extends View {
	private static final String OTHER = "#";
	private static Transliterator toPinyin;

	private final List<String> indexes = new ArrayList<String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<CityBean> sourceDatas;
	private boolean needRealIndex;
	private TextView pressedShowTextView;
	private LinearLayoutManager layoutManager;
	private int headerViewCount;

	public IndexBar(Context context) {
		this(context, null);
	}

	public IndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		fillIndexes();
	}

	public IndexBar setmPressedShowTextView(TextView textView) {
		pressedShowTextView = textView;
		return this;
	}

	/** true: show only the letters the data has; false: always A to Z and "#". */
	public IndexBar setNeedRealIndex(boolean needRealIndex) {
		this.needRealIndex = needRealIndex;
		fillIndexes();
		return this;
	}

	public IndexBar setmLayoutManager(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
		return this;
	}

	public IndexBar setHeaderViewCount(int headerViewCount) {
		this.headerViewCount = headerViewCount;
		return this;
	}

	public IndexBar setmSourceDatas(List<CityBean> datas) {
		sourceDatas = datas;
		for (CityBean city : datas) {
			String pinyin = pinyinOf(city.getCity());
			city.setPinyin(pinyin);
			char first = pinyin.length() > 0 ? pinyin.charAt(0) : ' ';
			city.setTag(first >= 'A' && first <= 'Z' ? String.valueOf(first) : OTHER);
		}
		Collections.sort(datas, new Comparator<CityBean>() {
			@Override
			public int compare(CityBean a, CityBean b) {
				boolean aOther = OTHER.equals(a.getTag());
				if (aOther != OTHER.equals(b.getTag())) {
					return aOther ? 1 : -1;
				}
				return a.getPinyin().compareTo(b.getPinyin());
			}
		});
		fillIndexes();
		return this;
	}

	private static synchronized String pinyinOf(String text) {
		if (text == null) {
			return "";
		}
		if (toPinyin == null) {
			toPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Upper");
		}
		return toPinyin.transliterate(text).trim();
	}

	private void fillIndexes() {
		indexes.clear();
		if (needRealIndex) {
			if (sourceDatas != null) {
				for (CityBean city : sourceDatas) {
					if (!indexes.contains(city.getTag())) {
						indexes.add(city.getTag());
					}
				}
			}
		} else {
			for (char c = 'A'; c <= 'Z'; c++) {
				indexes.add(String.valueOf(c));
			}
			indexes.add(OTHER);
		}
	}

	private float slotHeight() {
		return indexes.isEmpty() ? 0 : (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / indexes.size();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float slot = slotHeight();
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < indexes.size(); i++) {
			float centerY = getPaddingTop() + slot * i + slot / 2;
			canvas.drawText(indexes.get(i), getWidth() / 2f, centerY - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				float slot = slotHeight();
				if (slot <= 0) {
					return true;
				}
				int i = (int) ((event.getY() - getPaddingTop()) / slot);
				i = Math.max(0, Math.min(i, indexes.size() - 1));
				setBackgroundColor(0x33000000);
				onIndexPressed(indexes.get(i));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setBackgroundColor(Color.TRANSPARENT);
				if (pressedShowTextView != null) {
					pressedShowTextView.setVisibility(View.GONE);
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	private void onIndexPressed(String index) {
		if (pressedShowTextView != null) {
			pressedShowTextView.setVisibility(View.VISIBLE);
			pressedShowTextView.setText(index);
		}
		if (layoutManager == null || sourceDatas == null) {
			return;
		}
		for (int i = 0; i < sourceDatas.size(); i++) {
			if (index.equals(sourceDatas.get(i).getTag())) {
				layoutManager.scrollToPositionWithOffset(i + headerViewCount, 0);
				return;
			}
		}
	}
}
