/*
 * Tests the ticket query screen against a local TrainServer: station-to-station and train-number
 * queries, the verification-code image, the validation toasts, the date picker and the hand-off
 * from Detail. The server issues a code per session. codeShownBy reads Ticket's private cookie by
 * reflection and asks the server which code that session's image showed, so tests can type the
 * right code.
 */
package wn46644.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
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

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.TrainServer;
import wn46644.util.DateTool;

@RunWith(RobolectricTestRunner.class)
public class TicketTest {
	private TrainServer server;

	@Before
	public void setUp() throws Exception {
		Screens.freshInstall();
		server = Screens.startStub(1, "1.0");
	}

	@After
	public void tearDown() {
		Screens.stopStub(server);
	}

	private String codeShownBy(Ticket ticket) {
		// getField throws if Ticket's field is no longer named cookie.
		return server.codeFor((String) ReflectionHelpers.getField(ticket, "cookie"));
	}

	@Test
	public void twoStationQueryListsTheServersTrainsWithSeatCounts() {
		Ticket ticket = start(Ticket.class, null);
		// The inline AsyncTask executor from freshInstall and the idle in start mean the image has
		// been fetched and set by now.
		assertTrue(((ImageButton) ticket.findViewById(R.id.ivVercodeTwo)).getDrawable() instanceof BitmapDrawable);
		type(ticket, R.id.actvStart, "北京");
		type(ticket, R.id.actvEnd, "上海");
		type(ticket, R.id.etVercodeTwo, codeShownBy(ticket));
		click(ticket, R.id.btnQueryTwoStation);
		TicketResult result = follow(ticket, TicketResult.class);

		// The date was never set, so the header shows the field's default, today.
		String today = DateTool.getStringDateShort();
		assertEquals("北京-上海 " + today + "，共 3条结果", text(result.getWindow().getDecorView(), R.id.tvResultInfo));
		// Rows keep the order in which the server lists them.
		assertEquals(Arrays.asList("G1", "D31", "T109"), column(result, R.id.lvResult, R.id.tvTrainNo));
		assertEquals(Arrays.asList("28", "0", "--"), column(result, R.id.lvResult, R.id.tvFirstseat));
		assertEquals(Arrays.asList("305", "86", "150"), column(result, R.id.lvResult, R.id.tvSecondseat));

		// A short click on row 2, T109, toasts every seat class with its count, one per line.
		clickRow(result, R.id.lvResult, 2);
		assertEquals("一等座  数量：--\n二等座  数量：--\n高级软卧  数量：2\n软卧  数量：14\n硬卧  数量：96\n"
				+ "软座  数量：--\n硬座  数量：150\n无座  数量：200\n", ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) result.findViewById(R.id.lvResult);
		// A long click on row 0, G1, opens Detail titled with the train and its two stations.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		Detail detail = follow(result, Detail.class);
		assertEquals("G1(北京-上海)", text(detail.getWindow().getDecorView(), R.id.tvTitle));

		// the stations are kept for the next visit
		Ticket again = start(Ticket.class, null);
		assertEquals("北京", text(again.getWindow().getDecorView(), R.id.actvStart));
	}

	@Test
	public void trainNumberQueryListsThatTrainWithTheSoftSeatFallback() {
		Ticket ticket = start(Ticket.class, null);
		click(ticket, R.id.btnNo);
		// btnNo switches to train-number mode before its fields are filled.
		type(ticket, R.id.actvTrainNo, "K21");
		type(ticket, R.id.etVercodeNo, codeShownBy(ticket));
		click(ticket, R.id.btnQueryNo);
		TicketResult result = follow(ticket, TicketResult.class);

		assertEquals("K21 " + DateTool.getStringDateShort() + "，共 1条结果", text(result.getWindow().getDecorView(), R.id.tvResultInfo));
		View k21 = row((ListView) result.findViewById(R.id.lvResult), 0);
		// Only the typed train is listed, with its terminal, seat counts and type.
		assertEquals("广州", text(k21, R.id.tvEndstation));
		assertEquals("24", text(k21, R.id.tvFirstseat));
		assertEquals("210", text(k21, R.id.tvSecondseat));
		assertEquals("快速", text(k21, R.id.tvType));
	}

