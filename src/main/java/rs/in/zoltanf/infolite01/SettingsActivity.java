/*
 * Preference screen loaded from R.xml.settings. Three preferences are wired to open the info
 * screen, an email chooser and the app's store page. On each resume, refreshSettings writes the
 * installed version name into the About summary. On each pause, the refresh alarm is cancelled and
 * set again whenever at least one widget is active.
 */
package rs.in.zoltanf.infolite01;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import rs.in.zoltanf.info01.lib.DBAdapter;
import rs.in.zoltanf.info01.lib.InfoActivity;
import rs.in.zoltanf.info01.lib.RefreshService;
import rs.in.zoltanf.info01.lib.base.BasePreferenceActivity;

public class SettingsActivity extends BasePreferenceActivity {
	
	/**
	 * Request code checked in onActivityResult; a RESULT_OK result for it closes this screen, and
	 * any other result leaves it open.
	 */
	static final int REGISTER_PASSWORD_DETAIL = 235;
	
	String newPassword;
	
	Preference prefAbout;
	Preference prefRegisterPassword;
	Preference prefChangePassword;
	Preference prefContact;
	Preference prefMarket;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REGISTER_PASSWORD_DETAIL:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setActionBarTitle(getString(R.string.settings_title));
		// The keys passed to findPreference below must exist in this XML; findPreference returns
		// null for an unknown key, and the listener call would then throw.
		addPreferencesFromResource(R.xml.settings);
		
		// Call <InfoActivity>
		prefAbout = findPreference("About");
		prefAbout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(SettingsActivity.this, InfoActivity.class);
				startActivity(intent);
				// Returning false tells the framework the click was not fully handled, so default
				// preference handling still runs.
				return false;
			}
		});
		
		// Send e-mail to the author
		prefContact = findPreference("Contact");
		prefContact.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
	            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
	            emailIntent.setType("plain/text");  
	            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@app.example" });  
	            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Info Lite 01 aplikacija");  
	            // Wraps the send intent in a chooser so the user picks the mail app; recipient and
	            // subject are prefilled.
	            SettingsActivity.this.startActivity(Intent.createChooser(emailIntent, "Send Email..."));
				return false;
			}
		});
		
		// Open Android "Market" page
		prefMarket = findPreference("Market");
		prefMarket.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Without an app for the store URI, startActivity throws
				// ActivityNotFoundException, which the catch swallows so the click does nothing.
				try {
					Intent goToMarket = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=rs.in.zoltanf.infolite01"));
					startActivity(goToMarket);
				} catch (Exception e) {
				}
				return false;
			}
		});
	}

	
	
	
	@Override
	protected void onPause() {
		// Restart the refresh alarm if there are active widgets
		DBAdapter db = new DBAdapter(this);
		db.open();
		// Cancelling before setting means the alarm is rescheduled, not stacked, each time this
		// screen is left while a widget is active.
		if (db.getActiveWidgetCount() > 0) {
			// Cancel Refresh alarm
			RefreshService.cancelAlarm(this);
			// Start Refresh alarm
			RefreshService.setAlarm(this);
		}
		db.close();
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the summary is set again each time the screen returns.
		refreshSettings();
		super.onResume();
	}

	/**
	 * Refresh Settings (application version info)
	 * We call this method "onResume"
	 */
	private void refreshSettings() {
		// Applicatin Version info
		PackageManager manager = this.getPackageManager();
		String version = "";
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// If the lookup fails, version stays empty and the summary ends with "- ".
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		prefAbout.setSummary("Info Lite 01 - " + version);
	}
}
