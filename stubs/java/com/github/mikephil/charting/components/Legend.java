/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay; served only by JitPack,
 * not by Maven Central), with just what ui/BarActivity calls: a plain View that draws the
 * grouped bars, x labels and legend it is given.
 * Legend: the row under the chart naming each data set beside a dot of its colour.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {
	public enum LegendForm {
		/**
		 * CIRCLE is the only form here; MPAndroidChart also has SQUARE and LINE.
		 */
		CIRCLE
	}

	private LegendForm form = LegendForm.CIRCLE;
	private float formSize = 8f;
	private int textColor = Color.BLACK;

	public void setForm(LegendForm form) {
		this.form = form;
	}

	public LegendForm getForm() {
		return form;
	}

	/** In dp. */
	public void setFormSize(float size) {
		formSize = size;
	}

	public float getFormSize() {
		return formSize;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public int getTextColor() {
		return textColor;
	}
}
