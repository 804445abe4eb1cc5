/*
 * Lets the user pick one of three transfer-list numbers, type a telephone number into an editable
 * dialog, and send it as a dial sequence. onItemClick records the chosen slot, and onOk then reads
 * the dialog text, dials, and returns to the base screen.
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

public class SmTransferListSetting extends AbstractSystemMenuActivity {

	/**
	 * One-based slot of the tapped entry, or -1 when none is pending; both outcomes of onOk reset
	 * it to -1.
	 */
	private int positon = -1;
	
	@Override
	protected List<String> source() {
		return Arrays.asList(getString(R.string.sm_system_transfer_list_telno1),
				getString(R.string.sm_system_transfer_list_telno2),
				getString(R.string.sm_system_transfer_list_telno3));
	}

	@Override
	protected String title() {
		return getString(R.string.sm_system_transfer_list_title);
	}

	@Override
	protected void onItemClick(int position) {
		// Index 0 becomes slot 1 and index 2 becomes slot 3; this digit is dialed right after
		// special dial 3068.
		positon = position+1;
		
		showEditableDialog(
				getString(R.string.sm_system_transfer_list_telno),3);
	} 

	@Override
	protected void onOk() throws IllegalArgumentException, DatabaseException {

		String dial = getDialogEditText();
		
		// An empty entry or an unset slot shows an error toast instead of dialing, and only the
		// success path calls super.onOk.
		if(!Utils.isNullOrEmpty(dial)&& positon!=-1){
			dialing().key(BasicKeyType.EXTENSION_KEY)
					 .specialDial(3068)
					 .dial(String.valueOf(positon))
					 .dial(dial)
					 .key(BasicKeyType.ENTER_KEY)
					 .execute();
			
			startActivity(ActivityStarters.base(this).addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP));
			
			positon= -1;
			
			super.onOk();
		}else{
			Toast.makeText(this, getString(R.string.sm_system_transfer_list_error_tel_no), Toast.LENGTH_LONG).show();
			positon=-1;
		}
	} 

	@Override
	protected void onCancel() {
		
	}
}