	@Test
	public void aWrongCodeShowsTheServersMessageAndClosesTheScreen() {
		Ticket ticket = start(Ticket.class, null);
		Object cookie = ReflectionHelpers.getField(ticket, "cookie");
		// Clicking the image fetches a new image and cookie, so codeShownBy must be called after
		// the click.
		click(ticket, R.id.ivVercodeTwo);
		assertNotEquals(cookie, ReflectionHelpers.getField(ticket, "cookie"));
		type(ticket, R.id.actvStart, "北京");
		type(ticket, R.id.actvEnd, "上海");
		// The prefix x makes the typed code certain to be wrong.
		type(ticket, R.id.etVercodeTwo, "x" + codeShownBy(ticket));
		click(ticket, R.id.btnQueryTwoStation);
		TicketResult result = follow(ticket, TicketResult.class);

		// The rejection is toasted, and the result screen finishes itself.
		assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());
	}

	@Test
	public void anUnreachableServerToastsAFailure() {
		Ticket ticket = start(Ticket.class, null);
		type(ticket, R.id.actvStart, "北京");
		type(ticket, R.id.actvEnd, "上海");
		type(ticket, R.id.etVercodeTwo, codeShownBy(ticket));
		// The code is read first, because codeShownBy asks the server, which then stops.
		server.stop();
		click(ticket, R.id.btnQueryTwoStation);
		follow(ticket, TicketResult.class);
		// The failure toast is checked once the result screen has started and idled.
		assertEquals("获取信息失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDatePickerSetsTheDateField() {
		Ticket ticket = start(Ticket.class, null);
		click(ticket, R.id.etTwoStationDate);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 0 shows as 01 in the field.
		dialog.updateDate(2027, 0, 15);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals("2027-01-15", text(ticket.getWindow().getDecorView(), R.id.etTwoStationDate));
	}

	@Test
	public void detailsTicketButtonOpensTrainNumberModeWithThatTrain() {
		// Detail gets only trainno; the Ticket it opens must be in train-number mode with that
		// train filled in.
		Detail detail = start(Detail.class, new Intent().putExtra("trainno", "T109"));
		click(detail, R.id.btnTicket);
		Ticket ticket = follow(detail, Ticket.class);
		View screen = ticket.getWindow().getDecorView();
		assertEquals(View.VISIBLE, ticket.findViewById(R.id.llTrainNo).getVisibility());
		assertEquals(View.GONE, ticket.findViewById(R.id.llTwoStation).getVisibility());
		assertEquals("T109", text(screen, R.id.actvTrainNo));
		assertEquals("北京", text(screen, R.id.actvStart));
		assertEquals("上海", text(screen, R.id.actvEnd));
	}

	@Test
	public void missingStationDateOrCodeToastsAndSendsNothing() {
		Ticket ticket = start(Ticket.class, null);
		type(ticket, R.id.actvStart, "北京");
		// Checks run in order: both stations, then date, then code; the train-number button checks
		// its own field.
		click(ticket, R.id.btnQueryTwoStation);
		assertEquals("请填写出发站和到达站", ShadowToast.getTextOfLatestToast());
		type(ticket, R.id.actvEnd, "上海");
		// The date field starts filled, so it is cleared to reach the date check.
		type(ticket, R.id.etTwoStationDate, "");
		click(ticket, R.id.btnQueryTwoStation);
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		type(ticket, R.id.etTwoStationDate, "2027-01-15");
		click(ticket, R.id.btnQueryTwoStation);
		assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
		click(ticket, R.id.btnQueryNo);
		assertEquals("请填写火车车次", ShadowToast.getTextOfLatestToast());
		// None of the refused submissions started a screen.
		assertNull(shadowOf(ticket).getNextStartedActivity());
		assertNotNull(codeShownBy(ticket));
	}
}
