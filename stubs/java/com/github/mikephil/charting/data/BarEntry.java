/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay; served only by JitPack,
 * not by Maven Central), with just what ui/BarActivity calls: a plain View that draws the
 * grouped bars, x labels and legend it is given.
 * BarEntry: one bar's value at an x index (a label of BarData).
 */
package com.github.mikephil.charting.data;

public class BarEntry {
	private final float val;
	private final int xIndex;

	public BarEntry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
