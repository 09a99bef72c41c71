/*
 * Runs one refresh per start intent on the IntentService worker thread: a GET to
 * AppSettings.INFO_SERVER_URL, then, on a readable answer, full replacement of the stored rows, a
 * new RefreshTimeStamp and a redraw of the active widgets. A 403 or an IOException leaves stored
 * rows as they were and reports an error message carrying a code. setAlarm and cancelAlarm
 * schedule and remove repeating starts through PendingIntents built the same way by alarmIntent.
 */
package rs.in.zoltanf.info01.lib;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the account rows from the operator's info server (one row a line: type|field1|field2),
 * stores them, updates the widgets and broadcasts DATA_REFRESHED_INFOLITE01 with the result.
 */
public class RefreshService extends IntentService {

	public static final String DATA_REFRESHED_INFOLITE01 = "rs.in.zoltanf.info01.lib.DATA_REFRESHED_INFOLITE01";

	public RefreshService() {
		super("RefreshService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		Boolean resultError = false;
		String resultMessage = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(AppSettings.INFO_SERVER_URL).openConnection();
			// A stalled connect or read ends after 15 seconds in a SocketTimeoutException, an
			// IOException, so it is reported with TAIPE1003.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
				// The server did not identify the subscriber on the operator's network
				resultError = true;
				resultMessage = "Pretplatnik nije prepoznat. [TAIPE1000]";
			} else {
				// Any code other than 403 is read as data; for codes of 400 and above
				// getInputStream throws an IOException, which the catch below reports.
				List<String[]> rows = new ArrayList<String[]>();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					// Limit 3 keeps a '|' inside field2 and keeps a trailing empty field:
					// "SEP|Stanje računa|" gives {SEP, Stanje računa, ""}, while a line without
					// '|' gives one part and is dropped.
					String[] row = line.split("\\|", 3);
					if (row.length == 3) {
						rows.add(row);
					}
				}
				reader.close();
				DBAdapter db = new DBAdapter(this).open();
				db.replaceOverviewInfo(rows);
				db.close();
				// The stamp is written only after the rows are stored, so it always dates data
				// that is actually in the table.
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putLong("RefreshTimeStamp", System.currentTimeMillis()).commit();
				WidgetProvider.updateWidgets(this);
			}
		} catch (IOException e) {
			Log.d("Info 01", "RefreshService::" + e);
			resultError = true;
			resultMessage = e.toString() + " [TAIPE1003]";
		}
		// The broadcast goes out on every path, errors included, and echoes requestFrom so the
		// receiver can tell an alarm start ("Alarm") from others.
		Intent result = new Intent(DATA_REFRESHED_INFOLITE01);
		result.putExtra("resultError", resultError);
		result.putExtra("resultMessage", resultMessage);
		result.putExtra("requestFrom", intent.getStringExtra("requestFrom"));
		sendBroadcast(result);
	}

	/**
	 * Starts this service repeatedly, every RefreshInterval minutes (xml/setting_refresh).
	 */
	public static void setAlarm(Context context) {
		// RefreshInterval holds minutes as a string, default "60": "180" gives 180 × 60000 =
		// 10,800,000 ms; a non-numeric value would throw NumberFormatException.
		long interval = 60000L * Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("RefreshInterval", "60"));
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device, and the first start comes one interval from now rather
		// than at once.
		alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval,
				alarmIntent(context));
	}

	public static void cancelAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmIntent(context));
	}

	private static PendingIntent alarmIntent(Context context) {
		Intent intent = new Intent(context, RefreshService.class);
		intent.putExtra("requestFrom", "Alarm");
		// Request code 0 and an equal intent make every call match the same PendingIntent, which
		// is what lets cancelAlarm remove the alarm that setAlarm set.
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
