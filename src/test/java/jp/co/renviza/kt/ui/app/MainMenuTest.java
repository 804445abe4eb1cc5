/*
 * Exercises the main screen's options menu through ScreenActions.menu and checks what each item
 * does: frames sent to the PBX, activities started, the conference type, the service mode and
 * stored one-touch records. Most tests launch the screen with MainScreenDriver.start and take the
 * PBX's received count beforehand, so only frames sent by the menu items are compared.
 * assertStarted takes started activities from the screen's shadow one at a time, so consecutive
 * calls check starts in order.
 */
package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.co.renviza.kt.ui.app.MainScreenDriver.ASTERISK;
import static jp.co.renviza.kt.ui.app.MainScreenDriver.FUNCTION;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.OneTouchDial;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.core.ConferenceType;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.database.DaoFactory;

/** The options menu of the main screen, handled by MenuHandler. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Rule
	public final TestTerminal terminal = new TestTerminal();

	@Test
	public void aConnectedCallOffersConferencesAndTheFeatureMenu() throws Exception {
		AndroidKtActivityImpl screen = MainScreenDriver.start(terminal);
		// Call status 11 puts the screen in CONNECTED before the conference and feature items are
		// used.
		MainScreenDriver.ecs(terminal, screen, 11, KtStatus.CONNECTED);
		// Frames are counted from here so only the conference keys are compared.
		int from = terminal.pbx.getReceivedCount();
		// Conference by dial (special dial 4004 "*4"), then orally (4005 "*5").
		ScreenActions.menu(screen, R.id.menu_meeting);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ScreenActions.menu(screen, R.id.menu_meeting);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Each conference sends FUNC, then *, then the dial's digit frame: 0x04 for 4004 and 0x05
		// for 4005.
		MainScreenDriver.assertKeys(terminal, from, FUNCTION, ASTERISK, new int[] { 3, 0x21, 0x04, 0 }, FUNCTION, ASTERISK,
				new int[] { 3, 0x21, 0x05, 0 });
		assertTrue("dial pad open for the third party",
				((SlidingDrawer) screen.findViewById(R.id.dial_pad_sliding)).isOpened());
		// The type holds the last choice, ORALLY, until the cancel item resets it to NONE.
		assertEquals(ConferenceType.ORALLY, terminal.service.getKt().getConferenceType());
		ScreenActions.menu(screen, R.id.menu_meeting_cancel);
		assertEquals(ConferenceType.NONE, terminal.service.getKt().getConferenceType());

		ScreenActions.menu(screen, R.id.menu_feature);
		assertStarted(screen, LpConnectedFunctionActivity.class);
	}

	@Test
	public void anIdleTerminalOffersPrefixOneTouchAndSettings() throws Exception {
		AndroidKtActivityImpl screen = MainScreenDriver.start(terminal);
		// Digits 1 and 2 are typed first and prefix row 1 goes in front of them, giving 18612.
		screen.findViewById(R.id.ten_key_1_button).performClick();
		screen.findViewById(R.id.ten_key_2_button).performClick();
		ScreenActions.menu(screen, R.id.menu_prefix);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("18612", screen.dialEdit.getText().toString());

		ScreenActions.menu(screen, R.id.menu_one_touch);
		assertStarted(screen, OneTouchActivity.class);
		ScreenActions.menu(screen, R.id.menu_terminal_setting);
		assertStarted(screen, TerminalSettingActivity.class);
		ScreenActions.menu(screen, R.id.menu_system_setting);
		assertStarted(screen, LpSystemRootMenuActivity.class);
	}

	@Test
	public void anSmTerminalOpensTheSmMenus() throws Exception {
		terminal.create();
		DaoFactory dao = terminal.service.getDatabase().getDaoFactory();
		TerminalConfiguration conf = dao.getTerminalConfigurationDao().read(1);
		// ME type 1 is stored before the screen starts, so the system setting and feature items
		// open the SM screens instead of the LP ones.
		conf.setMeType(1);
		dao.getTerminalConfigurationDao().update(conf);
		AndroidKtActivityImpl screen = MainScreenDriver.start(terminal);
		ScreenActions.menu(screen, R.id.menu_system_setting);
		assertStarted(screen, SmSystemMenu.class);
		MainScreenDriver.ecs(terminal, screen, 11, KtStatus.CONNECTED);
		ScreenActions.menu(screen, R.id.menu_feature);
		assertStarted(screen, SmConnectedFunction.class);
	}

	@Test
	public void pictClearAndAnswerphoneMonitorSendTheirKeysOnlyWhenOperable() throws Exception {
		AndroidKtActivityImpl screen = MainScreenDriver.start(terminal);
		int from = terminal.pbx.getReceivedCount();
		ScreenActions.menu(screen, R.id.menu_pict_clear);
		// The first monitor press is accepted; the second falls within KT_OPERABLE_TIME and sends
		// nothing.
		ScreenActions.menu(screen, R.id.menu_answerphone_monitor);
		// Refused: KT_OPERABLE_TIME has not passed since the last accepted one.
		ScreenActions.menu(screen, R.id.menu_answerphone_monitor);
		// Advancing the main looper clock by KT_OPERABLE_TIME lets the third press through.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.KT_OPERABLE_TIME.toLong()));
		ScreenActions.menu(screen, R.id.menu_answerphone_monitor);
		ScreenActions.menu(screen, R.id.menu_pict_clear);
		int[] clear = { 3, 0x23, 0x07, 0 };
		int[] extension = { 3, 0x22, 0x00, 0 };
		// Expected: FUNC and clear, the two accepted monitor presses as extension frames, then
		// FUNC and clear again; the refused press adds no frame.
		MainScreenDriver.assertKeys(terminal, from, FUNCTION, clear, extension, extension, FUNCTION, clear);
	}

	@Test
	public void recordingEndStoresTheRecordedKeys() throws Exception {
		terminal.start();
		// As OneTouchIndividualSettingActivity starts it for registry number 2.
		terminal.service.getKt().beginRecord();
		// The extras make the screen store the recording under registry number 2, the number the
		// DAO read below uses.
		AndroidKtActivityImpl screen = terminal.launch(AndroidKtActivityImpl.class,
				new Intent().putExtra(OneTouchIndividualSettingActivity.INTENT_KEY_RQ_CODE,
						OneTouchIndividualSettingActivity.INTENT_RQ_CODE_REGIST)
						.putExtra(OneTouchIndividualSettingActivity.INTENT_KEY_REGIST_NUMBER, 2));
		screen.findViewById(R.id.line_key_001).performClick();
		screen.findViewById(R.id.enter_button).performClick();
		ScreenActions.menu(screen, R.id.menu_recording_end);

		List<String> events = new ArrayList<String>();
		for (OneTouchDial dial : terminal.service.getDatabase().getDaoFactory().getOneTouchDialDao().read(2)) {
			events.add(dial.getEvent());
		}
		// Events are stored as key:action, between START and STOP markers, in the order pressed.
		assertEquals("[START:START, LINE_KEY_01:CLICK, ENTER_KEY:CLICK, STOP:STOP]", events.toString());
		assertFalse(screen.isRecording);
	}

	@Test
	public void stopUnregistersAndEndsServiceAndScreen() throws Exception {
		AndroidKtActivityImpl screen = MainScreenDriver.start(terminal);
		ScreenActions.menu(screen, R.id.menu_finish);
		assertTrue(screen.isFinishing());
		// The stopped service is taken from the shadow's stopped-service queue.
		assertEquals(AndroidKtService.class.getName(),
				shadowOf(screen).getNextStoppedService().getComponent().getClassName());
		// The PBX disconnection is polled rather than checked at once.
		TestTerminal.await("the PBX connection closed", () -> !terminal.pbx.isConnected());
	}

	@Test
	public void theCooperationAccountDialogRefusesAMalformedExtension() throws Exception {
		AndroidKtActivityImpl screen = MainScreenDriver.start(terminal);
		ScreenActions.menu(screen, R.id.menu_kt_mode_change);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.auth_dialog_user)).setText("20A");
		((TextView) dialog.findViewById(R.id.auth_dialog_password)).setText("ktpass01");
		// 20A is not a valid extension, so OK shows the format error dialog instead of changing
		// mode.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestTerminal.idle();

		assertEquals(screen.getString(R.string.text_input_error_format),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Nothing changes: the mode stays KT_MODE, no screen starts and no cooperated account is
		// stored.
		assertEquals(AndroidKtService.Mode.KT_MODE, terminal.service.getMode());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(terminal.service.getDatabase().getDaoFactory().getCooperatedKtAccountDao().find().isEmpty());
	}

	private static void assertStarted(AndroidKtActivityImpl screen, Class<?> type) {
		// getNextStartedActivity consumes the entry it returns, so each call checks the next
		// start.
		assertEquals(type.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
