/*
 * Walks the LP system menu screens with SystemMenuDriver and checks three things: the key
 * sequences sent to the PBX, the toasts shown on refusal and the return to the main screen. setUp
 * records every MediaPlayer that is created, so that a melody preview can be inspected. It then
 * creates the terminal and opens the root menu. Each scenario takes a mark before it taps, and
 * awaitKeys or keys compares only the keys sent after that mark. Some tests change database
 * records first, so that the refusal paths run.
 */
package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.content.DialogInterface;
import android.media.MediaPlayer;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.database.LineKeyInformationDao;
import jp.co.renviza.kt.database.SpecialDialDao;

/** The LP system menu, reached from the main screen's menu, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LpSystemMenuTest {

	/** The toast AbstractSystemMenuActivity shows for a DatabaseException (its own escaped text). */
	private static final String DATABASE_ERROR = "\u30c7\u30fc\u30bf\u30d9\u30fc\u30b9\u30a2\u30af\u30bb\u30b9\u4e2d\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u5bfe\u8c61\u306e\u30ec\u30b3\u30fc\u30c9\u304c\u5b58\u5728\u3057\u306a\u3044\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059\u3002";

	@Rule
	public final TestTerminal terminal = new TestTerminal();
	/**
	 * Opens the menu screens and collects the keys sent from a mark onward.
	 */
	private SystemMenuDriver ui;
	private LpSystemRootMenuActivity root;
	/**
	 * A copy-on-write list lets the create listener add players while a test reads the latest one.
	 */
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() throws Exception {
		// The listener is set before any screen exists, so it sees every player the menus create.
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
		ui = new SystemMenuDriver(terminal);
		terminal.create();
		root = ui.systemMenu(LpSystemRootMenuActivity.class); // ME type LP by default
	}

	@Test
	public void incomingSoundSetsAToneOrAMelodyAfterItsPreview() throws Exception {
		int from = ui.mark();
		SystemMenuDriver.tap(root, 0);
		// Row 1 chooses line key 1, which appears as L1 at the end of the expected sequence.
		SystemMenuDriver.tap(ui.next(LpSystemIncomingSoundActivity.class), 1); // line key 1
		SystemMenuDriver.tap(ui.next(LpSystemIncomingSoundTypeActivity.class), 0);
		SystemMenuDriver.tap(ui.next(LpSystemIncomingSoundToneActivity.class), 2);
		SystemMenuDriver.ok();
		ui.awaitKeys(from, "EXT ENT #50203 ENT L1 ENT");

		from = ui.mark();
		SystemMenuDriver.tap(root, 0);
		SystemMenuDriver.tap(ui.next(LpSystemIncomingSoundActivity.class), 0); // the extension
		SystemMenuDriver.tap(ui.next(LpSystemIncomingSoundTypeActivity.class), 1);
		SystemMenuDriver.tap(ui.next(LpSystemIncomingSoundMelodyActivity.class), 3);
		// The melody preview starts as soon as its row is tapped, before OK; the last player
		// created is the preview's.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
		SystemMenuDriver.ok();
		// Choosing the extension ends the sequence with EXT rather than a line key.
		ui.awaitKeys(from, "EXT ENT #50214 ENT EXT ENT");
		assertTrue(SystemMenuDriver.started(AndroidKtActivityImpl.class));
	}

	@Test
	public void eachSettingSendsItsKeySequenceAndReturnsToTheMainScreen() throws Exception {
		int from = ui.mark();
		SystemMenuDriver.tap(root, 1);
		SystemMenuDriver.tap(ui.next(LpSystemIncomingCallRefusalActivity.class), 1);
		SystemMenuDriver.ok();
		ui.awaitKeys(from, "EXT ENT #5103 ENT");
		assertTrue(SystemMenuDriver.started(AndroidKtActivityImpl.class));

		from = ui.mark();
		SystemMenuDriver.tap(root, 2);
		LpSystemGuidanceActivity guidance = ui.next(LpSystemGuidanceActivity.class);
		SystemMenuDriver.tap(guidance, 0);
		// The guidance screen stays open across its three settings, so the three sequences are
		// compared as one string.
		SystemMenuDriver.tap(ui.next(LpSystemGuidanceRecordOfBoxActivity.class), 0); // own box: line key 10
		SystemMenuDriver.tap(guidance, 1);
		SystemMenuDriver.tap(ui.next(LpSystemGuidanceOfBoxActivity.class), 0);
		SystemMenuDriver.tap(ui.next(LpSystemGuidanceSelectActivity.class), 5);
		SystemMenuDriver.ok();
		SystemMenuDriver.tap(guidance, 2);
		SystemMenuDriver.tap(ui.next(LpSystemGuidanceModeSelectActivity.class), 1); // night
		SystemMenuDriver.tap(ui.next(LpSystemGuidanceSelectActivity.class), 0);
		SystemMenuDriver.ok();
		ui.awaitKeys(from, "EXT #94 L10 EXT *05 L10 05 ENT EXT #95201 ENT");

		from = ui.mark();
		SystemMenuDriver.tap(root, 3);
		LpSystemAbsenceCallTransferActivity absence = ui.next(LpSystemAbsenceCallTransferActivity.class);
		SystemMenuDriver.tap(absence, 0);
		SystemMenuDriver.ok();
		SystemMenuDriver.tap(absence, 1);
		// ok with a number types it into the input dialog; it follows the code, e.g. 300 gives
		// #503##300 and 301 gives #503**301.
		SystemMenuDriver.ok("300");
		SystemMenuDriver.tap(absence, 2);
		SystemMenuDriver.ok("301");
		ui.awaitKeys(from, "EXT ENT #503 ENT EXT ENT #503##300 ENT EXT ENT #503**301 ENT");

		from = ui.mark();
		SystemMenuDriver.tap(root, 5);
		LpSystem2RegActivity reg = ui.next(LpSystem2RegActivity.class);
		SystemMenuDriver.tap(reg, 0);
		LpSystem2RegSettingActivity notice = ui.next(LpSystem2RegSettingActivity.class);
		SystemMenuDriver.tap(notice, 0);
		SystemMenuDriver.ok("201");
		SystemMenuDriver.tap(notice, 1);
		SystemMenuDriver.ok("300");
		// The setting screen's own OK sends both numbers in one sequence: 201 and 300 give
		// #90201300.
		notice.findViewById(R.id.system_menu_navigation_ok_button).performClick();
		SystemMenuDriver.tap(reg, 1);
		SystemMenuDriver.ok("202");
		SystemMenuDriver.tap(reg, 2);
		SystemMenuDriver.ok("202");
		ui.awaitKeys(from, "EXT #90201300 ENT EXT *06202 ENT EXT #89202 ENT");

		from = ui.mark();
		SystemMenuDriver.tap(root, 6);
		SystemMenuDriver.tap(ui.next(LpSystemTokiRegisterActivity.class), 0);
		SystemMenuDriver.ok("250");
		// The expected #9625007 is #96, then the registered 250, then 07 for row 6.
		SystemMenuDriver.tap(ui.next(LpSystemTokiSelectNumberActivity.class), 6);
		SystemMenuDriver.ok();
		ui.awaitKeys(from, "EXT #9625007 ENT");

		from = ui.mark();
		SystemMenuDriver.tap(root, 7);
		// Opening the version confirmation sends FUNC *8 without any OK.
		ui.open(LpSystemVersionConfirmActivity.class);
		ui.awaitKeys(from, "FUNC *8");
		assertTrue(SystemMenuDriver.started(AndroidKtActivityImpl.class));
	}

	@Test
	public void answerphoneKeyRegistrySendsTheServiceKeyAndIsRefusedWithoutOne() throws Exception {
		int from = ui.mark();
		SystemMenuDriver.tap(root, 4);
		LpSystemAnswerphoneKeyRegistryActivity registry = ui.next(LpSystemAnswerphoneKeyRegistryActivity.class);
		SystemMenuDriver.tap(registry, 0);
		LpSystemAnswerphoneKeyRegistrySelectActivity select = ui.next(LpSystemAnswerphoneKeyRegistrySelectActivity.class);
		SystemMenuDriver.tap(select, 2); // line key 2
		// The selection screen's OK and the confirmation's OK both come before L9 L2 is sent.
		select.findViewById(R.id.system_menu_navigation_ok_button).performClick();
		SystemMenuDriver.ok();
		ui.awaitKeys(from, "EXT ENT L9 L2 ENT");
		from = ui.mark();
		SystemMenuDriver.tap(registry, 1);
		SystemMenuDriver.ok();
		ui.awaitKeys(from, "EXT ENT L9 ENT");

		// Without a line key of type 132 (the absence key, line key 9 here) nothing is sent.
		LineKeyInformationDao keys = terminal.service.getDatabase().getDaoFactory().getLineKeyInformationDao();
		LineKeyInformation absenceKey = keys.read(9);
		absenceKey.setType(0);
		// The changed type is written back through the DAO so the next clear attempt reads it.
		keys.update(absenceKey);
		from = ui.mark();
		SystemMenuDriver.tap(registry, 1);
		SystemMenuDriver.ok();
		// The toast is posted through the looper, so the test idles before reading it.
		TestTerminal.idle();
		assertEquals(root.getString(R.string.lp_system_answerphone_key_registry_failed_not_set_svk),
				ShadowToast.getTextOfLatestToast());
		// An empty string means no key was sent after the mark.
		assertEquals("", ui.keys(from));

		// Cancelling the clear confirmation lets the screen's cancel leave it again.
		SystemMenuDriver.tap(registry, 1);
		// The negative button dismisses the confirmation, and the screen must still finish through
		// its own cancel button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestTerminal.idle();
		registry.findViewById(R.id.system_menu_navigation_cancel_button).performClick();
		assertTrue(registry.isFinishing());
	}

	@Test
	public void aMissingSpecialDialIsRefusedWithTheDatabaseErrorAndSendsNothing() throws Exception {
		SpecialDialDao dials = terminal.service.getDatabase().getDaoFactory().getSpecialDialDao();
		// With special dial 5010 deleted, the refusal setting fails: the DATABASE_ERROR toast
		// shows, the main screen is not started and nothing is sent.
		dials.delete(dials.read(5010));
		int from = ui.mark();
		SystemMenuDriver.tap(root, 1);
		SystemMenuDriver.tap(ui.next(LpSystemIncomingCallRefusalActivity.class), 1);
		SystemMenuDriver.ok();
		assertEquals(DATABASE_ERROR, ShadowToast.getTextOfLatestToast());
		assertFalse(SystemMenuDriver.started(AndroidKtActivityImpl.class));
		assertEquals("", ui.keys(from));

		// The mark is reused because nothing was sent after it; without dial 4008, the version
		// screen shows the dial-key toast instead.
		dials.delete(dials.read(4008));
		SystemMenuDriver.tap(root, 7);
		ui.open(LpSystemVersionConfirmActivity.class);
		assertEquals(root.getString(R.string.toast_message_fail_to_get_dial_key), ShadowToast.getTextOfLatestToast());
		assertEquals("", ui.keys(from));
	}

	@Test
	public void anIncomingCallReturnsToTheMainScreen() throws Exception {
		terminal.pbx.sendEcs(1, 0x81); // OFFERING on line key 1
		// The root menu's finishing is polled; once it finishes, the main screen must have been
		// started.
		TestTerminal.await("the menu closes", () -> root.isFinishing());
		assertTrue(SystemMenuDriver.started(AndroidKtActivityImpl.class));
	}

	@Test
	public void argumentsTheScreenCannotUseCloseIt() throws Exception {
		// The argument 12a and the call with no argument both make the opened screen finish at
		// once.
		root.startActivity(ActivityStarters.lpTokiSelectNumber(root), "12a");
		assertTrue(ui.open(LpSystemTokiSelectNumberActivity.class).isFinishing());
		root.startActivity(ActivityStarters.lpSystemIncomingSoundType(root));
		assertTrue(ui.open(LpSystemIncomingSoundTypeActivity.class).isFinishing());
	}
}
