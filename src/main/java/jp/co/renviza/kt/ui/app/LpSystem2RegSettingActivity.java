/*
 * Collects two dial strings in separate input dialogs and keeps them in fields across dialogs.
 * Once both are set, it sends them with special-dial code 3090. mode records which input dialog is
 * open, so onOk knows where to store the text. An OK that arrives while mode is NONE is the
 * dialing step. onCancel uses mode to decide between closing an input and leaving the screen.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.database.DatabaseException;
import jp.co.renviza.kt.util.Utils;

/**
 * 2REG設定アクティビティ.<br>
 * 
 */
public class LpSystem2RegSettingActivity extends AbstractSystemMenuActivity {
	/** モード */
	private Mode mode = Mode.NONE;
	/** 発信内線番号 */
	private String sourceInternalDial = "";
	/** お知らせ先ダイヤル */
	private String noticeDial = "";

	@Override
	protected List<String> source() {
		return Arrays
				.asList(getString(R.string.lp_system_2reg_source_dial_number),
						getString(R.string.lp_system_2reg_notice_dial_number));
	}

	@Override
	protected String title() {
		return getString(R.string.lp_system_2reg_setting);
	}

	@Override
	protected boolean isEnabledNavigationMenu() {
		return true;
	}

	@Override
	protected void onItemClick(int position) {
		switch (position) {
			case 0:
				// mode is set before the dialog opens so that the later onOk stores the text in
				// the matching field.
				mode = Mode.SOURCE_INTERNAL_DIAL_INPUT;
				showEditableDialog(source().get(position), 3);
				break;
			case 1:
				mode = Mode.NOTICE_DIAL_INPUT;
				showEditableDialog(source().get(position), 3);
				break;
		}
	}

	@Override
	protected void onOk() throws IllegalArgumentException, DatabaseException {
		switch (mode) {
			case SOURCE_INTERNAL_DIAL_INPUT:
				// mode is reset before validation, so after this input, valid or not, the next OK
				// with no dialog pending reaches the dialing branch.
				mode = Mode.NONE;
				sourceInternalDial = getDialogEditText();
				// A rejected entry clears the field rather than keeping an earlier valid value.
				// The field then has to be entered again before dialing.
				if (!sourceInternalDial.matches("[0-9*#]+")) {
					sourceInternalDial = "";
					Toast.makeText(this,
							getString(R.string.invalid_dial_message_text),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case NOTICE_DIAL_INPUT:
				mode = Mode.NONE;
				noticeDial = getDialogEditText();
				if (!noticeDial.matches("[0-9*#]+")) {
					noticeDial = "";
					Toast.makeText(this,
							getString(R.string.invalid_dial_message_text),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case NONE:
				// Both values are required. If either is empty, a toast is shown, nothing is sent
				// and mode stays NONE.
				if (Utils.isNullOrEmpty(noticeDial)
						|| Utils.isNullOrEmpty(sourceInternalDial)) {
					Toast.makeText(
							this,
							getString(R.string.information_not_enough_message),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The two strings are sent back to back with no key between them. For example,
				// "201" and "300" give EXTENSION, 3090, "201", "300", ENTER.
				dialing().key(BasicKeyType.EXTENSION_KEY)
						.specialDial(3090)
						.dial(sourceInternalDial)
						.dial(noticeDial)
						.key(BasicKeyType.ENTER_KEY)
						.execute();

				if (!registerQuickButtonCooperationModeIf()) {
					// クイックボタン連携モードでない場合はベースアクティビティを表示する
					Intent starter = service.getBaseActivity();
					starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(starter);
					// The base class onOk runs only on this branch, after the base activity is
					// started. It is skipped when registerQuickButtonCooperationModeIf returns
					// true.
					super.onOk();
				}
				break;
		}
	}

	@Override
	protected void onCancel() {
		// With no input pending, cancel goes to the base class. Otherwise it only ends the pending
		// input and keeps the values already stored.
		if (Utils.isEqual(mode, Mode.NONE)) {
			super.onCancel();
		} else {
			mode = Mode.NONE;
		}
	}

	private static enum Mode {
		/** 発信内線番号入力中 */
		SOURCE_INTERNAL_DIAL_INPUT,
		/** お知らせ先ダイヤル入力中 */
		NOTICE_DIAL_INPUT,
		/** 入力なし */
		NONE;
	}
}
