/*
 * Shows the background-refresh preference screen from its XML resource and sets the action bar
 * title after loading it.
 */
package rs.in.zoltanf.infolite01;

import android.os.Bundle;

import rs.in.zoltanf.info01.lib.base.BasePreferenceActivity;

public class SettingsRefreshActivity extends BasePreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_refresh);
		super.setActionBarTitle("Pozadinsko ažuriranje");
	}
}
