/*
 * Robolectric tests that call histories sent by the PBX stub are stored by the kt and then listed,
 * dialled, exported to contacts and deleted in CallHistoryActivity. setUp starts the terminal.
 * Each test pushes histories through terminal.pbx and waits, through awaitCounts or a state
 * recorder, until the asynchronous storage catches up, and only then opens screens. Screens are
 * launched through PausableScreens, which tearDown pauses. Rows are reached by forcing a measure
 * and layout on the expandable list, since an unlaid-out list has no child views.
 */
package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.database.CallHistoryDao;
import jp.co.renviza.kt.stub.PbxStub;

/** Call histories the PBX sends, listed, dialled, added to contacts and deleted on screen. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryJobsTest {

	@Rule
	public final TestTerminal terminal = new TestTerminal();
	private CallHistoryDao dao;
	/**
	 * Activities launched through this object are the ones paused in tearDown.
	 */
	private final PausableScreens screens = new PausableScreens();

	@Before
	public void setUp() throws Exception {
		terminal.start();
		dao = terminal.service.getDatabase().getDaoFactory().getCallHistoryDao();
	}

	@After
	public void tearDown() {
		screens.pause();
	}

	@Test
	public void historiesFromThePbxAreListedInTheirTabsAndAnEntryDials() throws Exception {
		// One incoming and one outgoing history. awaitCounts(1, 1) confirms that each landed in
		// its own table before any screen opens.
		terminal.pbx.sendIncomingHistory(minute(0), 7, 1, 1, "0312345678", "YAMADA");
		terminal.pbx.sendCallHistory(minute(5), 0, "201", "UKETSUKE");
		awaitCounts(1, 1);

		AndroidKtActivityImpl main = screens.launch(AndroidKtActivityImpl.class, new Intent(Intent.ACTION_MAIN));
		main.findViewById(R.id.call_history_button).performClick();
		// The history button only starts an intent. Launching that same intent gives the screen
		// whatever the main screen put in it.
		CallHistoryActivity screen = screens.launch(CallHistoryActivity.class, shadowOf(main).getNextStartedActivity());
		// startsWith is used because the name view can hold more text after the caller name.
		assertTrue(text(row(screen, 0), R.id.history_name_text_view).startsWith("YAMADA"));
		assertEquals("0312345678", text(row(screen, 0), R.id.history_extention_number_text_view));

		// Tab 1 holds the outgoing list with extension 201. Idling lets the tab switch rebuild the
		// rows.
		screen.getActionBar().getTabAt(1).select();
		TestTerminal.idle();
		assertEquals("201", text(row(screen, 0), R.id.history_extention_number_text_view));
		int from = terminal.pbx.getReceivedCount();
		// A call from a history row must send both an origination instruction and a hook-state
		// notice, and must finish the history screen.
		callButton(row(screen, 0)).performClick();
		assertNotNull(terminal.pbx.awaitAlpha(from, PbxStub.ALPHA_ORG_INSTRUCTION, TestTerminal.TIMEOUT));
		assertNotNull(terminal.pbx.awaitAlpha(from, PbxStub.ALPHA_HOOK_STATE_NOTICE, TestTerminal.TIMEOUT));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theOldestIsDroppedPastTheMaximumAndARepeatedCallIdIsMerged() throws Exception {
		// The loop sends max + 1 outgoing histories, one more than is kept, with dials 100 to 100
		// + max. The newest (100 + max) must sit at index 0 and 101 at the last index max - 1, so
		// dial 100, the oldest, is dropped.
		int max = PbxStub.constantInt("HISTORY_MAX_SIZE");
		final TestTerminal.Recorder recorder = new TestTerminal.Recorder();
		terminal.service.getKt().addStateListener(recorder);
		for (int i = 0; i <= max; i++) {
			terminal.pbx.sendCallHistory(minute(i), 0, String.valueOf(100 + i), "N" + i);
		}
		// Both incoming histories share the same second argument, treated here as the repeated
		// call id. Only the later one, dial 301 with response type 1, must remain.
		terminal.pbx.sendIncomingHistory(minute(0), 9, 0, 0, "300", "FIRST");
		terminal.pbx.sendIncomingHistory(minute(1), 9, 0, 1, "301", "AGAIN");
		TestTerminal.await("all histories", new Callable<Boolean>() {
			public Boolean call() {
				// max + 1 outgoing plus 2 incoming events means max + 3 recorded histories, merged
				// one included, before the tables are read.
				return recorder.histories.size() == max + 3;
			}
		});

		List<? extends CallHistory> outgoing = dao.findOutgoingHistory();
		assertEquals(max, outgoing.size());
		assertEquals(String.valueOf(100 + max), outgoing.get(0).getDial());
		assertEquals("101", outgoing.get(max - 1).getDial());
		List<? extends CallHistory> incoming = dao.findIncomingHistory();
		assertEquals(1, incoming.size());
		assertEquals("301", incoming.get(0).getDial());
		assertEquals(1, incoming.get(0).getResponseType());
	}

	@Test
	public void anEntryIsAddedToContactsAndDeletedOneByOneOrAll() throws Exception {
		terminal.pbx.sendIncomingHistory(minute(0), 1, 1, 1, "0311112222", "ONE");
		terminal.pbx.sendIncomingHistory(minute(1), 2, 1, 1, "0333334444", "TWO");
		terminal.pbx.sendIncomingHistory(minute(2), 3, 1, 1, "0355556666", "THREE");
		awaitCounts(3, 0);
		// Three incoming histories are listed newest first, so row 0 is THREE at first and TWO
		// after the delete.
		CallHistoryActivity screen = screens.launch(CallHistoryActivity.class, new Intent());

		// function dialog of the newest entry: 0 prefix, 1 phone app, 2 contacts, 3 delete
		row(screen, 0).findViewById(R.id.history_infomation_field).performClick();
		// Item 2 must write three insert statements through the content resolver: the second holds
		// the display name and the third the phone number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(screen.getContentResolver())
				.getInsertStatements();
		assertEquals(3, inserts.size());
		assertEquals("THREE", inserts.get(1).getContentValues().getAsString(StructuredName.DISPLAY_NAME).trim());
		assertEquals("0355556666", inserts.get(2).getContentValues().getAsString(Phone.NUMBER));

		row(screen, 0).findViewById(R.id.history_infomation_field).performClick();
		// Item 3 deletes only the chosen entry; the count drops from 3 to 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		TestTerminal.idle();
		assertEquals(2, dao.countIncomingHistory());
		assertEquals("0333334444", text(row(screen, 0), R.id.history_extention_number_text_view));

		row(screen, 0).findViewById(R.id.history_infomation_field).performLongClick();
		// A long click starts HistoryDeleteActivity for a result. Its intent is launched directly,
		// and select-all then delete must empty the incoming table and finish that screen.
		Intent delete = shadowOf(screen).getNextStartedActivityForResult().intent;
		HistoryDeleteActivity deleteScreen = screens.launch(HistoryDeleteActivity.class, delete);
		shadowOf(deleteScreen).clickMenuItem(R.id.menu_all_select);
		shadowOf(deleteScreen).clickMenuItem(R.id.menu_delete);
		assertEquals(0, dao.countIncomingHistory());
		assertTrue(deleteScreen.isFinishing());
	}

	private void awaitCounts(final int incoming, final int outgoing) throws Exception {
		// Polls until both tables hold exactly these counts, so a history still in flight cannot
		// let a test go on early.
		TestTerminal.await("stored histories", new Callable<Boolean>() {
			public Boolean call() {
				return dao.countIncomingHistory() == incoming && dao.countOutgoingHistory() == outgoing;
			}
		});
	}

	private static Date minute(int minute) {
		// Timestamps are a fixed base plus 60000 ms per minute, so minute(5) is five minutes after
		// minute(0) and higher arguments are newer.
		return new Date(new GregorianCalendar(2026, 11, 17, 9, 0).getTimeInMillis() + 60000L * minute);
	}

	private static ViewGroup row(CallHistoryActivity screen, int index) {
		// Measuring at exactly 480x800 and laying out makes the list create its row views.
		// getChildAt(index) is a visible-row index, which matches the adapter position only while
		// the list is at its top.
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandable_list_view);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return (ViewGroup) list.getChildAt(index);
	}

	private static View callButton(ViewGroup row) {
		// The call button is taken as the last child of the row layout.
		return row.getChildAt(row.getChildCount() - 1);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
