/*
 * A single Robolectric test walks a widget's whole life: stored rows, creation through
 * ShadowAppWidgetManager, configuration, the widget's text and click, reopening configuration from
 * the overview, re-arming the alarm from settings, and deletion. The DBAdapter opened at the start
 * stays open throughout and sees the rows written by the code under test.
 */
package rs.in.zoltanf.info01.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import rs.in.zoltanf.infolite01.OverviewActivity;
import rs.in.zoltanf.infolite01.SettingsActivity;
import rs.in.zoltanf.infolite01.TestMenu;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Test
	public void widgetShowsChosenRowAndOpensTheApp() {
		Context context = RuntimeEnvironment.getApplication();
		DBAdapter db = new DBAdapter(context).open();
		// The separator lands at list position 0 and the "BAL" row at position 1.
		db.replaceOverviewInfo(Arrays.asList(new String[] { "SEP", "Stanje računa", "" }, new String[] { "BAL", "Stanje", "350,00 din" }));
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		int appWidgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);

		// Configure: pick the "Stanje" row
		Activity configuration = Robolectric.buildActivity(WidgetConfiguration.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)).setup().get();
		ListView list = (ListView) ((android.view.ViewGroup) configuration.findViewById(android.R.id.content)).getChildAt(0);
		// Clicking position 1 saves type "BAL" for this widget and finishes with RESULT_OK.
		list.performItemClick(null, 1, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
		assertEquals(appWidgetId, shadowOf(configuration).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals(1, db.getActiveWidgetCount());
		// Configuration restarts the refresh alarm, so one is now scheduled.
		assertNotNull(alarms.getNextScheduledAlarm());

		// The widget shows the row; its click opens the overview with the widget's extras
		View view = widgets.getViewFor(appWidgetId);
		// The widget shows field1 and field2 of the first "BAL" row, joined by a line break.
		assertEquals("Stanje\n350,00 din", ((TextView) view.findViewById(R.id.txtWidget)).getText().toString());
		view.findViewById(R.id.txtWidget).performClick();
		// The widget's click fires its PendingIntent, which starts the app's launch intent
		// carrying the widget extras.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("invokedByWidget", false));
		// Startup refresh is turned off so opening the overview starts no service.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("RefreshDataOnStartupOptions", "0").commit();
		OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class, open).setup().get();
		// An overview opened from a widget offers "Parametri vidžeta", which reopens configuration
		// for that same widget id.
		assertTrue(TestMenu.click(overview, "Parametri vidžeta"));
		Intent edit = shadowOf(overview).getNextStartedActivity();
		assertEquals(WidgetConfiguration.class.getName(), edit.getComponent().getClassName());
		assertEquals(appWidgetId, edit.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		// Settings re-arm the alarm while a widget is active
		RefreshService.cancelAlarm(context);
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		// Opening settings alone does not arm the alarm; pausing them does while a widget is
		// active.
		assertNull(alarms.getNextScheduledAlarm());
		settings.pause();
		assertNotNull(alarms.getNextScheduledAlarm());

		// Deleting the widget: no longer active, no alarm
		new WidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		assertEquals(0, db.getActiveWidgetCount());
		assertNull(alarms.getNextScheduledAlarm());
		db.close();
	}
}
