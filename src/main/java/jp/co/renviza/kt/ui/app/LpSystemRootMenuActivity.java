/*
 * Top level of the system menu: lists eight setting entries and opens the activity for the tapped
 * one through ActivityStarters, without extra arguments. The position of each label in source() is
 * the case number that opens its screen in onItemClick, so the two must be changed together.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import jp.co.renviza.kt.R;

/**
 * Systemメニューの中のRootを選択する画面
 */
public class LpSystemRootMenuActivity extends AbstractSystemMenuActivity {

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#source
	 */
	@Override
	protected List<String> source() {
		// Eight labels at positions 0 to 7, ending with system version confirmation at 7.
		return Arrays.asList(
				getString(R.string.lp_system_menu_incoming_melody_setting_text),
				getString(R.string.lp_system_menu_external_incoming_setting_text),
				getString(R.string.lp_system_menu_guidance_setting_text),
				getString(R.string.lp_system_menu_missed_transfer_setting_text),
				getString(R.string.lp_system_menu_answering_machine_setting_text),
                getString(R.string.lp_system_menu_mail_notice_and_2reg_setting_text),
                getString(R.string.lp_system_menu_toki_setting_text),
                getString(R.string.lp_system_menu_system_version_confirmation_text)
        );
	}

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#title
	 */
	@Override
	protected String title() {
		return getString(R.string.lp_system_menu_title_text);
	}

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#onItemClick
	 */
	@Override
	protected void onItemClick(int position) {
		Intent starter;
		// Each case starts its screen with no arguments; the default case ignores positions
		// outside 0 to 7.
		switch (position) {
		case 0:
			starter = ActivityStarters.lpSystemIncomingSound(this);
			startActivity(starter);
			break;
		case 1:
			starter = ActivityStarters.lpSystemIncomingCallRefusal(this);
			startActivity(starter);
			break;
		case 2:
			starter = ActivityStarters.lpGuidance(this);
			startActivity(starter);
			break;
		case 3:
			starter = ActivityStarters.lpSystemAbsenceCallTransfer(this);
			startActivity(starter);
			break;
		case 4:
			starter = ActivityStarters.lpSystemAnswerphoneKeyRegistryActivity(this);
			startActivity(starter);
			break;
        // Position 5 matches the mail notice and 2reg label, and position 6 the TOKI label.
        case 5:
            starter = ActivityStarters.lp2Reg(this);
            startActivity(starter);
            break;
		case 6:
			starter = ActivityStarters.lpTokiRegister(this);
			startActivity(starter);
			break;
		case 7:
			starter = ActivityStarters.lpSystemVersionConfirm(this);
			startActivity(starter);
			break;
		default:
			break;
		}
	}
}
