/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay; served only by JitPack,
 * not by Maven Central), with just what ui/BarActivity calls: a plain View that draws the
 * grouped bars, x labels and legend it is given.
 * BarChart: the data sets side by side at each x label, scaled to the largest value;
 * animateX reveals them from left to right.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Unlike MPAndroidChart, this stub draws no y axis, no grid lines and no value labels on the bars.
 */
public class BarChart extends View {
	private final XAxis xAxis = new XAxis();
	private final Legend legend = new Legend();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BarData data;
	/**
	 * MPAndroidChart 2.x shows the text "Description" by default; this stub starts empty, so
	 * nothing is drawn until a description is set.
	 */
	private String description = "";
	private String noDataTextDescription;
	private boolean drawBorders;
	private boolean drawGridBackground = true;
	private int gridBackgroundColor = Color.rgb(240, 240, 240);
	private boolean touchEnabled = true;
	private boolean dragEnabled;
	private boolean scaleEnabled;
	private boolean pinchZoom;
	private boolean drawBarShadow;
	private float phaseX = 1f;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(BarData data) {
		this.data = data;
		invalidate();
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setDescription(String description) {
		this.description = description;
		invalidate();
	}

	/** Drawn under the "no data" text while the chart has no data. */
	public void setNoDataTextDescription(String text) {
		noDataTextDescription = text;
		invalidate();
	}

	public void setDrawBorders(boolean enabled) {
		drawBorders = enabled;
		invalidate();
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
		invalidate();
	}

	public void setGridBackgroundColor(int color) {
		gridBackgroundColor = color;
		invalidate();
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	/** Kept for the caller; this chart neither drags nor scales. */
	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	/** Draws a pale full-height bar behind each bar. */
	public void setDrawBarShadow(boolean enabled) {
		drawBarShadow = enabled;
		invalidate();
	}

	public void animateX(int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reach only the plain View: tapping a bar highlights nothing here, whereas
		// MPAndroidChart uses touch for highlighting.
		return touchEnabled && super.onTouchEvent(event);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();
		paint.setStyle(Paint.Style.FILL);
		if (data == null || data.getXVals().isEmpty()) {
			paint.setColor(Color.DKGRAY);
			paint.setTextSize(dp(12));
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("No chart data available.", (left + right) / 2, (top + bottom) / 2, paint);
			if (noDataTextDescription != null) {
				canvas.drawText(noDataTextDescription, (left + right) / 2, (top + bottom) / 2 + dp(16), paint);
			}
			return;
		}

		// Legend row at the bottom, x labels above it, bars above those.
		float legendTextSize = dp(10);
		float legendHeight = Math.max(dp(legend.getFormSize()), legendTextSize) + dp(8);
		float labelTextSize = dp(xAxis.getTextSize());
		float chartBottom = bottom - legendHeight - labelTextSize - dp(6);
		RectF content = new RectF(left, top, right, chartBottom);
		if (drawGridBackground) {
			paint.setColor(gridBackgroundColor);
			canvas.drawRect(content, paint);
		}

		List<String> labels = data.getXVals();
		List<BarDataSet> sets = data.getDataSets();
		float groupWidth = content.width() / labels.size();
		float barWidth = groupWidth * 0.8f / Math.max(1, sets.size());
		float max = data.getYMax() > 0 ? data.getYMax() : 1f;

		canvas.save();
		canvas.clipRect(content.left, content.top, content.left + content.width() * phaseX, content.bottom);
		for (int s = 0; s < sets.size(); s++) {
			BarDataSet set = sets.get(s);
			for (BarEntry e : set.getEntries()) {
				float barLeft = content.left + groupWidth * e.getXIndex() + groupWidth * 0.1f + barWidth * s;
				if (drawBarShadow) {
					paint.setColor(0x22000000);
					canvas.drawRect(barLeft, content.top, barLeft + barWidth, content.bottom, paint);
				}
				paint.setColor(set.getColor());
				canvas.drawRect(barLeft, content.bottom - content.height() * e.getVal() / max,
						barLeft + barWidth, content.bottom, paint);
			}
		}
		canvas.restore();

		paint.setColor(Color.DKGRAY);
		paint.setTextSize(labelTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < labels.size(); i++) {
			canvas.drawText(labels.get(i), content.left + groupWidth * (i + 0.5f), chartBottom + labelTextSize + dp(2), paint);
		}

		if (drawBorders) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			canvas.drawRect(content, paint);
			paint.setStyle(Paint.Style.FILL);
		}

		// Legend: a dot of the set's colour, then its label.
		float formSize = dp(legend.getFormSize());
		float x = left;
		float centerY = bottom - legendHeight / 2;
		paint.setTextSize(legendTextSize);
		paint.setTextAlign(Paint.Align.LEFT);
		for (BarDataSet set : sets) {
			paint.setColor(set.getColor());
			canvas.drawCircle(x + formSize / 2, centerY, formSize / 2, paint);
			x += formSize + dp(4);
			paint.setColor(legend.getTextColor());
			String label = set.getLabel() != null ? set.getLabel() : "";
			canvas.drawText(label, x, centerY + legendTextSize / 3, paint);
			x += paint.measureText(label) + dp(12);
		}

		if (description != null && description.length() > 0) {
			paint.setColor(Color.DKGRAY);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, right, chartBottom - dp(4), paint);
		}
	}
}
