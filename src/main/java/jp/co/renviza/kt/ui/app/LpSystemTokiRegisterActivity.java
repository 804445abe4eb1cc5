/*
 * Asks for a TOKI internal dial number in an editable dialog, checks it, and passes it to the
 * number selection screen. The single list entry only opens the dialog, onOk validates and moves
 * on, and onCancel does nothing.
 */
package jp.co.renviza.kt.ui.app;

import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import jp.co.renviza.kt.R;

/**
 * TOKI登録設定画面
 */
public class LpSystemTokiRegisterActivity extends AbstractSystemMenuActivity {
	
	//==========================================
	// other methods
	
	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#source
	 */
	@Override
	protected List<String> source() {
		return Arrays.asList(
				getString(R.string.lp_system_toki_register_toki_internal_dial_number_label));
	}

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#title
	 */
	@Override
	protected String title() {
		return getString(R.string.lp_system_toki_register_title_text);
	}

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#onItemClick
	 */
	@Override
	protected void onItemClick(int position) {
		// Every tap opens the same dialog, since the list has one entry; the label doubles as the
		// dialog text.
		showEditableDialog(
				getString(R.string.lp_system_toki_register_toki_internal_dial_number_label),
				3);
	}

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#onOk
	 */
	@Override
	protected void onOk() {
		String dial = getDialogEditText();
		// The pattern needs at least one digit, * or #, so an empty entry is rejected too. The
		// toast is shown and the return keeps this screen open.
		if (!dial.matches("[0-9*#]+")) {
			Toast.makeText(this, getString(R.string.invalid_dial_message_text), Toast.LENGTH_SHORT).show();
            return;
		}
		
		// The validated string becomes the first argument that
		// LpSystemTokiSelectNumberActivity.initField reads and checks again.
		startActivity(ActivityStarters.lpTokiSelectNumber(this), dial);
	}

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#onCancel
	 */
	@Override
	protected void onCancel() {
		// do nothing
	}
}
