/*
 * Binds overview cursor rows to two layouts: SEP rows become disabled separator captions, every
 * other row a two-field item. The kind is read again from the type column each time it is needed,
 * so view creation, recycling and click enabling agree.
 */
package rs.in.zoltanf.info01.lib;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Shows the overview rows; a row of type SEP is a separator (its caption in field1) that starts
 * the next group.
 */
public class InfoSeparatedListAdapter extends CursorAdapter {

	private static final int TYPE_SEPARATOR = 0;
	private static final int TYPE_ITEM = 1;

	public InfoSeparatedListAdapter(Context context, Cursor cursor) {
		super(context, cursor, false);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let ListView keep separate recycling pools, so bindView never gets a
		// separator view for an item row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// getItem moves the shared cursor to this position before its type is read.
		Cursor cursor = (Cursor) getItem(position);
		return "SEP".equals(cursor.getString(cursor.getColumnIndex("type"))) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		// Separators cannot be clicked, so a click handler only sees rows that carry a value.
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		int layout = getItemViewType(cursor.getPosition()) == TYPE_SEPARATOR ? R.layout.list_separator : R.layout.list_item;
		return LayoutInflater.from(context).inflate(layout, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String field1 = cursor.getString(cursor.getColumnIndex("field1"));
		// The separator layout's root must be the TextView with id txtSeparator; any other view is
		// bound as an item.
		if (view.getId() == R.id.txtSeparator) {
			((TextView) view).setText(field1);
		} else {
			((TextView) view.findViewById(R.id.txtField1)).setText(field1);
			((TextView) view.findViewById(R.id.txtField2)).setText(cursor.getString(cursor.getColumnIndex("field2")));
		}
	}
}
