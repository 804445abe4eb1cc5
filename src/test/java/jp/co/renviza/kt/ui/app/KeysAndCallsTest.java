/*
 * Tests of the main screen's keys and of calls placed from the call history it opens, each checked
 * against the frames the PBX stub receives, in order, through MainScreenDriver.assertKeys.
 * MainScreenDriver.ecs puts the screen into a call status first, because the same key sends
 * different frames in different states. openHistory, historyRow and close open CallHistoryActivity
 * on its outgoing tab, build one row's view, and tear the screen down after it finishes itself
 * following a call.
 */
package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.database.CallHistoryDao;
import jp.co.renviza.kt.ui.widget.CallHistoryViewAdapter;

/** Keys of the main screen and calls by number from the call history it opens. */
@RunWith(RobolectricTestRunner.class)
public class KeysAndCallsTest {

	/**
	 * Frame expected for the off-hook button, and after every history call in the third test.
	 */
	private static final int[] OFF_HOOK = { 3, 0x20, 0xFF, 0 };

	@Rule
	public final TestTerminal terminal = new TestTerminal();

	@Test
	public void theScreenKeysSendTheirKeyFrames() throws Exception {
		AndroidKtActivityImpl screen = MainScreenDriver.start(terminal);
		int from = terminal.pbx.getReceivedCount();
		// On hook the digits wait in the dial edit; off-hook takes the line and dials them.
		tap(screen, R.id.ten_key_1_button, R.id.ten_key_0_button);
		// On hook, the digits stay in the dial edit and nothing has been sent yet.
		assertEquals("10", screen.dialEdit.getText().toString());
		tap(screen, R.id.off_hook_button);
		MainScreenDriver.assertKeys(terminal, from, OFF_HOOK, new int[] { 3, 0x21, 0x01, 0 }, new int[] { 3, 0x21, 0x0A, 0 });

		MainScreenDriver.ecs(terminal, screen, 4, KtStatus.WAIT_FOR_EXTERNAL_DIAL_INPUT);
		from = terminal.pbx.getReceivedCount();
		// Six taps, the long click and the two taps after CONNECTED give nine frames in action
		// order; the hold button sends the fourth frame while waiting for external dial input and
		// the eighth once connected.
		tap(screen, R.id.ten_key_asterisk_button, R.id.ten_key_sharp_button, R.id.line_key_001, R.id.hold_button,
				R.id.enter_button, R.id.off_hook_button);
		terminal.service.getRegulatedAndroidKt().longClick(BasicKeyType.FUNCTION_KEY);
		MainScreenDriver.ecs(terminal, screen, 11, KtStatus.CONNECTED);
		tap(screen, R.id.hold_button, R.id.on_hook_button);
		MainScreenDriver.assertKeys(terminal, from, new int[] { 3, 0x21, 0x0B, 0 }, new int[] { 3, 0x21, 0x0C, 0 },
				new int[] { 3, 0x22, 0x01, 0 }, new int[] { 3, 0x22, 0x00, 0 }, new int[] { 3, 0x23, 0x03, 0 },
				OFF_HOOK, new int[] { 3, 0x23, 0x04, 0xFF }, new int[] { 3, 0x23, 0x05, 0 },
				new int[] { 3, 0x20, 0x00, 0 });
	}

