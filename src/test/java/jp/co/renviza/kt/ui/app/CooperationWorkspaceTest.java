/*
 * Robolectric tests drive the cooperation workspace, the system-setting menu that opens it, and
 * CooperationSettingActivity against the PBX stub, then check the stub's received frames and the
 * rows stored through the DAOs. Each test gets its service from the CooperationHarness rule (link
 * or create) and opens screens through it. The helpers groups, row and drop find quick-button
 * groups on the workspace pages by their QuickButton tags and replay a drop the way DndLayout
 * would. Frame checks record terminal.pbx.getReceivedCount() before an action, so only frames
 * received after that index are inspected.
 */
package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.QuickButton;
import jp.co.renviza.kt.common.QuickButtonType;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.database.CallHistoryDao;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.stub.PbxStub;
import jp.co.renviza.kt.ui.view.DndLayout;

/** Cooperation workspace, its quick buttons and history, and CooperationSettingActivity. */
@RunWith(RobolectricTestRunner.class)
public class CooperationWorkspaceTest {

	/**
	 * Caller number of the second incoming history, expected as shown text, behind the 184 prefix,
	 * and as the favourite's dial.
	 */
	private static final String NUMBER = "0322223333";

	@Rule
	public final CooperationHarness screens = new CooperationHarness();
	/**
	 * Field initializers run in declaration order, so screens must stay above this line or its
	 * terminal is read before the rule exists.
	 */
	private final TestTerminal terminal = screens.terminal;

