/*
 * Stand-in for Google Play services' com.google.android.gms.analytics.Tracker. The app only
 * declares fields of this type (SFlyApplication, BaseActivity) and never creates or uses one.
 */
package com.google.android.gms.analytics;

/**
 * Unlike the real Tracker, this one has no send method, so it cannot report hits.
 */
public class Tracker {
}
