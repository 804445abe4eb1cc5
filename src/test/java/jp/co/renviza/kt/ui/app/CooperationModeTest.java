/*
 * Robolectric tests for cooperation mode, which the service enters with an extension number and
 * password from an auth dialog. CooperationHarness is the JUnit rule that owns the terminal. Its
 * create() stores the cooperation TEN and prefix choice before the service runs, link() goes all
 * the way to an active link, and open() launches screens after closing finished ones. Tests check
 * what reaches the PBX stub (register frames, softphone and alpha-bus commands) and the web stub's
 * last request. They wait through TestTerminal.await because frames, the mode and the link change
 * on other threads.
 */
package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.CooperatedKtAccount;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.database.CooperatedKtAccountDao;
import jp.co.renviza.kt.stub.PbxStub;

/** Cooperation mode: entering, linking, leaving and dial intents, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CooperationModeTest {

	@Rule
	public final CooperationHarness screens = new CooperationHarness();
	/**
	 * This terminal is the harness's own, so the rule's after() closes it after the screens.
	 */
	private final TestTerminal terminal = screens.terminal;

	@Test
	public void theMainMenuEntersCooperationModeAndLinksTheSavedAccount() throws Exception {
		AndroidKtService service = screens.create(2, false);
		CooperatedKtAccountDao accounts = service.getDatabase().getDaoFactory().getCooperatedKtAccountDao();
		// Three saved accounts. The dialog opens filled with 301, the last one created.
		accounts.create(CooperationHarness.account("201", "ktpass01"));
		accounts.create(CooperationHarness.account("202", "ktpass02"));
		accounts.create(CooperationHarness.account("301", "ktpass03"));
		AndroidKtActivityImpl main = screens.open(AndroidKtActivityImpl.class, new Intent(Intent.ACTION_MAIN));
		terminal.start();
		int from = terminal.pbx.getReceivedCount();
		AlertDialog auth = authDialog(main);
		assertEquals("301", text(auth, R.id.auth_dialog_user));
		assertEquals("ktpass03", text(auth, R.id.auth_dialog_password));
		// "20" leaves 202 and 201 in the suggestions; picking the second fills in 201's password
		AutoCompleteTextView user = auth.findViewById(R.id.auth_dialog_user);
		user.setText("20");
		// Suggestion filtering is asynchronous, so the adapter count is awaited before the
		// drop-down opens.
		TestTerminal.await("the suggestions", () -> user.getAdapter().getCount() == 2);
		user.showDropDown();
		// The popup field is not public. ReflectionHelpers reaches it, so the second suggestion,
		// 201, can be clicked.
		ListPopupWindow suggestions = ReflectionHelpers.getField(user, "mPopup");
		assertTrue(suggestions.performItemClick(1));
		assertEquals("201", text(user));
		assertEquals("ktpass01", text(auth, R.id.auth_dialog_password));
		// OK switches the service to cooperation mode and finishes the main screen, which starts
		// the workspace opened next.
		ScreenActions.ok(auth);

		assertEquals(AndroidKtService.Mode.COOPERATION_MODE, service.getMode());
		assertTrue(main.isFinishing());
		KtCooperationActivity workspace = screens.open(KtCooperationActivity.class,
				shadowOf(main).getNextStartedActivity());
		TestTerminal.await("the link", () -> workspace.isActivate());
		assertNull(CooperationHarness.activatingDialog());
		assertTrue(workspace.getTitle().toString().contains("201"));
		// registered with the cooperation TEN 2 and device type 222, linked to extension 201
		byte[] register = terminal.awaitFrames(from, PbxStub.IP_REGISTER_REQUEST, 1).get(0).getBody();
		assertArrayEquals(new byte[] { 0, 2, 0, (byte) 222 }, Arrays.copyOfRange(register, 12, 16));
		assertArrayEquals(new byte[] { 0x2A, 0x10, 0, 0 },
				terminal.awaitFrames(from, PbxStub.SOFTPHONE_UP, 1).get(0).getSoftphoneBody());
		// The web stub's last request must name the linked extension, 201.
		assertEquals("201", last(terminal.web.getRequests()).getId());
	}

	@Test
	public void aMalformedAccountIsRefusedAndASavedOneDropsTheOldestAndFailsOnTheServer() throws Exception {
		AndroidKtService service = screens.create(2, false);
		CooperatedKtAccountDao accounts = service.getDatabase().getDaoFactory().getCooperatedKtAccountDao();
		// Five saved accounts with rising timestamps, so 301 is the oldest. Saving 202 must drop
		// 301 and leave five, with 202 first and 302 last.
		for (int i = 1; i <= 5; i++) {
			CooperatedKtAccount account = CooperationHarness.account("30" + i, "p");
			accounts.create(account);
			account.setTimeStamp("2020/01/0" + i + " 00:00:00");
			accounts.update(account);
		}
		AndroidKtActivityImpl main = screens.open(AndroidKtActivityImpl.class, new Intent(Intent.ACTION_MAIN));
		terminal.start();
		AlertDialog auth = authDialog(main);
		((TextView) auth.findViewById(R.id.auth_dialog_user)).setText("30-1");
		ScreenActions.ok(auth);
		assertEquals(main.getString(R.string.text_input_error_format),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(AndroidKtService.Mode.KT_MODE, service.getMode());

		auth = authDialog(main);
		((TextView) auth.findViewById(R.id.auth_dialog_user)).setText("202");
		((CheckBox) auth.findViewById(R.id.auth_dialog_save_check)).setChecked(true);
		int from = terminal.pbx.getReceivedCount();
		ScreenActions.ok(auth);
		assertEquals(AndroidKtService.Mode.COOPERATION_MODE, service.getMode());
		List<? extends CooperatedKtAccount> saved = service.getDatabase().getDaoFactory()
				.getCooperatedKtAccountDao().find();
		assertEquals(5, saved.size());
		assertEquals("202", saved.get(0).getExtensionNo());
		assertEquals("302", saved.get(4).getExtensionNo());
		// saving a stored account again keeps the other four
		accounts = service.getDatabase().getDaoFactory().getCooperatedKtAccountDao();
		// 303 is already stored, so creating it again must not grow the list past five.
		accounts.create(CooperationHarness.account("303", "p"));
		assertEquals(5, accounts.find().size());

		// The system-data stand-in refuses 202: the start fails before any registration.
		int failed = main.getResources().getInteger(R.integer.notify_id_data_sync_failed);
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		TestTerminal.await("the data sync failure", () -> shadowOf(notifications).getNotification(failed) != null);
		assertEquals("202", last(terminal.web.getRequests()).getId());
		// Every command sent since the OK is scanned, and none may be an IP register request.
		for (PbxStub.Command command : terminal.pbx.getReceived().subList(from, terminal.pbx.getReceivedCount())) {
			assertFalse(command.getCode() == PbxStub.IP_REGISTER_REQUEST);
		}
		assertFalse(service.getKt().isActivate());
	}

	@Test
	public void linkageAnswersOneToThreeShowErrorsZeroLinksAndADeactivationReinitialises() throws Exception {
		// The stub is set with -1 before the start. The test then sends each linkage answer
		// itself.
		terminal.pbx.setLinkageAnswerResult(-1);
		AndroidKtService service = screens.create(2, false);
		terminal.start();
		service.changeCooperationMode(CooperationHarness.account("201", "ktpass01"));
		KtCooperationActivity workspace = screens.workspace();
		terminal.awaitFrames(0, PbxStub.SOFTPHONE_UP, 1);
		Dialog activating = CooperationHarness.activatingDialog();
		assertNotNull(activating);
		for (String error : new String[] { "022", "023", "024" }) {
			terminal.pbx.sendLcdClear(0x02);
			terminal.pbx.sendLinkageAnswer(Integer.parseInt(error) - 21);
			TestTerminal.await("LCD error " + error, () -> CooperationHarness.lcdLine(activating, 1).startsWith(error));
		}
		assertFalse(service.getKt().isActivate());
		// Answer 0 is the one that activates the link and closes the activating dialog.
		terminal.pbx.sendLinkageAnswer(0);
		TestTerminal.await("the link", () -> workspace.isActivate());
		assertNull(CooperationHarness.activatingDialog());

		int from = terminal.pbx.getReceivedCount();
		// A deactivation must register and send softphone-up again, show the deactivated dialog
		// and bring back the activating dialog.
		terminal.pbx.sendLinkageDeactivation();
		terminal.awaitFrames(from, PbxStub.IP_REGISTER_REQUEST, 1);
		terminal.awaitFrames(from, PbxStub.SOFTPHONE_UP, 1);
		String title = workspace.getString(R.string.cooperated_kt_deactivated_dialog_title);
		TestTerminal.await("the deactivated dialog", () -> CooperationHarness.shownDialog(title) != null);
		assertNotNull(CooperationHarness.activatingDialog());
	}

	@Test
	public void offHookAndTonesOtherThanRingersAreIgnored() throws Exception {
		AndroidKtService service = screens.link(false);
		Context context = RuntimeEnvironment.getApplication();
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		int from = terminal.pbx.getReceivedCount();
		// Off-hook and the off-hook key must send nothing on the alpha bus, so the first frame
		// after them is the dial notice from key 1.
		service.getRegulatedAndroidKt().offhook();
		service.getRegulatedAndroidKt().click(BasicKeyType.OFF_HOOK_KEY);
		service.getRegulatedAndroidKt().click(BasicKeyType.DIAL_KEY_1);
		assertEquals(PbxStub.ALPHA_DIAL_NOTICE, terminal.awaitFrames(from, PbxStub.ALPHA_BUS_UP, 1).get(0).getAlphaCode());

		// A splash tone goes to the ring stream (here: vibration) in KT mode; here only the ringer does.
		from = terminal.pbx.getReceivedCount();
		terminal.pbx.sendTone(PbxStub.ALPHA_SPLASH_TONE_CONTROL, 0x01, 0x01);
		// Waiting for the response to this terminal check gives the splash tone time to be handled
		// before vibration is checked.
		terminal.pbx.sendTerminalCheck(1, 2);
		screens.awaitAlpha(from, PbxStub.ALPHA_REQ_RESPONSE);
		assertFalse(shadowOf(vibrator).isVibrating());
		terminal.pbx.sendTone(PbxStub.ALPHA_RINGER_CONTROL, 0x01, 0x01);
		TestTerminal.await("the ringer", () -> shadowOf(vibrator).isVibrating());
	}

	@Test
	public void dialIntentsOpenTheCooperationDialerWhichDialsThroughTheLinkedKt() throws Exception {
		screens.link(false);
		AndroidKtActivityImpl privileged = screens.open(AndroidKtActivityImpl.class,
				new Intent("android.intent.action.CALL_PRIVILEGED", Uri.parse("tel:0312345678")));
		// CALL_PRIVILEGED starts the cooperation dialer at once.
		assertEquals(KtCooperationDialingActivity.class.getName(),
				shadowOf(privileged).getNextStartedActivity().getComponent().getClassName());
		AndroidKtActivityImpl main = screens.open(AndroidKtActivityImpl.class,
				new Intent(Intent.ACTION_DIAL, Uri.parse("tel:03-1234-5678")));
		assertTrue(main.isFinishing());
		KtCooperationDialingActivity dialer = screens.open(KtCooperationDialingActivity.class,
				shadowOf(main).getNextStartedActivity());
		assertEquals("0312345678", text(dialer.findViewById(R.id.dial_edit_text)));

		int from = terminal.pbx.getReceivedCount();
		dialer.findViewById(R.id.off_hook_button).performClick();
		// outgoing(1, ...) builds the expected parameters: type 1, then each digit, with '0' sent
		// as 0x0A.
		assertArrayEquals(CooperationHarness.outgoing(1, "0312345678"),
				screens.awaitAlpha(from, PbxStub.ALPHA_ORG_INSTRUCTION).getAlphaParameters());
		// After dialling, the dialer starts the workspace again.
		assertEquals(KtCooperationActivity.class.getName(),
				shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theModeChangeMenuReturnsToTheKtScreenAndRegistration() throws Exception {
		AndroidKtService service = screens.link(false);
		KtCooperationActivity workspace = screens.workspace();
		int from = terminal.pbx.getReceivedCount();
		// Wi-Fi off: the KT registration waits for the main screen, whose bind starts the kt, so the
		// finished workspace is closed before the activation (the system pauses it at once).
		TestTerminal.setWifi(false);
		ScreenActions.menu(workspace, R.id.menu_kt_cooperation_mode_change);
		assertEquals(AndroidKtService.Mode.KT_MODE, service.getMode());
		assertTrue(workspace.isFinishing());
		TestTerminal.setWifi(true);
		AndroidKtActivityImpl main = screens.open(AndroidKtActivityImpl.class, shadowOf(workspace).getNextStartedActivity());
		TestTerminal.await("the KT activation", () -> main.isActivate());
		byte[] register = terminal.awaitFrames(from, PbxStub.IP_REGISTER_REQUEST, 1).get(0).getBody();
		// These four bytes differ from the cooperation register checked in the first test, showing
		// that the kt registers with its own values again.
		assertArrayEquals(new byte[] { 0, 1, 0, (byte) 180 }, Arrays.copyOfRange(register, 12, 16));
	}

	@Test
	public void appFinishStopsTheService() throws Exception {
		screens.link(false);
		KtCooperationActivity workspace = screens.workspace();
		// App finish must finish the workspace, stop AndroidKtService and so close the PBX
		// connection.
		ScreenActions.menu(workspace, R.id.menu_kt_cooperation_app_finish);
		assertTrue(workspace.isFinishing());
		assertEquals(AndroidKtService.class.getName(),
				shadowOf(workspace).getNextStoppedService().getComponent().getClassName());
		TestTerminal.await("the closed PBX link", () -> !terminal.pbx.isConnected());
	}

	private static AlertDialog authDialog(AndroidKtActivityImpl main) {
		// The mode-change menu opens the auth dialog, taken as the latest alert dialog.
		ScreenActions.menu(main, R.id.menu_kt_mode_change);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(AlertDialog dialog, int id) {
		return text(dialog.findViewById(id));
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	private static <T> T last(List<T> list) {
		// Used on request lists that the assertions expect to be non-empty; an empty list throws.
		return list.get(list.size() - 1);
	}
}
