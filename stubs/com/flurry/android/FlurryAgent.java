/*
 * Stand-in for the Flurry analytics agent (an analytics service is not rebuilt here): only the
 * members that FlurryAnalytics calls, each logging what it is given under the tag "FlurryAgent".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void setUseHttps(boolean useHttps) {
		Log.d(TAG, "setUseHttps " + useHttps);
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
		Log.d(TAG, "setCaptureUncaughtExceptions " + capture);
	}

	public static void setReportLocation(boolean reportLocation) {
		Log.d(TAG, "setReportLocation " + reportLocation);
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession " + context.getClass().getSimpleName() + " key=" + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, "logEvent " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "logEvent " + eventId + " " + parameters);
	}
}
