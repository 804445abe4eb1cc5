/*
 * Lists the system-menu entries from a string-array resource under a resource title, and opens the
 * matching settings screen when an entry is tapped. The base activity supplies the list and calls
 * onItemClick with the tapped index.
 */
package jp.co.renviza.kt.ui.app;

import java.util.Arrays;
import java.util.List;

import jp.co.renviza.kt.R;

public class SmSystemMenu extends AbstractSystemMenuActivity {

	@Override
	protected List<String> source() {
		String[] entries = getResources().getStringArray(
				R.array.sm_system_menu_entries);
		return Arrays.asList(entries);
	}

	@Override
	protected String title() {
		return getString(R.string.sm_system_menu_title_text);
	}
	
	 
	@Override
	protected void onItemClick(int position) {
		// Positions 0 to 6 must follow the order of sm_system_menu_entries, and any index above 6
		// falls to the default branch and does nothing.
		switch (position) {
		case 0:
			startActivity(ActivityStarters.smIncomingCallRefusalSetting(this));
			break;
			
		case 1:
			startActivity(ActivityStarters.smAnswerphoneSetting(this));
			break;
			
		case 2:
			startActivity(ActivityStarters.smIndividualAnswerPhoneSetting(this));
			break;
			
		case 3:
			startActivity(ActivityStarters.smBroadcastAnswerPhoneSetting(this));
			break;
			
		case 4:
			startActivity(ActivityStarters.smServicesOutsideSetting(this));
			break;
		
		case 5:
			startActivity(ActivityStarters.smAbsenceCallTransferSetting(this));
			break;	
		
		case 6:
			startActivity(ActivityStarters.smVersionConfirm(this));
			break;
		
		default:
			break;
		}
	}
}
