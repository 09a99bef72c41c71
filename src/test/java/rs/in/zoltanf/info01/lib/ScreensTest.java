/*
 * Robolectric checks of the small screens: the credit and contact send buttons, each settings
 * entry and the about text. send clicks btnSend and returns the next activity the screen started,
 * or null when none was.
 */
package rs.in.zoltanf.info01.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rs.in.zoltanf.infolite01.SettingsActivity;
import rs.in.zoltanf.infolite01.SettingsRefreshActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private Intent send(Activity activity) {
		activity.findViewById(R.id.btnSend).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void creditDialsTheTopUpRequest() {
		CreditActivity activity = Robolectric.setupActivity(CreditActivity.class);
		((EditText) activity.findViewById(R.id.edtNumber)).setText("0641234567");
		// Only the number is filled, so no call is started and the toast names both fields.
		assertNull(send(activity));
		assertEquals("Unesite broj telefona i iznos dopune.", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.edtAmount)).setText("200");
		Intent call = send(activity);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// USSDHelper encodes the trailing '#' as %23 inside the tel: URI.
		assertEquals("tel:*121*0641234567*200%23", call.getDataString());
	}

	@Test
	public void contactHandsTheMessageToEmail() {
		ContactActivity activity = Robolectric.setupActivity(ContactActivity.class);
		// An empty message starts nothing.
		assertNull(send(activity));
		assertEquals("Unesite poruku.", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.edtMessage)).setText("Pozdrav");
		// The contact screen starts a chooser; the e-mail intent sits in its EXTRA_INTENT.
		Intent email = send(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("support@app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Pozdrav", email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void settingsEntries() {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals("Info Lite 01 - 3.1.2", settings.findPreference("About").getSummary().toString());
		String[] keys = { "About", "Contact", "Market", "RefreshSettings" };
		String[] started = { InfoActivity.class.getName(), Intent.ACTION_CHOOSER, "market://details?id=rs.in.zoltanf.infolite01",
				SettingsRefreshActivity.class.getName() };
		for (int i = 0; i < keys.length; i++) {
			// Each entry is clicked at the index given by its order, which assumes the order
			// matches its row on the screen.
			settings.getPreferenceScreen().onItemClick(null, null, settings.findPreference(keys[i]).getOrder(), 0);
			Intent intent = shadowOf(settings).getNextStartedActivity();
			// The started intent is identified by its component class if it has one, else by its
			// data string, else by its action.
			assertTrue(keys[i], started[i].equals(intent.getComponent() != null ? intent.getComponent().getClassName()
					: intent.getData() != null ? intent.getDataString() : intent.getAction()));
		}
	}

	@Test
	public void infoShowsNameAndVersion() {
		InfoActivity activity = Robolectric.setupActivity(InfoActivity.class);
		// The label and version name joined by "\nVerzija ".
		assertEquals("Info Lite 01\nVerzija 3.1.2", ((TextView) activity.findViewById(R.id.txtInfo)).getText().toString());
	}
}
