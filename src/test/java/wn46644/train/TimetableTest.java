package wn46644.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wn46644.train.Screens.click;
import static wn46644.train.Screens.clickRow;
import static wn46644.train.Screens.column;
import static wn46644.train.Screens.follow;
import static wn46644.train.Screens.row;
import static wn46644.train.Screens.start;
import static wn46644.train.Screens.text;
import static wn46644.train.Screens.type;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wn46644.db.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

	@Before
	public void setUp() {
		Screens.freshInstall();
	}

	private static Detail detailOf(String trainno) {
		return start(Detail.class, new Intent().putExtra("trainno", trainno));
	}

	@Test
	public void stationToStationListsTrainsAndItsTabsFilterAndReverse() {
		Main main = start(Main.class, null);
		type(main, R.id.actvStart, "北京");
		type(main, R.id.actvEnd, "上海");
		click(main, R.id.btnQueryTwoStation);
		Result result = follow(main, Result.class);

		assertEquals(Arrays.asList("G1", "D31", "T109"), column(result, R.id.lvResult, R.id.tvTrainNo));
		assertEquals("北京-上海，共 3条结果", text(result.getWindow().getDecorView(), R.id.tvResultInfo));
		View g1 = row((ListView) result.findViewById(R.id.lvResult), 0);
		assertEquals("4小时28分", text(g1, R.id.tvCosttime));
		assertEquals("￥553", text(g1, R.id.tvPrice));
		assertEquals("一等座", text(g1, R.id.tvSeattype));
		assertEquals(View.VISIBLE, g1.findViewById(R.id.ivStartflag).getVisibility());
		assertEquals(View.VISIBLE, g1.findViewById(R.id.ivEndflag).getVisibility());

		// a recycled row takes the flags of the train it shows now, both ways
		Result passing = start(Result.class, new Intent().putExtra("type", "station2station")
				.putExtra("start", "天津").putExtra("end", "济南"));
		ListView passingList = (ListView) passing.findViewById(R.id.lvResult);
		View reused = passingList.getAdapter().getView(0, g1, passingList);
		assertEquals(View.GONE, reused.findViewById(R.id.ivStartflag).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.ivPassingflag).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.ivEndflag).getVisibility());
		ListView list = (ListView) result.findViewById(R.id.lvResult);
		reused = list.getAdapter().getView(0, reused, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.ivStartflag).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.ivPassingflag).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.ivEndflag).getVisibility());

		click(result, R.id.btnHigh);
		assertEquals(Arrays.asList("G1", "D31"), column(result, R.id.lvResult, R.id.tvTrainNo));
		click(result, R.id.btnReturn);
		assertEquals(Arrays.asList("G2", "D32", "T110"), column(result, R.id.lvResult, R.id.tvTrainNo));
		click(result, R.id.btnAll);
		assertEquals(Arrays.asList("G1", "D31", "T109"), column(result, R.id.lvResult, R.id.tvTrainNo));

		clickRow(result, R.id.lvResult, 2);
		Detail detail = follow(result, Detail.class);
		assertEquals("T109(北京-上海)", text(detail.getWindow().getDecorView(), R.id.tvTitle));
	}

	@Test
	public void stationModeListsEveryTrainCallingThereWithItsWholeRun() {
		Main main = start(Main.class, null);
		click(main, R.id.btnStation);
		type(main, R.id.actvStation, "郑州");
		click(main, R.id.btnQueryStation);
		Result result = follow(main, Result.class);

		List<String> trains = column(result, R.id.lvResult, R.id.tvTrainNo);
		Collections.sort(trains);
		assertEquals(Arrays.asList("G79", "G80", "K21", "K22"), trains);
		assertEquals(View.GONE, result.findViewById(R.id.llSubline).getVisibility());
		int k21 = column(result, R.id.lvResult, R.id.tvTrainNo).indexOf("K21");
		View row = row((ListView) result.findViewById(R.id.lvResult), k21);
		assertEquals("北京", text(row, R.id.tvStation));
		assertEquals("广州", text(row, R.id.tvEndstation));
		assertEquals("硬座", text(row, R.id.tvSeattype));
		assertEquals("经过 郑州，共 4条结果", text(result.getWindow().getDecorView(), R.id.tvResultInfo));
	}

	@Test
	public void trainNumberOpensItsStopsInOrderWithDistancesAndFares() {
		Main main = start(Main.class, null);
		click(main, R.id.btnNo);
		type(main, R.id.actvTrainNo, "g1");
		click(main, R.id.btnQueryNo);
		Detail detail = follow(main, Detail.class);

		assertEquals("G1(北京-上海)", text(detail.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals(Arrays.asList("北京", "济南", "南京", "上海"), column(detail, R.id.lvDetail, R.id.tvStation));
		assertEquals(Arrays.asList("0", "406", "1023", "1318"), column(detail, R.id.lvDetail, R.id.tvDistance));
		assertEquals(Arrays.asList("-", "￥170", "￥429", "￥553"), column(detail, R.id.lvDetail, R.id.tvPrice));
		assertEquals("2分", column(detail, R.id.lvDetail, R.id.tvStoptime).get(1));

		clickRow(detail, R.id.lvDetail, 3);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("一等座/软座 ￥922\n二等座/硬座 ￥553\n"));

		// a part of a number opens the first train containing it, under that train's number
		Detail partial = detailOf("109");
		assertEquals(Arrays.asList("北京", "天津", "济南", "徐州", "南京", "上海"),
				column(partial, R.id.lvDetail, R.id.tvStation));
		assertEquals("T109(北京-上海)", text(partial.getWindow().getDecorView(), R.id.tvTitle));
	}

	@Test
	public void anUpdatedAppReplacesTheCopyOfTheOlderDatabase() {
		detailOf("G1");
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(DBHelper.DB_SD_FILE, null, SQLiteDatabase.OPEN_READWRITE);
		copy.execSQL("delete from train where trainno = ?", new Object[] {"G1"});
		copy.close();
		SQLiteDatabase ownVersion = RuntimeEnvironment.getApplication().openOrCreateDatabase("train.db", 0, null);
		ownVersion.setVersion(1);
		ownVersion.close();

		assertEquals("G1(北京-上海)", text(detailOf("G1").getWindow().getDecorView(), R.id.tvTitle));
	}

	@Test
	public void detailSharesItsStopsAndOpensTheReturnTrip() {
		Detail detail = detailOf("T109");
		click(detail, R.id.btnShare);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
				"T109(北京-上海)经过的车站有，北京19:33，天津20:55，济南00:38，徐州04:06，南京07:26，上海10:46，"));

		click(detail, R.id.btnReturnticket);
		Result result = follow(detail, Result.class);
		assertEquals(Arrays.asList("G2", "D32", "T110"), column(result, R.id.lvResult, R.id.tvTrainNo));
	}

	@Test
	public void suggestionsShowStationsAndTrainsAndPickingFillsTheBareValue() {
		Main main = start(Main.class, null);
		AutoCompleteTextView trainno = (AutoCompleteTextView) main.findViewById(R.id.actvTrainNo);
		click(main, R.id.btnNo);
		trainno.setText("G7");
		assertEquals("G79(北京-广州)", text(trainno.getAdapter().getView(0, null, null), android.R.id.text1));
		trainno.showDropDown();
		trainno.onCommitCompletion(new CompletionInfo(0, 0, null));
		assertEquals("G79", trainno.getText().toString());

		click(main, R.id.btnTwoStation);
		AutoCompleteTextView start = (AutoCompleteTextView) main.findViewById(R.id.actvStart);
		start.setText("bj");
		assertEquals("北京 (bj 北京)", text(start.getAdapter().getView(0, null, null), android.R.id.text1));

		type(main, R.id.actvEnd, "上海");
		click(main, R.id.ibSwitch);
		assertEquals("上海", start.getText().toString());
		assertEquals("bj", text(main.getWindow().getDecorView(), R.id.actvEnd));
	}

	@Test
	public void reopenedMainRestoresTheLastQueryAndQueriedStationsRise() {
		Main main = start(Main.class, null);
		AutoCompleteTextView station = (AutoCompleteTextView) main.findViewById(R.id.actvStation);
		station.setText("s");
		assertEquals("上海", ((StationCursorAdapter) station.getAdapter()).convertToString(
				(android.database.Cursor) station.getAdapter().getItem(0)));
		type(main, R.id.actvStart, "天津");
		type(main, R.id.actvEnd, "济南");
		click(main, R.id.btnQueryTwoStation);
		type(main, R.id.actvStation, "石家庄");
		click(main, R.id.btnQueryStation);

		Main again = start(Main.class, null);
		View screen = again.getWindow().getDecorView();
		assertEquals("天津", text(screen, R.id.actvStart));
		assertEquals("济南", text(screen, R.id.actvEnd));
		assertEquals("石家庄", text(screen, R.id.actvStation));
		station = (AutoCompleteTextView) again.findViewById(R.id.actvStation);
		station.setText("s");
		assertEquals("石家庄", ((StationCursorAdapter) station.getAdapter()).convertToString(
				(android.database.Cursor) station.getAdapter().getItem(0)));
	}

	@Test
	public void emptyFieldsToastAndStartNothing() {
		Main main = start(Main.class, null);
		type(main, R.id.actvStart, "北京");
		click(main, R.id.btnQueryTwoStation);
		assertEquals("请填写出发站和到达站", ShadowToast.getTextOfLatestToast());
		click(main, R.id.btnQueryNo);
		assertEquals("请填写火车车次", ShadowToast.getTextOfLatestToast());
		click(main, R.id.btnQueryStation);
		assertEquals("请填写车站名称", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