	@Test
	public void aRegulatedNumberWaitingForAnInternalDialIsRefused() throws Exception {
		AndroidKtActivityImpl screen = MainScreenDriver.start(terminal);
		MainScreenDriver.ecs(terminal, screen, 3, KtStatus.WAIT_FOR_INTERNAL_DIAL_INPUT);
		int from = terminal.pbx.getReceivedCount();
		// The regulated dialog appears on the third digit; only the two 1s reach the PBX, and the
		// later 2 is sent normally.
		tap(screen, R.id.ten_key_1_button, R.id.ten_key_1_button, R.id.ten_key_0_button);
		assertEquals(screen.getString(R.string.regulated_dialg_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tap(screen, R.id.ten_key_2_button);
		MainScreenDriver.assertKeys(terminal, from, new int[] { 3, 0x21, 0x01, 0 }, new int[] { 3, 0x21, 0x01, 0 },
				new int[] { 3, 0x21, 0x02, 0 });
	}

	@Test
	public void callsFromTheHistorySendTheirNumberWithTheirKindAndPrefix() throws Exception {
		AndroidKtActivityImpl screen = MainScreenDriver.start(terminal);
		long now = System.currentTimeMillis();
		// Kinds 0, 1 and 2 are sent with times 3, 2 and 1 seconds before now, so the newest, kind
		// 2, is listed first.
		terminal.pbx.sendCallHistory(new Date(now - 3000), 0, "201", "Internal");
		terminal.pbx.sendCallHistory(new Date(now - 2000), 1, "0312", "External");
		terminal.pbx.sendCallHistory(new Date(now - 1000), 2, "8#21", "OtherPbx");
		final CallHistoryDao histories = terminal.service.getDatabase().getDaoFactory().getCallHistoryDao();
		// The histories arrive asynchronously, so the test waits until the DAO counts all three.
		TestTerminal.await("3 outgoing histories", () -> histories.countOutgoingHistory() == 3);

		int from = terminal.pbx.getReceivedCount();
		// The newest entry comes first; each call closes the history screen.
		for (int entry = 0; entry < 3; entry++) {
			ActivityController<CallHistoryActivity> history = openHistory(screen);
			ViewGroup row = historyRow(history.get(), entry);
			for (int i = 0; i < row.getChildCount(); i++) {
				// Every ImageButton in the row is clicked; one call per entry is expected.
				if (row.getChildAt(i) instanceof ImageButton) {
					row.getChildAt(i).performClick();
				}
			}
			close(history);
		}
		// Entry function "prefix", then the second prefix of prefix_dials_callhistory.
		ActivityController<CallHistoryActivity> history = openHistory(screen);
		historyRow(history.get(), 1).findViewById(R.id.history_infomation_field).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		close(history);
		// The last frame is the prefixed call of entry 1, so it is longer than entry 1's plain
		// frame.
		MainScreenDriver.assertKeys(terminal, from, new int[] { 7, 0x36, 2, 0, 0x08, 0x0C, 0x02, 0x01 }, OFF_HOOK,
				new int[] { 7, 0x36, 1, 0, 0x0A, 0x03, 0x01, 0x02 }, OFF_HOOK,
				new int[] { 6, 0x36, 0, 0, 0x02, 0x0A, 0x01 }, OFF_HOOK,
				new int[] { 10, 0x36, 1, 0, 0x01, 0x08, 0x06, 0x0A, 0x03, 0x01, 0x02 }, OFF_HOOK);
	}

	/** Opens the call history from the screen's button, on its outgoing tab. */
	private ActivityController<CallHistoryActivity> openHistory(AndroidKtActivityImpl screen) {
		screen.findViewById(R.id.call_history_button).performClick();
		ActivityController<CallHistoryActivity> history = Robolectric
				.buildActivity(CallHistoryActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
		TestTerminal.idle();
		history.get().getActionBar().getTabAt(1).select();
		TestTerminal.idle();
		return history;
	}

	private static ViewGroup historyRow(CallHistoryActivity history, int position) {
		ExpandableListView list = (ExpandableListView) history.findViewById(R.id.expandable_list_view);
		CallHistoryViewAdapter adapter = (CallHistoryViewAdapter) list.getExpandableListAdapter();
		// No view is passed for reuse, and the row is built by the adapter without being attached
		// to the list.
		return (ViewGroup) adapter.getGroupView(position, false, null, list);
	}

	/** The screen finished itself after the call; the system then pauses and destroys it. */
	private static void close(ActivityController<CallHistoryActivity> history) {
		assertTrue(history.get().isFinishing());
		history.pause().stop().destroy();
	}

	private static void tap(Activity screen, int... ids) {
		for (int id : ids) {
			screen.findViewById(id).performClick();
		}
		// Idles once after all clicks, so frames posted by each click are sent before the caller
		// checks them.
		TestTerminal.idle();
	}
}
