/*
 * Lets the user pick which overview row a home-screen widget shows: stored rows are listed through
 * the separator adapter, and a click saves that row's type for the widget id, redraws the widget,
 * restarts the refresh alarm and returns RESULT_OK to the launcher.
 */
package rs.in.zoltanf.info01.lib;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import rs.in.zoltanf.info01.lib.base.BaseFragmentActivity;

/**
 * "Parametri vidžeta": the user picks the overview row that the widget shows.
 */
public class WidgetConfiguration extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	int appWidgetId;
	DBAdapter db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra the id is INVALID_APPWIDGET_ID, and that value is what would be saved
		// and returned.
		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// Leaving without a choice does not add the widget
		setResult(RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		setActionBarTitle("Parametri vidžeta", "Izaberite podatak koji vidžet prikazuje");

		// The database stays open for the activity's life because the list's cursor reads from it;
		// onDestroy closes it.
		db = new DBAdapter(this).open();
		ListView list = new ListView(this);
		list.setAdapter(new InfoSeparatedListAdapter(this, db.getOverviewInfoList()));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		// Only the type is saved; the widget later shows the first row of that type by _id.
		db.saveWidget(appWidgetId, cursor.getString(cursor.getColumnIndex("type")));
		WidgetProvider.updateWidget(this, appWidgetId);
		// Cancelling first and setting again restarts the repeating schedule from now with the
		// current interval.
		RefreshService.cancelAlarm(this);
		RefreshService.setAlarm(this);
		setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		finish();
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}
}
