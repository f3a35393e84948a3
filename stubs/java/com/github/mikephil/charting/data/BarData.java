/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay; served only by JitPack,
 * not by Maven Central), with just what ui/BarActivity calls: a plain View that draws the
 * grouped bars, x labels and legend it is given.
 * BarData: the x labels and the data sets drawn side by side at each label.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {
	private final List<String> xVals;
	private final List<BarDataSet> dataSets;

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<BarDataSet> getDataSets() {
		return dataSets;
	}

	/** Largest bar value, at least 0. */
	public float getYMax() {
		// Starting at 0 floors the result; in MPAndroidChart the maximum can be negative.
		float max = 0;
		for (BarDataSet set : dataSets) {
			for (BarEntry e : set.getEntries()) {
				max = Math.max(max, e.getVal());
			}
		}
		return max;
	}
}
