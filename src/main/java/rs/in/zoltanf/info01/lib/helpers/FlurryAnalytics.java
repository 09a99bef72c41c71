/*
 * Sends analytics to the Flurry agent only while the static enabled flag is true; until a caller
 * sets it, every method does nothing. startSession configures the agent and picks the API key
 * resource from infoLite. logEvent turns a flat array of alternating keys and values into a
 * parameter map.
 */
package rs.in.zoltanf.info01.lib.helpers;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import rs.in.zoltanf.info01.lib.R;

public class FlurryAnalytics {

	public static boolean enabled = false;
	public static boolean infoLite = false;

	public static void startSession(Context c) {
		if (enabled) {
			FlurryAgent.setUseHttps(true);
			FlurryAgent.setCaptureUncaughtExceptions(false);
			FlurryAgent.setReportLocation(false);
			if (!infoLite)
				FlurryAgent.onStartSession(c, c.getString(R.string.api_key));
			else
				FlurryAgent.onStartSession(c, c.getString(R.string.api_key_lite));
		}
	}

	public static void endSession(Context c) {
		if (enabled)
			FlurryAgent.onEndSession(c);
	}

	public static void logEvent(String eventId, String[] params) {
		if (enabled) {
			Map<String, String> paramsHash = new HashMap<String, String>();
			// Only a non-null, non-empty, even-length array becomes parameters: {"a","1","b","2"}
			// gives {a=1, b=2}, while {"a","1","b"} is dropped whole and the event is logged bare.
			// A repeated key keeps its last value.
			if (params != null && params.length > 0 && params.length % 2 == 0) {
				for (int i = 0; i < (params.length - 1); i = i + 2) {
					paramsHash.put(params[i], params[i + 1]);
				}
			}
			if (paramsHash.isEmpty())
				FlurryAgent.logEvent(eventId);
			else
				FlurryAgent.logEvent(eventId, paramsHash);
		}
	}

	public static void logEvent(String eventId) {
		logEvent(eventId, null);
	}
}
