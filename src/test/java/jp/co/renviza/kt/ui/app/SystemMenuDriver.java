package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.stub.PbxStub;

/**
 * Drives the settings screens as a user does (list rows, dialog buttons, the screen an action
 * starts) and reads the keys the PBX stand-in received as text, e.g. "EXT ENT #510 3 ENT":
 * digits of one run are joined, EXT = extension key, Ln = line key n, other names = function keys.
 */
final class SystemMenuDriver {

	private static final String[] FUNCTION_KEYS = { "SPK", "MIC", "?2", "ENT", "FUNC", "HOLD", "HOOK", "CLR",
			"UP", "?9", "?A", "MENU", "?C", "?D", "?E", "DOWN" };

	private final TestTerminal terminal;

	/** Media players accept any source, as a device with the files does. */
	SystemMenuDriver(TestTerminal terminal) {
		this.terminal = terminal;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Shows the main screen of the created terminal, starts it and opens the menu's system setting. */
	<T extends Activity> T systemMenu(Class<T> type) throws Exception {
		AndroidKtActivityImpl main = terminal.launch(AndroidKtActivityImpl.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		terminal.start();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_system_setting));
		return next(type);
	}

	/** Opens the user individual settings list (as the terminal settings hub does) and taps a row. */
	void userSetting(int row) {
		UserIndividualSetting settings = terminal.launch(UserIndividualSetting.class,
				new Intent().setClassName("jp.co.renviza.kt", UserIndividualSetting.class.getName()));
		ScreenActions.tap(settings, R.id.terminal_setting_list, row);
	}

	/** Taps a row of a system menu's list. */
	static void tap(Activity activity, int position) {
		ScreenActions.tap(activity, R.id.system_menu_listview, position);
	}

	/** Types into the latest dialog's editor (if given) and presses its OK button. */
	static void ok(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) {
			((EditText) shadowOf(dialog).getView()).setText(text);
		}
		ScreenActions.ok(dialog);
	}

	static void ok() {
		ok(null);
	}

	/** Whether an activity of this type was started since the previous call (drains the record). */
	static boolean started(Class<? extends Activity> type) {
		return started(type.getName()) != null;
	}

	private static Intent started(String className) {
		Intent found = null;
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(className)) {
				found = next;
			}
		}
		return found;
	}

	/** The intent of the last screen of this type that was started. */
	static Intent intent(Class<? extends Activity> type) {
		Intent intent = started(type.getName());
		assertNotNull(type.getSimpleName() + " started", intent);
		return intent;
	}

	/** Launches the screen of this type that the last action started, as the program would show it. */
	<T extends Activity> T open(Class<T> type) {
		return terminal.launch(type, intent(type));
	}

	/** As open, for a screen that must stay open. */
	<T extends Activity> T next(Class<T> type) {
		T activity = open(type);
		assertFalse(type.getSimpleName() + " closed itself", activity.isFinishing());
		return activity;
	}

	/** Key frames received at index from or later, as text. */
	String keys(int from) {
		StringBuilder text = new StringBuilder();
		boolean lastDigit = false;
		List<PbxStub.Command> all = terminal.pbx.getReceived();
		for (PbxStub.Command command : all.subList(from, all.size())) {
			byte[] p = command.getAlphaParameters();
			String token;
			switch (command.getAlphaCode()) {
			case PbxStub.ALPHA_DIAL_NOTICE:
				token = String.valueOf("?1234567890*#".charAt(p[0]));
				break;
			case PbxStub.ALPHA_LINE_KEY_NOTICE:
				token = p[0] == 0 ? "EXT" : "L" + p[0];
				break;
			case PbxStub.ALPHA_FUNCTION_KEY_NOTICE:
				token = FUNCTION_KEYS[p[0]];
				break;
			default:
				continue;
			}
			boolean digit = "0123456789*#".indexOf(token) >= 0;
			text.append(text.length() == 0 || digit && lastDigit ? "" : " ").append(token);
			lastDigit = digit;
		}
		return text.toString();
	}

	/** Waits until the keys received from index from are the expected ones. */
	void awaitKeys(final int from, final String expected) throws Exception {
		try {
			TestTerminal.await(expected, new Callable<Boolean>() {
				public Boolean call() {
					return keys(from).equals(expected);
				}
			});
		} catch (AssertionError e) {
			assertEquals(expected, keys(from));
		}
	}

	int mark() {
		return terminal.pbx.getReceivedCount();
	}
}
