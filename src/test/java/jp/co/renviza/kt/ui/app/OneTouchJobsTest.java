/*
 * Tests one-touch sequences from end to end. A registry slot is named through a dialog, then
 * recorded by pressing main-screen buttons between the start and end of registration. The slot is
 * stored through OneTouchDialDao and played back from the one-touch list, and the frames the PBX
 * receives are compared with those sent while recording. A second test shows that a recording with
 * no keys clears the slot's name and events. The record, endRecording and openOneTouch helpers
 * hand the main screen from one step to the next.
 */
package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.OneTouchDial;
import jp.co.renviza.kt.database.OneTouchDialDao;
import jp.co.renviza.kt.stub.PbxStub;

/** A one-touch sequence recorded and named on screen, then played back. */
@RunWith(RobolectricTestRunner.class)
public class OneTouchJobsTest {

	@Rule
	public final TestTerminal terminal = new TestTerminal();
	private OneTouchDialDao dao;
	/**
	 * JUnit builds a new test instance for each test, so each test tracks and pauses only the
	 * screens it launched.
	 */
	private final PausableScreens screens = new PausableScreens();

	@Before
	public void setUp() throws Exception {
		terminal.start();
		dao = terminal.service.getDatabase().getDaoFactory().getOneTouchDialDao();
	}

	@After
	public void tearDown() {
		// JUnit rules wrap @After, so this pause runs before the TestTerminal rule's own teardown.
		screens.pause();
	}

	@Test
	public void aRecordedAndNamedSequencePlaysBackAsTheSameKeyFrames() throws Exception {
		OneTouchRegistryActivity registry = screens.launch(OneTouchRegistryActivity.class, new Intent());
		// The slot this first row opens is later read back as registry number 1 by dao.read(1).
		shadowOf((ListView) registry.findViewById(R.id.terminal_setting_list)).performItemClick(0);
		OneTouchIndividualSettingActivity setting = screens.launch(OneTouchIndividualSettingActivity.class,
				shadowOf(registry).getNextStartedActivity());
		setting.findViewById(R.id.setting_one_touch_name_group).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.db_text_input_dialog)).setText("OFFICE");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Marks the receive count, so only frames that arrive after this point count as the
		// recording.
		int recordedFrom = terminal.pbx.getReceivedCount();
		AndroidKtActivityImpl main = record(setting, R.id.ten_key_2_button, R.id.ten_key_0_button, R.id.off_hook_button);
		// Three buttons are pressed, so three ALPHA_BUS_UP frames are awaited from the mark
		// onward.
		List<PbxStub.Command> recorded = terminal.awaitFrames(recordedFrom, PbxStub.ALPHA_BUS_UP, 3);
		endRecording(main);
		// Five events are stored: the three presses plus a START entry and a STOP entry, the same
		// framing the second test writes by hand.
		assertEquals(5, dao.read(1).size());

		OneTouchActivity oneTouch = openOneTouch(main);
		ListView list = (ListView) oneTouch.findViewById(R.id.one_totch_list);
		assertEquals("OFFICE", list.getAdapter().getItem(0));
		int from = terminal.pbx.getReceivedCount();
		shadowOf(list).performItemClick(0);
		List<PbxStub.Command> played = terminal.awaitFrames(from, PbxStub.ALPHA_BUS_UP, 3);
		// Compares the frames pairwise, so playback must send the same bytes in the same order as
		// the recording.
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(recorded.get(i).getBody(), played.get(i).getBody());
		}
		// Playback ends by starting the main screen again; the test waits for that before it
		// finishes.
		awaitBaseScreen(oneTouch);
	}

	@Test
	public void anEmptyRecordingIsRefusedAndItsSlotPlaysNothing() throws Exception {
		OneTouchIndividualSettingActivity setting = screens.launch(OneTouchIndividualSettingActivity.class,
				new Intent().putExtra(OneTouchRegistryActivity.INTENT_ONE_TOUCH_REGISTRY_NUMBER_KEY, 2));
		// slot 2 held "SHORT", one key between start and stop
		dao.updateName(2, "SHORT");
		List<OneTouchDial> stored = new ArrayList<OneTouchDial>();
		// The order values are 0, 1 and 2, because stored.size() is read before each add.
		for (String event : new String[] { "START:START", "DIAL_KEY_1:CLICK", "STOP:STOP" }) {
			OneTouchDial dial = new OneTouchDial();
			dial.setRegistryNo(2);
			dial.setEvent(event);
			dial.setOrder(stored.size());
			stored.add(dial);
		}
		dao.create(stored);
		// No buttons are passed, so registration starts and ends with nothing recorded.
		AndroidKtActivityImpl main = record(setting);
		endRecording(main);
		// An empty recording deletes the slot: it shows the delete toast, resets the name to
		// NAME_DEFAULT and removes all three stored events.
		assertEquals(main.getString(R.string.setting_one_touch_delete), ShadowToast.getTextOfLatestToast());
		assertEquals(OneTouchDial.NAME_DEFAULT, dao.findNames().get(2));
		assertEquals(0, dao.read(2).size());

		OneTouchActivity oneTouch = openOneTouch(main);
		int from = terminal.pbx.getReceivedCount();
		// Row 1 maps to slot 2, just as row 0 mapped to slot 1.
		shadowOf((ListView) oneTouch.findViewById(R.id.one_totch_list)).performItemClick(1);
		awaitBaseScreen(oneTouch);
		// the terminal-check reply follows anything the playback queued
		terminal.pbx.sendTerminalCheck(1, 2);
		List<PbxStub.Command> sent = terminal.awaitFrames(from, PbxStub.ALPHA_BUS_UP, 1);
		// The first frame after the mark must be the reply to the terminal check, which shows that
		// playback sent no key frame before it.
		assertEquals(PbxStub.ALPHA_REQ_RESPONSE, sent.get(0).getAlphaCode());
	}

	/** Starts registration from the setting screen and presses these buttons on the main screen. */
	private AndroidKtActivityImpl record(OneTouchIndividualSettingActivity setting, int... buttons) {
		// Clicking this group starts the main screen for registration; that screen is launched
		// through screens so tearDown can pause it.
		setting.findViewById(R.id.setting_one_touch_handling_registry_group).performClick();
		AndroidKtActivityImpl main = screens.launch(AndroidKtActivityImpl.class, shadowOf(setting).getNextStartedActivity());
		for (int button : buttons) {
			main.findViewById(button).performClick();
		}
		return main;
	}

	private static void endRecording(AndroidKtActivityImpl main) {
		// A fresh RoboMenu with onCreateOptionsMenu shows which items the screen offers now; the
		// item is then passed to onOptionsItemSelected directly.
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_recording_end).isVisible());
		main.onOptionsItemSelected(menu.findItem(R.id.menu_recording_end));
	}

	private OneTouchActivity openOneTouch(AndroidKtActivityImpl main) {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_one_touch).isVisible());
		main.onOptionsItemSelected(menu.findItem(R.id.menu_one_touch));
		return screens.launch(OneTouchActivity.class, shadowOf(main).getNextStartedActivity());
	}

	private static void awaitBaseScreen(final OneTouchActivity oneTouch) throws Exception {
		TestTerminal.await("the base screen", new Callable<Boolean>() {
			public Boolean call() {
				// peekNextStartedActivity leaves the record in place, so every poll sees the same
				// started intent.
				Intent next = shadowOf(oneTouch).peekNextStartedActivity();
				return next != null
						&& AndroidKtActivityImpl.class.getName().equals(next.getComponent().getClassName());
			}
		});
	}

}
