/*
 * Offers two absence-call-transfer actions. Setting opens the detail screen to enter a source and
 * a destination; release asks for one extension number in a dialog. onOk handles only that release
 * dialog: it sends the extension key, the enter key, special code 5084, the typed number and
 * enter, then returns to the base activity.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.text.InputType;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.database.DatabaseException;
import jp.co.renviza.kt.util.Utils;

public class SmAbsenceCallTransferSetting extends AbstractSystemMenuActivity {
	
	@Override
	protected String title() {
		return getString(R.string.sm_system_absence_call_transfer_setting_title);
	}

	@Override
	protected List<String> source() {
		return Arrays.asList(getString(R.string.sm_system_absence_call_transfer_setting),
												getString(R.string.sm_system_absence_call_transfer_setting_release));
	}

	@Override
	protected void onItemClick(int position) {
		switch(position){
		case 0:
			startActivity(ActivityStarters.smAbsenceCallTransferDetail(this));
			break;
		case 1:
			showEditableDialog(getString(R.string.sm_system_absence_call_tranfer_setting_release_extension_no), InputType.TYPE_CLASS_PHONE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCancel() {}

	@Override
	protected void onOk() throws IllegalArgumentException, DatabaseException {
		String message = getDialogEditText();
		// An empty entry only shows the not-enough-information toast. Nothing is dialed and
		// super.onOk is not called.
		if(Utils.isNullOrEmpty(message)) {
			Toast.makeText(this, R.string.information_not_enough_message, Toast.LENGTH_LONG).show();
		} else {
			dialing()
				.key(BasicKeyType.EXTENSION_KEY)
				.key(BasicKeyType.ENTER_KEY)
				.specialDial(5084)
				.dial(message)
				.key(BasicKeyType.ENTER_KEY).execute();
			startActivity(ActivityStarters.base(this)
						 .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						 .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
			);
			super.onOk();
		}
	}

}
