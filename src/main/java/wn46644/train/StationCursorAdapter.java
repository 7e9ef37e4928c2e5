/*
 * Adapts rows of a station cursor for the drop-down of an AutoCompleteTextView. Each row shows as
 * one line built from its station, shortcode and province columns, and picking a row puts only the
 * station text into the field.
 */
package wn46644.train;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class StationCursorAdapter extends CursorAdapter {

	private LayoutInflater layoutInflater;

	public StationCursorAdapter(Context context, Cursor c,
			boolean autoRequery) {
		super(context, c, autoRequery);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Reads the three columns by name, so the cursor must carry station, shortcode and province; a
	 * row with station A, shortcode X and province P reads "A (X P)".
	 */
	private void setView(View view, Cursor cursor) {
		TextView tvWordItem = (TextView) view;
		String station = cursor.getString(cursor.getColumnIndex("station"));
		String shortcode = cursor.getString(cursor.getColumnIndex("shortcode"));
		String province = cursor.getString(cursor.getColumnIndex("province"));
		tvWordItem.setText(station + " (" + shortcode + " " +province + ")");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		setView(view, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		TextView view = (TextView) LayoutInflater.from(context).inflate(
				android.R.layout.simple_dropdown_item_1line, parent, false);
		setView(view, cursor);
		return view;
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {		
		return cursor == null ? "" : cursor.getString(cursor.getColumnIndex("station"));
	} 
}
