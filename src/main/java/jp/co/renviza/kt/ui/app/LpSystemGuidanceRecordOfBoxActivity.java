/*
 * Starts guidance recording for a box by dialing the extension key and special dial 3094, followed
 * by either the first box line key whose parameter2 is 2 or an extension number typed into a
 * dialog. After dialing, if registerQuickButtonCooperationModeIf returns false, the app base
 * activity is started and this screen is left. The mode field only decides whether cancel closes
 * the number dialog or the screen.
 */
package jp.co.renviza.kt.ui.app;

import android.widget.Toast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.database.DatabaseException;
import jp.co.renviza.kt.database.LineKeyInformationDao;
import jp.co.renviza.kt.ui.LineKeyName;

public class LpSystemGuidanceRecordOfBoxActivity extends AbstractSystemMenuActivity {

	private enum Mode {
		SHOW_DIALOG_OF_BOX_NUMBER,
		SHOW_ITEM;
	}

	Mode mode = Mode.SHOW_ITEM;

	@Override
	protected List<String> source() {
		return Arrays.asList(
				this.getString(R.string.lp_system_guidance_of_box_self_box),
				this.getString(R.string.lp_system_guidance_of_extension_number));
	}

	@Override
	protected String title() {
		return this.getString(R.string.lp_system_guidance_record_of_box_title);
	}

	@Override
	protected void onItemClick(int position) {

		switch (position) {
		case 0:
			LineKeyInformationDao lineKeyInfoDao = getDb().getDaoFactory().getLineKeyInformationDao();
			Map<Integer, LineKeyInformation> boxLkInformations = lineKeyInfoDao.findByType(LineKeyName.BOX.getKey());
			boolean isPlayBox = false;
			int svkNo = -1;
			for (LineKeyInformation boxLk : boxLkInformations.values()) {
				// Only the first box in map order whose parameter2 is 2 is used; without one a
				// caution dialog is shown and nothing is dialed.
				if (boxLk.getParameter2() == 2) {
					isPlayBox = true;
					svkNo = boxLk.getNumber();
					break;
				}
			}

			if (false == isPlayBox) {
				showCautionDialog(getString(R.string.dialog_message_not_found_box_for_play));
				break;
			}
			dialing().key(BasicKeyType.EXTENSION_KEY).specialDial(3094).linekey(svkNo).execute();
			// The dialing has already happened at this point, and the screen stays open only when
			// registerQuickButtonCooperationModeIf returns true.
			if (!registerQuickButtonCooperationModeIf()) {
				startActivity(service.getBaseActivity());
				LpSystemGuidanceRecordOfBoxActivity.this.finish();
			}
			break;
		case 1:
			mode = Mode.SHOW_DIALOG_OF_BOX_NUMBER;
			showEditableDialog(getString(R.string.lp_system_guidance_extension_number_input), 3, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onOk() throws IllegalArgumentException, DatabaseException {
		String extensionNo = getDialogEditText();
		// Accepts one or more of the digits 0 to 9, * and #; other input shows a toast, and the
		// dialog flow goes on without dialing.
		if ( ! extensionNo.matches("[0-9*#]+")) {
			Toast.makeText(this, this.getString(R.string.invalid_dial_message_text), Toast.LENGTH_SHORT).show();
		} else {
			dialing().key(BasicKeyType.EXTENSION_KEY).specialDial(3094).dial(extensionNo).execute();
			if (!registerQuickButtonCooperationModeIf()) {
				startActivity(service.getBaseActivity());
				// The superclass onOk runs only after the base activity has been started.
				super.onOk();
			}
		}
	}

	@Override
	protected void onCancel() {
		// While the number dialog is open, cancel closes only the dialog and keeps this screen.
		if(mode.equals(Mode.SHOW_DIALOG_OF_BOX_NUMBER)) {
			mode = Mode.SHOW_ITEM;
		} else {
			super.onCancel();
		}
	}
}
