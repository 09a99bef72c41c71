/*
 * Robolectric tests of OverviewActivity: showRows stores the given rows with DBAdapter, turns off
 * startup refresh, fixes the refresh time and opens the activity. Tests then check the list and
 * its separators, the action-bar title and subtitle, the menu items' targets, analytics log lines
 * and the version-news dialog that shows only once.
 */
package rs.in.zoltanf.infolite01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import rs.in.zoltanf.info01.lib.ContactActivity;
import rs.in.zoltanf.info01.lib.CreditActivity;
import rs.in.zoltanf.info01.lib.DBAdapter;
import rs.in.zoltanf.info01.lib.helpers.FlurryAnalytics;

@RunWith(RobolectricTestRunner.class)
public class OverviewActivityTest {

	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private OverviewActivity showRows(String[]... rows) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		db.replaceOverviewInfo(Arrays.asList(rows));
		db.close();
		sp.edit().putString("RefreshDataOnStartupOptions", "0")
				.putLong("RefreshTimeStamp", new GregorianCalendar(2026, 11, 16, 9, 5).getTimeInMillis()).commit();
		return Robolectric.setupActivity(OverviewActivity.class);
	}

	@Test
	public void listShowsStoredRowsWithSeparatorsAndUserTitle() {
		OverviewActivity activity = showRows(new String[] { "USR", "Broj", "064 123 4567" },
				new String[] { "SEP", "Stanje računa", "" }, new String[] { "BAL", "Stanje", "350,00 din" });
		ListView list = (ListView) activity.findViewById(R.id.lsvOverviewInfo);
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount());
		// The separator's view is a bare TextView holding the caption from field1.
		assertEquals("Stanje računa", ((TextView) adapter.getView(1, null, list)).getText().toString());
		// The separator cannot be clicked while the item row after it can.
		assertTrue(!adapter.isEnabled(1) && adapter.isEnabled(2));
		View row = adapter.getView(2, null, list);
		assertEquals("Stanje", ((TextView) row.findViewById(R.id.txtField1)).getText().toString());
		assertEquals("350,00 din", ((TextView) row.findViewById(R.id.txtField2)).getText().toString());
		// The title comes from the USR row's field2.
		assertEquals("064 123 4567", activity.getSupportActionBar().getTitle());
		assertEquals("Ažurirano: 09:05, 16.12.2026.", activity.getSupportActionBar().getSubtitle());
	}

	@Test
	public void listEmptyWithoutRowsAndTitleBlankWithTwoUserRows() {
		// With no stored rows the activity sets no adapter at all, so the list's adapter is null.
		assertNull(((ListView) showRows().findViewById(R.id.lsvOverviewInfo)).getAdapter());
		OverviewActivity activity = showRows(new String[] { "USR", "Broj", "064 1" }, new String[] { "USR", "Broj", "064 2" });
		// With two USR rows the title is left empty rather than picking one of them.
		assertEquals("", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void menuItemsStartWhatTheyName() {
		OverviewActivity activity = showRows();
		// Each menu item is clicked in turn and the activity it started is taken before the next
		// click.
		TestMenu.click(activity, "Slanje dopune");
		assertEquals(CreditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		TestMenu.click(activity, "Kontakt");
		assertEquals(ContactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		TestMenu.click(activity, "Podešavanja");
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		TestMenu.click(activity, "Moj meni");
		Intent call = shadowOf(activity).getNextStartedActivity();
		// "Moj meni" dials a USSD code directly through ACTION_CALL.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("*111#", call.getData().getSchemeSpecificPart());
		TestMenu.click(activity, "Portal operatera");
		Intent portal = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, portal.getAction());
		assertEquals(Uri.parse("http://m.dobrestvari.rs/telenor"), portal.getData());
		// Every started activity has been taken, so the menu clicks started nothing more.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void analyticsSessionAndEventPairs() {
		// Analytics logging is switched on only for this test; finally switches it off even if a
		// step throws, so other tests log nothing.
		FlurryAnalytics.enabled = true;
		try {
			showRows();
			FlurryAnalytics.logEvent("Menu / Refresh", new String[] { "screen", "main" });
			// A parameter array with a lone key is expected to log the event with no parameter
			// map.
			FlurryAnalytics.logEvent("Menu / Contact", new String[] { "screen" });
		} finally {
			FlurryAnalytics.enabled = false;
		}
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			log.append(item.msg).append('\n');
		}
		// The session start is logged with the activity's simple name and an empty key.
		assertTrue(log.toString(), log.toString().contains("onStartSession OverviewActivity key=\n"));
		assertTrue(log.toString(), log.toString().contains("logEvent Menu / Refresh {screen=main}\n"));
		assertTrue(log.toString(), log.toString().contains("logEvent Menu / Contact\n"));
	}

	@Test
	public void startShowsVersionNewsOnce() {
		Robolectric.setupActivity(OverviewActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nova verzija aplikacije", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("v3.1.2"));
		// The dialog stores 112 as the last version whose news was shown.
		assertEquals(112, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getInt("LastVersionNews", 0));

		// Resetting the dialog record makes a second dialog detectable; none appears, since 112 is
		// now stored.
		ShadowAlertDialog.reset();
		Robolectric.setupActivity(OverviewActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
