/*
 * Offers three settings for one function: disable, bulk and individual. The clicked position is
 * kept in settingType and read by onOk once the dialog is confirmed. Disable asks only for
 * confirmation, while bulk and individual ask for a dial string, which must be one or more of
 * digits, '*' or '#'. Every branch sends extension, enter and code 5003. Bulk then adds "##" plus
 * the dial, individual adds "**" plus the dial, and each ends with enter. Invalid input and an
 * IllegalArgumentException from the dialing chain both lead to the same log entry and toast.
 */
package jp.co.renviza.kt.ui.app;

import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 不在転送アクティビティ.<br>
 * 
 */
public class LpSystemAbsenceCallTransferActivity extends
		AbstractSystemMenuActivity {
	/** 不在転送タイプ : 解除 */
	private static final int ABSENCE_CALL_TRANSFER_TYPE_DISABLE = 0;
	/** 不在転送タイプ : 一括転送 */
	private static final int ABSENCE_CALL_TRANSFER_TYPE_BOTH = 1;
	/** 不在転送タイプ : 個別転送 */
	private static final int ABSENCE_CALL_TRANSFER_TYPE_INDIVIDUAL = 2;
	/** 設定するタイプ(解除、一括、個別) */
	private int settingType = -1;

	@Override
	protected List<String> source() {
		return Arrays.asList(
				getString(R.string.lp_system_absence_call_transfer_disable),
				getString(R.string.lp_system_absence_call_transfer_both),
				getString(R.string.lp_system_absence_call_transfer_individual));
	}

	@Override
	protected String title() {
		return getString(R.string.lp_system_absence_call_transfer_title);
	}

	@Override
	protected void onItemClick(int position) {
		// The position doubles as the type constant because source() lists the items in the order
		// 0 disable, 1 bulk, 2 individual. Reordering that list would change which key sequence is
		// sent.
		settingType = position;
		switch (position) {
			case ABSENCE_CALL_TRANSFER_TYPE_DISABLE : // 解除
				// Disable takes no input, so a confirmation dialog is used instead of an input
				// dialog.
				showConfirmationDialog(getString(R.string.dialog_title_absence_call_transfer_disable));
				break;
			case ABSENCE_CALL_TRANSFER_TYPE_BOTH : // 一括転送
				showEditableDialog(
						getString(R.string.dialog_title_absence_call_transfer_dial),
						3);
				break;
			case ABSENCE_CALL_TRANSFER_TYPE_INDIVIDUAL : // 個別転送
				showEditableDialog(
						getString(R.string.dialog_title_absence_call_transfer_dial),
						3);
				break;
		}
	}

	@Override
	protected void onOk() {
		try {
			switch (settingType) {
				case ABSENCE_CALL_TRANSFER_TYPE_DISABLE : // 解除
					// Key order sent: EXTENSION, ENTER, 5003, ENTER.
					dialing().key(BasicKeyType.EXTENSION_KEY)
							.key(BasicKeyType.ENTER_KEY)
							.specialDial(5003)
							.key(BasicKeyType.ENTER_KEY)
							.execute();
					break;
				case ABSENCE_CALL_TRANSFER_TYPE_BOTH : // 一括転送
					// On invalid input, the method logs, shows a toast and returns before the base
					// activity is launched, so the user stays on this screen.
					if (!getDialogEditText().matches("[0-9*#]+")) {
						LoggerManager.getLogger("kt.ui.app").warning(
								Messages.FAIL_TO_GET_DIAL_KEY.toString());
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.toast_message_fail_to_get_dial_key),
								Toast.LENGTH_LONG).show();
						return;
					}
					// The dialog text is read again here and is the same text that was just
					// validated. For example, "201" gives EXTENSION, ENTER, 5003, #, #, "201",
					// ENTER.
					dialing().key(BasicKeyType.EXTENSION_KEY)
							.key(BasicKeyType.ENTER_KEY)
							.specialDial(5003)
							.key(BasicKeyType.DIAL_KEY_SHARP)
							.key(BasicKeyType.DIAL_KEY_SHARP)
							.dial(getDialogEditText())
							.key(BasicKeyType.ENTER_KEY)
							.execute();
					break;
				case ABSENCE_CALL_TRANSFER_TYPE_INDIVIDUAL : // 個別転送
					if (!getDialogEditText().matches("[0-9*#]+")) {
						LoggerManager.getLogger("kt.ui.app").warning(
								Messages.FAIL_TO_GET_DIAL_KEY.toString());
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.toast_message_fail_to_get_dial_key),
								Toast.LENGTH_LONG).show();
						return;
					}
					// Same as bulk except two asterisks replace the two sharps. For example, "201"
					// gives EXTENSION, ENTER, 5003, *, *, "201", ENTER.
					dialing().key(BasicKeyType.EXTENSION_KEY)
							.key(BasicKeyType.ENTER_KEY)
							.specialDial(5003)
							.key(BasicKeyType.DIAL_KEY_ASTERISK)
							.key(BasicKeyType.DIAL_KEY_ASTERISK)
							.dial(getDialogEditText())
							.key(BasicKeyType.ENTER_KEY)
							.execute();
					break;
				// Reached while settingType is still -1, when no item has been clicked, and also
				// for any unexpected value. It returns without dialing or navigating.
				default :
					return;
			}
			// Runs only after a key sequence has been sent, because every other path returned
			// earlier.
			if (!registerQuickButtonCooperationModeIf()) {
				startActivity(service.getBaseActivity());
			}
		} catch (IllegalArgumentException e) {
			// onOk declares no exceptions, so an IllegalArgumentException from the dialing chain
			// is handled here, with the same log message and toast as invalid input.
			LoggerManager.getLogger("kt.ui.app").warning(
					Messages.FAIL_TO_GET_DIAL_KEY.toString());
			Toast.makeText(getApplicationContext(),
					getString(R.string.toast_message_fail_to_get_dial_key),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Nothing is reset, so settingType keeps the last clicked position until the next click.
	 */
	@Override
	protected void onCancel() {
	}
}
