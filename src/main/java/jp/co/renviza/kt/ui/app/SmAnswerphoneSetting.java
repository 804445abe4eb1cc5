/*
 * Switches the answerphone mode between response only and record. A row tap stores the digit for
 * that mode and asks for confirmation. onOk sends the menu key, digits 1, 4 and 3, the stored
 * digit and three clear keys, then goes back to the base activity.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.database.DatabaseException;

public class SmAnswerphoneSetting extends AbstractSystemMenuActivity {

	/**
	 * Mode digit passed to the exchange: "0" for response only and "1" for record. It stays empty
	 * if onOk runs without a matching row tap.
	 */
	private String parameter = "";
	
	@Override
	protected List<String> source() {
		return Arrays.asList(getString(R.string.sm_system_response_only),
												 getString(R.string.sm_system_record));
	}

	@Override
	protected String title() {
		return getString(R.string.sm_system_answerphone_setting_title);
	}

	@Override
	protected void onItemClick(int position) {
		switch(position){
		case 0:
			parameter = "0";
			break;
		case 1:
			parameter = "1";
			break;
		default:
			break;
		}
		showConfirmationDialog(getString(R.string.sm_system_answerphone_setting_confirm));
	}

	@Override
	protected void onOk() throws IllegalArgumentException, DatabaseException {
		dialing().key(BasicKeyType.MENU_KEY)
					 .key(BasicKeyType.DIAL_KEY_1)
					 .key(BasicKeyType.DIAL_KEY_4)
					 .key(BasicKeyType.DIAL_KEY_3)
					 .dial(parameter)
					 .key(BasicKeyType.CLEAR_KEY)
					 .key(BasicKeyType.CLEAR_KEY)
					 .key(BasicKeyType.CLEAR_KEY).execute(false);
		startActivity(ActivityStarters.base(this)
											 .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
											 .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		super.onOk();
	}

	@Override
	protected void onCancel() {}
}
