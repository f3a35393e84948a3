/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay; served only by JitPack,
 * not by Maven Central), with just what ui/BarActivity calls: a plain View that draws the
 * grouped bars, x labels and legend it is given.
 * XAxis: where the x labels go and their size.
 */
package com.github.mikephil.charting.components;

public class XAxis {
	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition position = XAxisPosition.BOTTOM;
	private float textSize = 10f;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public XAxisPosition getPosition() {
		return position;
	}

	/** In dp; kept at 6 or more so the labels stay readable. */
	public void setTextSize(float size) {
		// This setter has no upper limit; MPAndroidChart also caps the size at 24.
		textSize = Math.max(6f, size);
	}

	public float getTextSize() {
		return textSize;
	}
}
