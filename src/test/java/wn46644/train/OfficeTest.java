/*
 * Tests the ticket-office search. Spinners on Office pick a province, city and county, and the
 * query button starts OfficeResult. The tests read its count line and rows, which come from the
 * bundled database. AnsweringGeocoder replaces Geocoder for the class, so the address button's
 * lookup can be answered and watched: a test sets the static fields before clicking and reads them
 * afterward.
 */
package wn46644.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static wn46644.train.Screens.await;
import static wn46644.train.Screens.click;
import static wn46644.train.Screens.column;
import static wn46644.train.Screens.follow;
import static wn46644.train.Screens.row;
import static wn46644.train.Screens.start;
import static wn46644.train.Screens.text;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfficeTest.AnsweringGeocoder.class)
public class OfficeTest {

	/** Robolectric's geocoder, answering every name with the place the test gives it. */
	@Implements(Geocoder.class)
	public static class AnsweringGeocoder {
		/**
		 * The names looked up, in order. The test sets a synchronized list, because lookups run on
		 * the app's worker thread while the test thread reads the list.
		 */
		static List<String> asked;
		/**
		 * Null makes the lookup return null, the not-found case.
		 */
		static Address answer;
		/**
		 * Becomes true if any lookup runs on the main looper's thread, and the |= keeps it true.
		 */
		static boolean onMainThread;

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			// The answer is read before the name is recorded. Once the test sees the new entry,
			// that call's result is fixed, and changing answer cannot affect it.
			List<Address> found = answer == null ? null : Collections.singletonList(answer);
			onMainThread |= Looper.myLooper() == Looper.getMainLooper();
			asked.add(locationName);
			return found;
		}
	}

	@Before
	public void setUp() {
		Screens.freshInstall();
	}

	private static void choose(Office office, int spinner, int position) {
		((Spinner) office.findViewById(spinner)).setSelection(position);
		// Idling delivers the posted selection event before the next spinner is touched.
		Screens.idle();
	}

	/** Picks the spinners' rows (a negative county leaves the county spinner as it is) and queries. */
	private static OfficeResult officesOf(int province, int city, int county) {
		Office office = start(Office.class, null);
		choose(office, R.id.spProvince, province);
		choose(office, R.id.spCity, city);
		if (county >= 0) {
			choose(office, R.id.spTown, county);
		}
		click(office, R.id.btnQuery);
		return follow(office, OfficeResult.class);
	}

	@Test
	public void aCountyListsItsOfficesWithTheCountLine() {
		// The first province, city and county: two offices, in the order the database gives.
		OfficeResult result = officesOf(0, 0, 0);

		assertEquals("河北省石家庄市长安区共有售票点2处", text(result.getWindow().getDecorView(), R.id.tvResultInfo));
		assertEquals(Arrays.asList("长安区建设北大街代售点", "长安区和平东路代售点"), column(result, R.id.lvResult, R.id.tvName));
		assertEquals(Arrays.asList("窗口数：2", "窗口数：1"), column(result, R.id.lvResult, R.id.tvWindownum));
		assertEquals("时间：08:00-18:00", column(result, R.id.lvResult, R.id.tvTime).get(0));
	}

	@Test
	public void aCityListsTheOfficesOfTheCityAndOfItsCounties() {
		// County -1 leaves the county spinner alone, so the count covers the city.
		OfficeResult result = officesOf(0, 1, -1);
		assertEquals("河北省保定市共有售票点2处", text(result.getWindow().getDecorView(), R.id.tvResultInfo));

		// a city asked for at depth 2, as Office sends one without a county, takes in its counties' offices
		result = start(OfficeResult.class, new Intent().putExtra("areaid", 2).putExtra("areaname", "河北省石家庄市")
				.putExtra("depth", 2));
		// The city's own office comes first, followed by its counties' offices.
		assertEquals(Arrays.asList("石家庄站售票处", "长安区建设北大街代售点", "长安区和平东路代售点", "桥西区自强路代售点"),
				column(result, R.id.lvResult, R.id.tvName));
	}

	@Test
	public void phoneDialsWithoutDashesAndAddressOpensTheGeocodedPlace() throws Exception {
		// Selects a county whose first office has a dashed phone number.
		OfficeResult result = officesOf(1, 0, 1);
		View row = row((ListView) result.findViewById(R.id.lvResult), 0);
		assertEquals("025-83341234", text(row, R.id.btnPhone));

		row.findViewById(R.id.btnPhone).performClick();
		Intent dial = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dashes are stripped from the number before dialing.
		assertEquals("tel:02583341234", dial.getDataString());

		// the lookup runs off the UI thread; a place that isn't found (null) opens nothing
		AnsweringGeocoder.asked = Collections.synchronizedList(new ArrayList<String>());
		AnsweringGeocoder.answer = null;
		row.findViewById(R.id.btnAddress).performClick();
		// With a null answer, the test waits for exactly one lookup, and no activity follows.
		await(() -> AnsweringGeocoder.asked.size() == 1);
		AnsweringGeocoder.answer = new Address(Locale.CHINA);
		AnsweringGeocoder.answer.setLatitude(32.06);
		AnsweringGeocoder.answer.setLongitude(118.78);
		row.findViewById(R.id.btnAddress).performClick();
		// With an answer set, the second click opens the map once the worker thread is done.
		await(() -> shadowOf(result).peekNextStartedActivity() != null);
		assertEquals(Collections.nCopies(2, "江苏省南京市鼓楼区中山北路200号"), AnsweringGeocoder.asked);
		// Neither lookup ran on the main thread.
		assertFalse(AnsweringGeocoder.onMainThread);
		Intent map = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:32.06,118.78", map.getDataString());
	}

	@Test
	public void aProvinceWithNoCityOrCountyToastsAndStartsNothing() {
		Office office = start(Office.class, null);
		// Province row 2 has no city or county rows, so the query is refused with a toast.
		choose(office, R.id.spProvince, 2);
		click(office, R.id.btnQuery);
		assertEquals("城市和县区不能全为空！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(office).getNextStartedActivity());
	}
}
