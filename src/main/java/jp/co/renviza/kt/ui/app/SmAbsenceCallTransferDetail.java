/*
 * Collects a transfer source extension and a destination extension for absence call transfer, then
 * sends both to the exchange as one key sequence. A row tap sets state and opens an input dialog.
 * onOk then either stores the dialog text into the field named by state or, when state is NONE,
 * treats the press as the final confirm. Each OK on an input dialog and each cancel reset state to
 * NONE, so the next OK is the confirm unless another row is tapped first.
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

public class SmAbsenceCallTransferDetail extends AbstractSystemMenuActivity {
	
	/**
	 * Which field the open input dialog is editing. NONE means no input dialog is open, so OK and
	 * Cancel act on the screen itself.
	 */
	private State state = State.NONE;
	
	private String source = "";
	
	private String destination = "";
	
	enum State {
		NONE, SOURCE, DESTINATION;
	}
	
	@Override
	protected boolean isEnabledNavigationMenu() {
		return true;
	}

	@Override
	protected String title() {
		return getString(R.string.sm_system_absence_call_transfer_setting_title);
	}

	@Override
	protected List<String> source() {
		return Arrays.asList(getString(R.string.sm_system_transfer_source_extension_no),
				getString(R.string.sm_system_tranfer_destination_extension_no));
	}

	@Override
	protected void onItemClick(int position) {
		switch(position) {
		case 0:
			state = State.SOURCE;
			showEditableDialog(getString(R.string.sm_system_transfer_source_extension_no), InputType.TYPE_CLASS_PHONE);
			break;
		case 1:
			state = State.DESTINATION;
			showEditableDialog(getString(R.string.sm_system_tranfer_destination_extension_no), InputType.TYPE_CLASS_PHONE);
			break;
		default:
			state = State.NONE;
			break;
		}
	}
	
	@Override
	protected void onCancel() {
		// Cancel on an input dialog only discards that entry. The base cancel behaviour runs only
		// when no field is being edited.
		if(state.equals(State.NONE)) {
			super.onCancel();
		}
		state = State.NONE;
	}

	@Override
	protected void onOk() throws IllegalArgumentException, DatabaseException {
		if(state.equals(State.SOURCE)) {
			source = getDialogEditText();
			state = State.NONE;
		} else if (state.equals(State.DESTINATION)) {
			destination = getDialogEditText();
			state = State.NONE;
		} else {
			// Both numbers must be entered. For example, with only source set, the toast shows and
			// nothing is dialed.
			if(Utils.isNullOrEmpty(source) || Utils.isNullOrEmpty(destination)) {
				Toast.makeText(this, R.string.information_not_enough_message, Toast.LENGTH_LONG).show();
			} else {
				dialing()
					.key(BasicKeyType.EXTENSION_KEY)
					.key(BasicKeyType.ENTER_KEY)
					.specialDial(5084)
					.dial(source)
					.dial(destination)
					.key(BasicKeyType.ENTER_KEY).execute();
				startActivity(ActivityStarters.base(this)
							 .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							 .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				);
			}
		}
	}
}
