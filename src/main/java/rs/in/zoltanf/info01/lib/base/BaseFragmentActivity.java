/*
 * Base screen whose one helper sets the ActionBarSherlock action bar's title and subtitle
 * together.
 */
package rs.in.zoltanf.info01.lib.base;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class BaseFragmentActivity extends SherlockFragmentActivity {

	public void setActionBarTitle(String title, String subtitle) {
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setSubtitle(subtitle);
	}
}
