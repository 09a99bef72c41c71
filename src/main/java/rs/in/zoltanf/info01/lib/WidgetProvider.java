/*
 * Draws each widget from the overview row whose type DBAdapter saved for that widget id, and keeps
 * the widgets table and refresh alarm in step with widgets the launcher removes. RefreshService
 * calls updateWidgets after new rows arrive; WidgetConfiguration calls updateWidget after a
 * choice.
 */
package rs.in.zoltanf.info01.lib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

/**
 * Home-screen widget: shows the overview row chosen in WidgetConfiguration; a click opens the
 * app's overview with the extras invokedByWidget and invokedByWidgetId.
 */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetId);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		DBAdapter db = new DBAdapter(context).open();
		for (int appWidgetId : appWidgetIds) {
			db.deleteWidget(appWidgetId);
		}
		int activeWidgetCount = db.getActiveWidgetCount();
		db.close();
		// With no widget left nothing needs periodic refresh, so the alarm is cancelled; otherwise
		// it keeps running.
		if (activeWidgetCount == 0) {
			RefreshService.cancelAlarm(context);
		}
	}

	public static void updateWidgets(Context context) {
		DBAdapter db = new DBAdapter(context).open();
		int[] appWidgetIds = db.getActiveWidgetIds();
		// Closed before the loop because updateWidget opens its own adapter for each widget.
		db.close();
		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetId);
		}
	}

	public static void updateWidget(Context context, int appWidgetId) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		DBAdapter db = new DBAdapter(context).open();
		// getWidgetType gives "" for an id without a saved choice; when no row has the looked-up
		// type the count is 0 and the text stays as the layout sets it.
		Cursor cursor = db.getOverviewInfo_ForType(db.getWidgetType(appWidgetId));
		if (cursor.getCount() > 0) {
			views.setTextViewText(R.id.txtWidget, cursor.getString(cursor.getColumnIndex("field1")) + "\n"
					+ cursor.getString(cursor.getColumnIndex("field2")));
		}
		cursor.close();
		db.close();

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.putExtra("invokedByWidget", true);
		intent.putExtra("invokedByWidgetId", appWidgetId);
		views.setOnClickPendingIntent(R.id.txtWidget,
				PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
	}
}
