/*
 * Tests the first launch: with the unzipped database removed, starting Main must recreate it on
 * storage, and the start-station field must offer suggestions read from it.
 */
package wn46644.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wn46644.db.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void firstStartUnzipsTheDatabaseAndSuggestsStations() {
		Screens.freshInstall();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// A length over 4000 bytes is taken to show that the unzip wrote content.
		assertTrue(new File(DBHelper.DB_SD_FILE).length() > 4000);

		AutoCompleteTextView start = (AutoCompleteTextView) main.findViewById(R.id.actvStart);
		start.setText("南");
		CursorAdapter adapter = (CursorAdapter) start.getAdapter();
		// The single character 南 must give 南京 as the first suggestion.
		Cursor row = (Cursor) adapter.getItem(0);
		assertEquals("南京", adapter.convertToString(row));
	}
}
