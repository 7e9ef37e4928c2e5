/*
 * Adapts cursor rows with trainno, startstation and endstation columns to one-line dropdown
 * entries such as 'K12(A-B)'. newView inflates the platform's one-line dropdown layout and
 * bindView refills it through setView. convertToString gives only the train number as the text for
 * a chosen row.
 */
package wn46644.train;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class TrainNoCursorAdapter extends CursorAdapter {

	private LayoutInflater layoutInflater;

	public TrainNoCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void setView(View view, Cursor cursor) {
		// The cast holds because newView always creates a TextView for this adapter.
		TextView tvWordItem = (TextView) view;
		String trainno = cursor.getString(cursor.getColumnIndex("trainno"));
		String startstation = cursor.getString(cursor
				.getColumnIndex("startstation"));
		String endstation = cursor.getString(cursor.getColumnIndex("endstation"));
		tvWordItem.setText(trainno + "(" +startstation +"-"+ endstation+ ")");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// this method is invoked when we want to show a view
		setView(view, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// this method is invoked if convertView is null
		TextView view = (TextView) LayoutInflater.from(context).inflate(
				android.R.layout.simple_dropdown_item_1line, parent, false);
		setView(view, cursor);
		return view;
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		// A null cursor yields empty text rather than a lookup.
		if (cursor == null) {
			return "";
		} else {
			return cursor.getString(cursor.getColumnIndex("trainno"));
		}
	}

}
