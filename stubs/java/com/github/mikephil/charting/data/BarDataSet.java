/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay; served only by JitPack,
 * not by Maven Central), with just what ui/BarActivity calls: a plain View that draws the
 * grouped bars, x labels and legend it is given.
 * BarDataSet: a labelled, coloured series of bars.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {
	private final List<BarEntry> entries;
	private final String label;
	private int color = Color.GRAY;

	public BarDataSet(List<BarEntry> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public String getLabel() {
		return label;
	}

	public List<BarEntry> getEntries() {
		return entries;
	}
}
