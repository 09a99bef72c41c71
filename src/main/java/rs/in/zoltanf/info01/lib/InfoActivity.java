/*
 * Shows the app's launcher label and its version name on the about screen.
 */
package rs.in.zoltanf.info01.lib;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import rs.in.zoltanf.info01.lib.base.BaseFragmentActivity;

/**
 * About: the app's name and version.
 */
public class InfoActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		setActionBarTitle("O aplikaciji", "");
		String version = "";
		// If the package lookup fails, the version stays empty and the text ends in "Verzija "
		// with nothing after it.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.txtInfo)).setText(getApplicationInfo().loadLabel(getPackageManager())
				+ "\nVerzija " + version);
	}
}
