/*
 * Clicks an activity's options-menu item by title in tests: click fills a fresh menu from the
 * activity and passes the matching item back to it, returning false when none matches.
 */
package rs.in.zoltanf.infolite01;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;

/** Builds an activity's real options menu and clicks the item with the given title. */
public class TestMenu {

	public static boolean click(Activity activity, String title) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = find(menu, title);
		return item != null && activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// An exact title match wins; otherwise any submenu is searched depth-first, so the
			// first match in item order is returned.
			MenuItem found = title.contentEquals(item.getTitle()) ? item
					: item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
