/*
 * Text view that can draw a small dot drawable at its top right corner, above the normal text. Its
 * state comes from the first attribute of the RedTipTextView styleable and can later be changed
 * with setRedDotVisibility, which redraws the view.
 */
package com.talsafen.sfly.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talsafen.sfly.R;
import com.talsafen.sfly.utils.Logger2;

public class RedDotTextView extends TextView {
	private int redDotState = 0;// 0 gone 1 visible
	private float widthRatio = 0.33f;
	/**
	 * Fraction of the view height used as the dot's top offset: a 60 px tall view with 0.2 gives a
	 * 12 px offset.
	 */
	private float heightRatio = 0.2f;
	private Context context;

	public RedDotTextView(Context context) {
		super(context);
		init(null, context);
	}

	public RedDotTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, context);
	}

	public RedDotTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, context);
	}

	public void init(AttributeSet attrs, Context context) {
		this.context = context;
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.RedTipTextView);
			// Index 0 is the first attribute of the styleable; its default of 0 leaves the dot
			// hidden.
			redDotState = a.getInt(0, 0);
			a.recycle();
		}
	}

	public void setWithRatio(float ratio) {
		this.widthRatio = ratio;
	}

	public void setHeightRatio(float ratio) {
		this.heightRatio = ratio;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (redDotState == 1) {// 小红点处于show状态，默认为gone
			int width = getWidth();
			int height = (int) (getHeight() * heightRatio);
			
			Drawable drawable = context.getResources().getDrawable(R.drawable.ic_reddot);
			Logger2.logI("drawablesetBounds "+width+" "+drawable.getIntrinsicWidth());
			// The dot keeps its intrinsic size with its right edge on the view's right edge: width
			// 200, a 20 by 20 drawable and offset 12 give bounds 180, 12, 200, 32.
			drawable.setBounds(width - drawable.getIntrinsicWidth(), height,
					width, drawable.getIntrinsicHeight() + height);
			drawable.draw(canvas);
		}
	}

	/**
	 * Only 1 shows the dot; every other value hides it, including View.VISIBLE, whose value is 0.
	 */
	public void setRedDotVisibility(int visibility) {
		redDotState = visibility;
		invalidate();
	}

}
