/*
 * Tests the SM system menu. In setUp, ME type 1 is stored in terminal configuration 1, and then
 * SystemMenuDriver opens the menu from the main screen. Each test taps rows, line keys and dialog
 * OK buttons, then compares the key text the PBX received since a mark. One test shows that the
 * refusal screen's confirmation depends on the line key's lamp. Another covers the key sequence of
 * each setting, and a third covers screens reached only through ActivityStarters intents.
 */
package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.common.BasicColor;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.BasicPattern;
import jp.co.renviza.kt.core.Key;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.util.AndroidUtils;

/** The SM system menu (ME type SM), reached from the main screen's menu, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SmSystemMenuTest {

	/**
	 * These view ids locate a line key for clickLineKey: each group holds eight keys, laid out as
	 * two rows of four.
	 */
	private static final int[] GROUPS = { R.id.line_keys_group_at_000, R.id.line_keys_group_at_001,
			R.id.line_keys_group_at_002 };
	private static final int[] ROWS = { R.id.line_keys_at_000, R.id.line_keys_at_001 };
	private static final int[] KEYS = { R.id.line_key_at_000, R.id.line_key_at_001, R.id.line_key_at_002,
			R.id.line_key_at_003 };

	@Rule
	public final TestTerminal terminal = new TestTerminal();
	private SystemMenuDriver ui;
	private SmSystemMenu menu;

	@Before
	public void setUp() throws Exception {
		ui = new SystemMenuDriver(terminal);
		// The ME type is stored before systemMenu launches and starts the terminal, so the system
		// setting item leads to SmSystemMenu.
		DaoFactory dao = terminal.create().getDatabase().getDaoFactory();
		TerminalConfiguration conf = dao.getTerminalConfigurationDao().read(1);
		conf.setMeType(1);
		dao.getTerminalConfigurationDao().update(conf);
		// systemMenu also requires that SmSystemMenu has not finished itself.
		menu = ui.systemMenu(SmSystemMenu.class);
	}

	/** Clicks the key shown at line key n's default place (face, row, column). */
	private static void clickLineKey(Activity screen, int n) {
		// For n = 4: group (3)/8 = 0, row 3%8/4 = 0, key 3%4 = 3, giving group 000, row 000, key
		// 003. For n = 13: group 12/8 = 1, row 12%8/4 = 1, key 12%4 = 0.
		AndroidUtils.viewOf(screen, GROUPS[(n - 1) / 8], ROWS[(n - 1) % 8 / 4], KEYS[(n - 1) % 4]).performClick();
		// Idling lets the click's handlers run, so a dialog they open is the latest one when the
		// caller reads it.
		TestTerminal.idle();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void incomingCallRefusalFollowsTheLampOfTheExtensionKey() throws Exception {
		// Marks the receive count, so awaitKeys compares only the keys this action sends.
		int from = ui.mark();
		SystemMenuDriver.tap(menu, 0);
		SmIncomingCallRefusalSetting refusal = ui.next(SmIncomingCallRefusalSetting.class);
		clickLineKey(refusal, 4); // the only key of type 3
		// With no lamp set yet, the dialog asks to set refusal, not to release it.
		assertEquals(refusal.getString(R.string.sm_system_incoming_call_refusal_setting_confirm), dialogMessage());
		SystemMenuDriver.ok();
		// The key text reads: extension key, ENT, digits 595 joined as one run, line key 4, ENT.
		ui.awaitKeys(from, "EXT ENT #595 L4 ENT");
		// started drains the record of started activities and finds the main screen among them
		// after confirming.
		assertTrue(SystemMenuDriver.started(AndroidKtActivityImpl.class));

		terminal.pbx.sendLineLamp(2, 1, 3, 4); // red, slow flash: refusal set
		// The lamp reaches the service's Kt asynchronously, so the test polls until LINE_KEY_04
		// shows red with a slow flash.
		TestTerminal.await("the refusal lamp", () -> {
			Key key = terminal.service.getKt().getKey(BasicKeyType.LINE_KEY_04);
			return key != null && key.getColor() == BasicColor.RED && key.getPattern() == BasicPattern.SLOW_FLASH;
		});
		// The same row and key now give the release confirmation, because the lamp state chooses
		// the dialog.
		SystemMenuDriver.tap(menu, 0);
		clickLineKey(ui.next(SmIncomingCallRefusalSetting.class), 4);
		assertEquals(refusal.getString(R.string.sm_system_incoming_call_refusal_setting_release_confirm),
				dialogMessage());
	}

	@Test
	public void eachSettingSendsItsKeySequence() throws Exception {
		// Each block marks the count again, so its expected text covers only its own keys.
		int from = ui.mark();
		SystemMenuDriver.tap(menu, 1);
		SystemMenuDriver.tap(ui.next(SmAnswerphoneSetting.class), 1);
		SystemMenuDriver.ok();
		ui.awaitKeys(from, "MENU 1431 CLR CLR CLR");

		from = ui.mark();
		SystemMenuDriver.tap(menu, 2);
		SmIndividualAnswerPhoneSetting individual = ui.next(SmIndividualAnswerPhoneSetting.class);
		clickLineKey(individual, 1);
		clickLineKey(individual, 4); // type 3: not offered here
		individual.findViewById(R.id.system_menu_navigation_ok_button).performClick();
		SystemMenuDriver.tap(menu, 3);
		SmBroadcastAnswerPhoneSetting broadcast = ui.next(SmBroadcastAnswerPhoneSetting.class);
		clickLineKey(broadcast, 3);
		broadcast.findViewById(R.id.system_menu_navigation_ok_button).performClick();
		// The individual setting sends only L1 after L12, because clicking key 4 added nothing;
		// the broadcast setting sends L11 then L3.
		ui.awaitKeys(from, "EXT ENT L12 L1 ENT EXT ENT L11 L3 ENT");

		from = ui.mark();
		SystemMenuDriver.tap(menu, 4);
		SystemMenuDriver.tap(ui.next(SmServicesOutsideSetting.class), 2);
		SystemMenuDriver.ok();
		SystemMenuDriver.tap(menu, 5);
		SmAbsenceCallTransferSetting absence = ui.next(SmAbsenceCallTransferSetting.class);
		SystemMenuDriver.tap(absence, 0);
		SmAbsenceCallTransferDetail detail = ui.next(SmAbsenceCallTransferDetail.class);
		SystemMenuDriver.tap(detail, 0);
		// ok types the value into the latest dialog's editor and presses OK.
		SystemMenuDriver.ok("201");
		SystemMenuDriver.tap(detail, 1);
		SystemMenuDriver.ok("300");
		detail.findViewById(R.id.system_menu_navigation_ok_button).performClick();
		SystemMenuDriver.tap(absence, 1);
		SystemMenuDriver.ok("201");
		// keys joins consecutive digits, so the detail's 201 and 300 show as one run, #584201300;
		// the absence row with 201 gives #584201.
		ui.awaitKeys(from, "EXT #772 ENT EXT ENT #584201300 ENT EXT ENT #584201 ENT");

		from = ui.mark();
		SystemMenuDriver.tap(menu, 6);
		// open is used instead of next because next would fail if SmVersionConfirm finished
		// itself.
		ui.open(SmVersionConfirm.class);
		ui.awaitKeys(from, "FUNC *22");
		assertTrue(SystemMenuDriver.started(AndroidKtActivityImpl.class));
	}

	@Test
	public void screensStartedOnlyThroughActivityStartersWork() throws Exception {
		int from = ui.mark();
		// The intent from ActivityStarters is started from the menu screen, and next finds it in
		// the application's record of started activities.
		menu.startActivity(ActivityStarters.smIncomingMelodySetting(menu));
		SmIncomingMelodySetting melody = ui.next(SmIncomingMelodySetting.class);
		SystemMenuDriver.tap(melody, 1); // line key 1
		SystemMenuDriver.tap(ui.next(SmIncomingMelodyTypeSelect.class), 0);
		SystemMenuDriver.tap(ui.next(SmIncomingTonePatternSelect.class), 2);
		SystemMenuDriver.ok();
		SystemMenuDriver.tap(melody, 0); // the extension
		SystemMenuDriver.tap(ui.next(SmIncomingMelodyTypeSelect.class), 1);
		SystemMenuDriver.tap(ui.next(SmIncomingMelodySelect.class), 2);
		SystemMenuDriver.ok();
		// The digits 1 and 3 after L1 are joined into one run, 13, because both are digits.
		ui.awaitKeys(from, "EXT ENT #559 L1 13 EXT ENT #559 EXT 2 DOWN DOWN ENT");

		from = ui.mark();
		menu.startActivity(ActivityStarters.smTransferListSetting(menu));
		SystemMenuDriver.tap(ui.next(SmTransferListSetting.class), 1);
		SystemMenuDriver.ok("0312");
		menu.startActivity(ActivityStarters.smOutsideSettingDetail(menu));
		SmOutsideSettingDetail outside = ui.next(SmOutsideSettingDetail.class);
		SystemMenuDriver.tap(outside, 0);
		SystemMenuDriver.ok("201");
		SystemMenuDriver.tap(outside, 1);
		SystemMenuDriver.ok("300");
		outside.findViewById(R.id.system_menu_navigation_ok_button).performClick();
		// The transfer list sends #6820312 as one digit run; the outside detail adds *0 after
		// 201300.
		ui.awaitKeys(from, "EXT #6820312 ENT EXT ENT #584201300*0 ENT");
	}
}
