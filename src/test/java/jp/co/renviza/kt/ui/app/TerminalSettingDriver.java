package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;

/** Walks the settings screens as a user does: menu, list rows, DbPopupDialog answers. */
final class TerminalSettingDriver {

	private TerminalSettingDriver() {
	}

	/** Main screen → menu 端末設定 → hub row 0 → "yes" → the terminal individual settings list. */
	static TerminalIndividualSetting openIndividualSettings(TestTerminal terminal) {
		AndroidKtActivityImpl main = terminal.launch(AndroidKtActivityImpl.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		shadowOf(main).clickMenuItem(R.id.menu_terminal_setting);
		TerminalSettingActivity hub = open(terminal, main, TerminalSettingActivity.class);
		tap(hub, 0);
		ScreenActions.ok(dialog());
		return open(terminal, hub, TerminalIndividualSetting.class);
	}

	/** Launches the screen the activity started last, which must be of this class. */
	static <T extends Activity> T open(TestTerminal terminal, Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return terminal.launch(type, intent);
	}

	/** Taps a row of the settings list; false for a disabled row. */
	static boolean tap(Activity screen, int row) {
		return ScreenActions.tap(screen, R.id.terminal_setting_list, row);
	}

	/** The second line the list shows for a row. */
	static String value(Activity screen, int row) {
		ListView list = (ListView) screen.findViewById(R.id.terminal_setting_list);
		return ((TextView) list.getAdapter().getView(row, null, list)
				.findViewById(android.R.id.text2)).getText().toString();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the row, types the text into its input dialog and presses OK. */
	static void enter(Activity screen, int row, String text) {
		tap(screen, row);
		AlertDialog input = dialog();
		EditText edit = (EditText) input.findViewById(R.id.db_text_input_dialog);
		if (edit == null) {
			edit = (EditText) input.findViewById(R.id.db_password_edit_text);
		}
		edit.setText(text);
		ScreenActions.ok(input);
	}

	/** Enters a value that must be refused with this error popup. */
	static void refused(Activity screen, int row, String text, int messageId) {
		enter(screen, row, text);
		assertEquals(text, screen.getString(messageId), shadowOf(dialog()).getMessage().toString());
	}
}
