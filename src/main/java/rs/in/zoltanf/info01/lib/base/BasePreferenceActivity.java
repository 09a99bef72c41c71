/*
 * Base preference screen whose helper sets the ActionBarSherlock action bar title.
 */
package rs.in.zoltanf.info01.lib.base;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class BasePreferenceActivity extends SherlockPreferenceActivity {

	public void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}
}
