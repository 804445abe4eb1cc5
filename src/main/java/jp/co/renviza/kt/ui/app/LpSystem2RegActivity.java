/*
 * Shows a three-item menu: the first item opens the settings screen, and the other two ask for a
 * dial string and then send a key sequence to the phone. The item click stores a special-dial code
 * in function. onOk reads that code later, after the dialog closes, so a click must come before
 * OK. A valid entry is sent as extension key, the stored code, the digits, then enter.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.database.DatabaseException;

/**
 * 2REGアクティビティ.<br>
 * 
 */
public class LpSystem2RegActivity extends AbstractSystemMenuActivity {
	/** 特番 */
	private int function = 0;

	@Override
	protected List<String> source() {
		return Arrays.asList(getString(R.string.lp_system_2reg_setting),
				getString(R.string.lp_system_2reg_start),
				getString(R.string.lp_system_2reg_stop));
	}

	@Override
	protected String title() {
		return getString(R.string.lp_system_2reg_title);
	}

	@Override
	protected void onItemClick(int position) {
		// The position indexes the list from source(): 0 is settings, 1 is start and 2 is stop.
		// Any other value does nothing.
		switch (position) {
			case 0:
				startActivity(ActivityStarters.lp2RegSetting(this));
				break;
			case 1:
				// Kept in a field because onOk runs only after the dialog closes and has no other
				// way to know which item was chosen.
				function = 3106;
				showEditableDialog(
						getString(
								R.string.lp_system_2reg_source_dial_number_format,
								source().get(position)), 3); // 開始
				break;
			case 2:
				function = 3089;
				showEditableDialog(
						getString(
								R.string.lp_system_2reg_source_dial_number_format,
								source().get(position)), 3); // 停止
				break;
		}
	}

	@Override
	protected void onOk() throws IllegalArgumentException, DatabaseException {
		String dial = getDialogEditText();
		// One or more of 0-9, '*' or '#' is required, so an empty entry fails too. For example,
		// "12#" passes and "12a" fails. On failure only a toast is shown and nothing is dialed.
		if (!dial.matches("[0-9*#]+")) {
			Toast.makeText(this, getString(R.string.invalid_dial_message_text),
					Toast.LENGTH_SHORT).show();
		} else {
			// The chain order is the key order sent. For example, start with "201" gives
			// EXTENSION, 3106, "201", ENTER.
			dialing().key(BasicKeyType.EXTENSION_KEY)
					.specialDial(function)
					.dial(dial)
					.key(BasicKeyType.ENTER_KEY)
					.execute();

			if (!registerQuickButtonCooperationModeIf()) {
				Intent starter = service.getBaseActivity();
				// With FLAG_ACTIVITY_CLEAR_TOP, a base activity already on the back stack is
				// brought forward and the activities above it are closed, instead of a second copy
				// being stacked.
				starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(starter);
			}
		}
	}

	/**
	 * Nothing to undo here, because the next item click overwrites function.
	 */
	@Override
	protected void onCancel() {
	}

}
