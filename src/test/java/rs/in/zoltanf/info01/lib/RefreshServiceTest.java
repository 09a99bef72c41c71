/*
 * Robolectric tests of the refresh path: each test writes an account file, serves it through
 * InfoServer on a free local port and points AppSettings.INFO_SERVER_URL at it, so RefreshService
 * reads real HTTP answers. Tests drive OverviewActivity through its menu and startup, run the
 * service it started by hand, and check the list, action bar, dialogs, toasts and alarm.
 */
package rs.in.zoltanf.info01.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import infoserver.InfoServer;
import rs.in.zoltanf.infolite01.OverviewActivity;
import rs.in.zoltanf.infolite01.SettingsRefreshActivity;
import rs.in.zoltanf.infolite01.TestMenu;

@RunWith(RobolectricTestRunner.class)
public class RefreshServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	private File data;
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		data = File.createTempFile("account", ".txt");
		// A user row, a separator whose empty field2 survives split limit 3 thanks to the trailing
		// '|', and a balance row: three list rows in all.
		Files.write(data.toPath(), "USR|Broj|064 123 4567\nSEP|Stanje računa|\nBAL|Stanje|350,00 din\n".getBytes("UTF-8"));
		// Port 0 asks for any free port; the chosen one is read back for the URL.
		server = InfoServer.start(0, data.toPath());
		AppSettings.INFO_SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Startup refresh is set to "0" and LastVersionNews to 112, the value OverviewActivityTest
		// expects the version-news dialog to store, so only a test's own steps start things.
		sp.edit().putString("RefreshDataOnStartupOptions", "0").putInt("LastVersionNews", 112).commit();
	}

	@After
	public void stopServer() {
		server.stop(0);
		data.delete();
	}

	/** Runs the service that the activity started, as the system would, and delivers its broadcast. */
	private void runStartedService(OverviewActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(RefreshService.class.getName(), intent.getComponent().getClassName());
		// onHandleIntent is called directly, on the test thread, instead of on the IntentService
		// worker.
		Robolectric.setupService(RefreshService.class).onHandleIntent(intent);
		// Idling the main looper delivers the result broadcast to the activity before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refreshStoresServedRowsAndThrottlesTheNext() {
		OverviewActivity activity = Robolectric.setupActivity(OverviewActivity.class);
		assertTrue(TestMenu.click(activity, "Ažuriranje"));
		runStartedService(activity);
		ListView list = (ListView) activity.findViewById(rs.in.zoltanf.infolite01.R.id.lsvOverviewInfo);
		// The separator counts as a list row, so three served lines give three.
		assertEquals(3, list.getAdapter().getCount());
		// The title comes from the USR row's field2.
		assertEquals("064 123 4567", activity.getSupportActionBar().getTitle());
		assertTrue(activity.getSupportActionBar().getSubtitle().toString().startsWith("Ažurirano: "));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The second refresh falls within 5 minutes of the first, so the activity refuses it with
		// a toast and starts no service.
		TestMenu.click(activity, "Ažuriranje");
		assertEquals("Interval između dva ažuriranja je najmanje 5 minuta.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void refreshErrors() throws Exception {
		Files.write(data.toPath(), new byte[0]);
		// With "24" and no RefreshTimeStamp yet, the activity starts a refresh on startup, which
		// runStartedService then runs.
		sp.edit().putString("RefreshDataOnStartupOptions", "24").commit();
		OverviewActivity activity = Robolectric.setupActivity(OverviewActivity.class);
		runStartedService(activity);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// [TAIPE1000] is set by RefreshService only on an HTTP 403, so the test expects an empty
		// account file to be answered with 403.
		assertTrue(message, message.startsWith("Nema aktivne veze ka TELENOR") && message.contains("[TAIPE1000]"));

		// With the server stopped the connection fails with an IOException, reported as
		// [TAIPE1003].
		server.stop(0);
		// Removing the stamp makes the next activity start a refresh on startup again.
		sp.edit().remove("RefreshTimeStamp").commit();
		activity = Robolectric.setupActivity(OverviewActivity.class);
		runStartedService(activity);
		message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.contains("Da li imate aktivnu") && message.contains("[TAIPE1003]"));

		// With no active network the menu refresh is refused before any service start.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TestMenu.click(activity, "Ažuriranje");
		assertEquals("Nema aktivne veze ka internetu!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void dataOlderThanTheChosenHoursRefreshesOnResume() {
		// 23 × 3600000 = 82,800,000 ms is under the 24-hour option, so no refresh starts; 24 ×
		// 3600000 = 86,400,000 ms reaches it and one does.
		sp.edit().putString("RefreshDataOnStartupOptions", "24")
				.putLong("RefreshTimeStamp", System.currentTimeMillis() - 23 * 3600000L).commit();
		assertNull(shadowOf(Robolectric.setupActivity(OverviewActivity.class)).getNextStartedService());
		sp.edit().putLong("RefreshTimeStamp", System.currentTimeMillis() - 24 * 3600000L).commit();
		assertNotNull(shadowOf(Robolectric.setupActivity(OverviewActivity.class)).getNextStartedService());
	}

	@Test
	public void alarmAtTheIntervalChosenInSettingsRefresh() {
		SettingsRefreshActivity settings = Robolectric.setupActivity(SettingsRefreshActivity.class);
		((ListPreference) settings.findPreference("RefreshInterval")).setValue("180");
		RefreshService.setAlarm(context);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// "180" minutes gives 180 × 60000 = 10,800,000 ms between starts.
		assertEquals(180 * 60000L, alarms.getNextScheduledAlarm().getIntervalMs());
		RefreshService.cancelAlarm(context);
		// cancelAlarm rebuilds a matching PendingIntent, so the scheduled alarm is gone.
		assertNull(alarms.getNextScheduledAlarm());
	}
}