	@Test
	public void historyLandsInTheCooperationTablesOnceEnabledAndItsButtonsDial() throws Exception {
		// Only the second history follows sendAttendedState(0), and only one history is expected
		// in the stored count below.
		AndroidKtService service = screens.link(true);
		KtCooperationActivity workspace = screens.workspace();
		terminal.pbx.sendIncomingHistory(new Date(), 1, 1, 1, "0311112222", "");
		terminal.pbx.sendAttendedState(0);
		terminal.pbx.sendIncomingHistory(new Date(), 2, 1, 1, NUMBER, "");
		// Both history buttons must show NUMBER in their first row, so the button shows the later
		// call, not 0311112222.
		for (QuickButtonType type : new QuickButtonType[] { QuickButtonType.INCOMING_HISTORY_BY_FREQUENCY,
				QuickButtonType.INCOMING_HISTORY_BY_DATE }) {
			TestTerminal.await(type + " showing the call", () -> NUMBER.equals(row(workspace, type).getText().toString()));
		}
		// Of the two incoming histories sent, exactly one is counted for mode false and none for
		// mode true.
		CallHistoryDao histories = service.getDatabase().getDaoFactory().getCallHistoryDao();
		assertEquals(1, histories.countIncomingHistoryPerMode(false));
		assertEquals(0, histories.countIncomingHistoryPerMode(true));

		// prefixes are selectable: 184 goes in front
		int from = terminal.pbx.getReceivedCount();
		// Tapping the date-history row opens a prefix choice; item 0 is picked and the dial is
		// then confirmed with OK.
		row(workspace, QuickButtonType.INCOMING_HISTORY_BY_DATE).performClick();
		AlertDialog prefix = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(prefix).clickOnItem(0);
		ScreenActions.ok(prefix);
		// The outgoing instruction carries the prefix joined in front of the number, "184" +
		// "0322223333".
		assertArrayEquals(CooperationHarness.outgoing(1, "184" + NUMBER),
				screens.awaitAlpha(from, PbxStub.ALPHA_ORG_INSTRUCTION).getAlphaParameters());

		// dropped on the favourite area the entry becomes a favourite, which dials its JSON
		drop(workspace, R.id.kt_cooparation_favorite, groups(workspace, QuickButtonType.INCOMING_HISTORY_BY_DATE).get(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Taken after the drop so that only the favourite's dial is compared below.
		from = terminal.pbx.getReceivedCount();
		row(workspace, QuickButtonType.FAVORITE).performClick();
		ScreenActions.ok(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(CooperationHarness.outgoing(1, NUMBER),
				screens.awaitAlpha(from, PbxStub.ALPHA_ORG_INSTRUCTION).getAlphaParameters());
	}

	@Test
	public void aRecordedSystemSettingButtonDialsItsKeysForItsOwnExtensionOnly() throws Exception {
		AndroidKtService service = screens.link(false);
		LpSystem2RegActivity menu = screens.open(LpSystem2RegActivity.class, new Intent());
		((ListView) menu.findViewById(R.id.system_menu_listview)).performItemClick(null, 1, 1);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText("12");
		ScreenActions.ok(edit);
		ScreenActions.ok(ShadowAlertDialog.getLatestAlertDialog());
		// A second SYSTEM_SETTING button is stored directly, for extension 999 with an empty dial
		// list, so the workspace shows two such groups.
		QuickButton other = new QuickButton();
		other.setType(QuickButtonType.SYSTEM_SETTING);
		other.setDials("{\"dial\":[]}");
		other.setExtensionNo("999");
		other.setColumnSpan(1);
		other.setRowSpan(1);
		other.setFace(2);
		other.setColumn(0);
		other.setRow(0);
		service.getDatabase().getDaoFactory().getQuickButtonDao().create(other);
		// The workspace is opened with the intent the system menu started, not a fresh one.
		KtCooperationActivity workspace = screens.open(KtCooperationActivity.class,
				shadowOf(menu).getNextStartedActivity());

		// Bytes 1 and 2 of every frame received after from are collected; assertArrayEquals
		// compares the byte[] elements by content, so the seven frames must arrive exactly in this
		// order with nothing between them.
		int from = terminal.pbx.getReceivedCount();
		row(workspace, QuickButtonType.SYSTEM_SETTING).performClick();
		ScreenActions.ok(ShadowAlertDialog.getLatestAlertDialog());
		// extension key, special dial 3106 (*06 in the system data), 1, 2, enter
		byte[][] keys = { { 0x22, 0 }, { 0x21, 0x0B }, { 0x21, 0x0A }, { 0x21, 6 }, { 0x21, 1 }, { 0x21, 2 },
				{ 0x23, 3 } };
		// Waiting for this alpha first ensures the key frames have arrived before the list is
		// copied.
		screens.awaitAlpha(from, PbxStub.ALPHA_FUNCTION_KEY_NOTICE);
		List<byte[]> sent = new ArrayList<byte[]>();
		for (PbxStub.Command command : terminal.pbx.getReceived().subList(from, terminal.pbx.getReceivedCount())) {
			sent.add(Arrays.copyOfRange(command.getBody(), 1, 3));
		}
		assertArrayEquals(keys, sent.toArray());

		// The second SYSTEM_SETTING group in page order is expected to dial nothing and show the
		// not_running_quick_button dialog instead.
		row(groups(workspace, QuickButtonType.SYSTEM_SETTING).get(1)).performClick();
		assertNotNull(CooperationHarness.shownDialog(workspace.getString(R.string.not_running_quick_button)));
	}

	@Test
	public void buttonsAreDeletedByDragAndAddedByLongPressAndTheBottomButtonsOpenTheirScreens() throws Exception {
		AndroidKtService service = screens.link(false);
		KtCooperationActivity workspace = screens.workspace();
		// Dropping on the delete area removes the only OUTGOING_HISTORY_BY_DATE group, and its row
		// leaves the DAO, leaving 3 buttons.
		drop(workspace, R.id.kt_cooparation_delete, groups(workspace, QuickButtonType.OUTGOING_HISTORY_BY_DATE).get(0));
		assertTrue(groups(workspace, QuickButtonType.OUTGOING_HISTORY_BY_DATE).isEmpty());
		assertEquals(3, service.getDatabase().getDaoFactory().getQuickButtonDao().find().size());

		// A long press on page 0 followed by item 0 in two successive dialogs adds that button
		// type back, bringing the DAO to 4.
		workspace.page(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, groups(workspace, QuickButtonType.OUTGOING_HISTORY_BY_DATE).size());
		assertEquals(4, service.getDatabase().getDaoFactory().getQuickButtonDao().find().size());

		// Each bottom button starts an activity; getNextStartedActivity consumes one started
		// intent per call, so the checks follow the click order.
		ViewGroup bottom = workspace.getBottomView();
		bottom.findViewById(R.id.kt_cooparation_history).performClick();
		assertEquals(CallHistoryActivity.class.getName(),
				shadowOf(workspace).getNextStartedActivity().getComponent().getClassName());
		bottom.findViewById(R.id.kt_cooparation_address_book).performClick();
		assertEquals(ContactsContract.Contacts.CONTENT_URI, shadowOf(workspace).getNextStartedActivity().getData());
		bottom.findViewById(R.id.kt_cooparation_web_address_book).performClick();
		// The web address book intent carries the extension 201 as a query value.
		assertTrue(shadowOf(workspace).getNextStartedActivity().getDataString().contains("cooperation_ext_number=201"));
	}

	@Test
	public void cooperationSettingsStoreATenOtherThanTheTerminalsOneAndThePrefixChoice() throws Exception {
		AndroidKtService service = screens.create(0, false);
		CooperationSettingActivity settings = screens.open(CooperationSettingActivity.class, new Intent());
		ListView list = (ListView) settings.findViewById(R.id.terminal_setting_list);
		// Row 0 opens the TEN input dialog; the same dialog and EditText are reused for every
		// attempt.
		list.performItemClick(null, 0, 0);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		EditText ten = (EditText) input.findViewById(R.id.db_text_input_dialog);
		// out of 0-999, then the terminal's own TEN 1
		int[] errors = { R.string.text_input_error_range, R.string.text_input_error_ten_duplicate_of_alphakt };
		// refused[i] is paired with errors[i]: "1000" exceeds 0-999, and "1" equals the terminal's
		// own TEN.
		String[] refused = { "1000", "1" };
		for (int i = 0; i < refused.length; i++) {
			ten.setText(refused[i]);
			ScreenActions.ok(input);
			assertEquals(settings.getString(errors[i]),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		ten.setText("5");
		ScreenActions.ok(input);
		// Row 1 opens a choice whose item 0 makes prefixes selectable, as read back below.
		list.performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		DaoFactory dao = service.getDatabase().getDaoFactory();
		assertEquals(5, dao.getCooperationConfigurationDao().read(1).getTen());
		assertTrue(dao.getCooperationConfigurationDao().read(1).isPrefixSelectable());

		// The terminal starts only after the settings are stored, so the register request is built
		// from them.
		terminal.start();
		int from = terminal.pbx.getReceivedCount();
		service.changeCooperationMode(CooperationHarness.account("201", "ktpass01"));
		byte[] register = terminal.awaitFrames(from, PbxStub.IP_REGISTER_REQUEST, 1).get(0).getBody();
		// Bytes 12 and 13 of the register body are expected to hold 0, 5 once TEN 5 is stored.
		assertArrayEquals(new byte[] { 0, 5 }, Arrays.copyOfRange(register, 12, 14));
	}

	/** The quick-button groups of this type, in page order. */
	private static List<View> groups(KtCooperationActivity workspace, QuickButtonType type) {
		// Pages 0 to 2 are scanned in order; children whose tag is not a QuickButton are skipped,
		// so the list holds groups ordered by page, then by child.
		List<View> groups = new ArrayList<View>();
		for (int i = 0; i < 3; i++) {
			ViewGroup page = workspace.page(i);
			for (int j = 0; j < page.getChildCount(); j++) {
				Object tag = page.getChildAt(j).getTag();
				if (tag instanceof QuickButton && ((QuickButton) tag).getType() == type) {
					groups.add(page.getChildAt(j));
				}
			}
		}
		return groups;
	}

	/** The text of a group's first row, which a tap hits. */
	private static TextView row(View group) {
		// findViewWithTag(0) matches the boxed Integer 0 by equals, so the first row must carry
		// that exact tag.
		return (TextView) group.findViewWithTag(0).findViewById(R.id.quick_button_content);
	}

	private static TextView row(KtCooperationActivity workspace, QuickButtonType type) {
		// Throws IndexOutOfBoundsException when the workspace has no group of this type.
		return row(groups(workspace, type).get(0));
	}

	/** What DndLayout's drag does when the group is dropped on a bottom area. */
	private static void drop(KtCooperationActivity workspace, int area, View group) {
		// The group's parent must be a DndLayout, or this cast fails.
		DndLayout.MoveState state = new DndLayout.MoveState((DndLayout) group.getParent(), group, false);
		// The start, drop and end calls follow the order of a real drag, and the drop event
		// carries the same MoveState as its local state.
		workspace.onMoveStart(state);
		workspace.getBottomView().findViewById(area).dispatchDragEvent(
				DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(state).build());
		workspace.onMoveEnd(state);
		// Idling lets work the drop posts, such as dialogs or DAO updates, run before the caller
		// checks.
		TestTerminal.idle();
	}
}
