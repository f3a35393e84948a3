/*
 * Stand-in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics
 * (play-services-analytics is not served by Maven Central). One shared instance per
 * application; it sends nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Unlike the real GoogleAnalytics, this class offers no newTracker, so it cannot hand out a
 * Tracker.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics(context.getApplicationContext());
		}
		return instance;
	}
}
