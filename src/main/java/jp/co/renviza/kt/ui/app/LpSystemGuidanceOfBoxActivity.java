/*
 * Chooses the box whose guidance will be set, either the first box line key whose parameter2 is 2
 * or an extension number typed into a dialog. It then starts the guidance selection screen with
 * REGISTER_BOX and either that key's number or -1 with the typed number. The mode field records
 * which path was taken, so that onResume can show the number dialog again on returning from the
 * extension path.
 */
package jp.co.renviza.kt.ui.app;

import android.widget.Toast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.database.DatabaseException;
import jp.co.renviza.kt.database.LineKeyInformationDao;
import jp.co.renviza.kt.ui.LineKeyName;

public class LpSystemGuidanceOfBoxActivity extends AbstractSystemMenuActivity {

	/**
	 * SELECT_GUIDANCE_NUMBER_FROM_EXTENSION makes onResume show the number dialog again,
	 * SELECT_GUIDANCE_NUMBER_FROM_SVK makes it return to the list, and
	 * SHOW_DIALOG_OF_EXTENSION_NUMBER makes cancel close only the dialog.
	 */
	private enum Mode {
		SELECT_GUIDANCE_NUMBER_FROM_SVK,
		SELECT_GUIDANCE_NUMBER_FROM_EXTENSION,
		SHOW_DIALOG_OF_EXTENSION_NUMBER,
		SHOW_ITEM;
	}

	private Mode mode = Mode.SHOW_ITEM;

	@Override
	protected List<String> source() {
		return Arrays.asList(
				this.getString(R.string.lp_system_guidance_of_box_self_box),
				this.getString(R.string.lp_system_guidance_of_extension_number));
	}

	@Override
	protected String title() {
		return this.getString(R.string.lp_system_guidance_of_box_title);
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
				// Stops at the first box in map order whose parameter2 is 2; if none matches, a
				// caution dialog is shown and nothing is started.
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

			mode = Mode.SELECT_GUIDANCE_NUMBER_FROM_SVK;
			startActivity(ActivityStarters.lpGuidanceSelect(this), LpSystemGuidanceActivity.Mode.REGISTER_BOX, svkNo);
			break;
		case 1:
			mode = Mode.SHOW_DIALOG_OF_EXTENSION_NUMBER;
			// The dialog for the extension number is opened with the arguments 3 and true.
			showEditableDialog(getString(R.string.lp_system_guidance_extension_number_input), 3, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onOk() throws IllegalArgumentException, DatabaseException {
		mode = Mode.SELECT_GUIDANCE_NUMBER_FROM_EXTENSION;
		String extensionNo = getDialogEditText();
		// Accepts one or more of the digits 0 to 9, * and #; for example 12# passes, while an
		// empty string or a space fails and shows a toast.
		if ( ! extensionNo.matches("[0-9*#]+")) {
			Toast.makeText(this, this.getString(R.string.invalid_dial_message_text), Toast.LENGTH_SHORT).show();
		} else {
			startActivity(ActivityStarters.lpGuidanceSelect(this), LpSystemGuidanceActivity.Mode.REGISTER_BOX, -1, extensionNo);
		}
	}

	@Override
	protected void onCancel() {
		// While the number dialog is open, cancel closes only the dialog and keeps the screen.
		if(mode.equals(Mode.SHOW_DIALOG_OF_EXTENSION_NUMBER)) {
			mode = Mode.SHOW_ITEM;
		} else {
			super.onCancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from a guidance selection started with a typed number reopens the number
		// dialog, while the line key path returns to the plain list.
		if (mode == Mode.SELECT_GUIDANCE_NUMBER_FROM_EXTENSION) {
			mode = Mode.SHOW_DIALOG_OF_EXTENSION_NUMBER;
			showEditableDialog(getString(R.string.lp_system_guidance_extension_number_input), 3, true);
		} else if (mode == Mode.SELECT_GUIDANCE_NUMBER_FROM_SVK) {
			mode = Mode.SHOW_ITEM;
		}
	}
}
