/*
 * Lets the user choose between tone and melody ring patterns for one line key, then opens the
 * matching selection screen. The line key number received in initField is forwarded as that
 * screen's first argument.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.LineKeyInformation;

/**
 * 着信パターン種別選択画面
 */
public class LpSystemIncomingSoundTypeActivity extends AbstractSystemMenuActivity {
	
	//==========================================
	// fields
	
	// 枠ロックキーの番号
	private int lineKeyNo = 0;
	
	//==========================================
	// other methods

    @Override
    protected void initField(Iterator<?> arguments) {
        // The first argument must be an Integer; it is checked through checkLinekeyNo before it is
        // forwarded.
        lineKeyNo = (Integer) arguments.next();
        LineKeyInformation.checkLinekeyNo(lineKeyNo);
    }

    /* (非 Javadoc)
     * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#source
     */
    @Override
    protected List<String> source() {
        // The list order fixes the case numbers in onItemClick: 0 opens tone selection and 1 opens
        // melody selection.
        return Arrays.asList(
                getString(R.string.lp_system_incoming_sound_type_select_tone),
                getString(R.string.lp_system_incoming_sound_type_select_melody));
    }

    /* (非 Javadoc)
     * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#title
     */
    @Override
    protected String title() {
        return getString(R.string.lp_system_incoming_sound_type_select_title);
    }

    /* (非 Javadoc)
     * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#onItemClick
     */
    @Override
    protected void onItemClick(int position) {
        Intent starter;
        switch (position) {
        case 0:
            starter = ActivityStarters.lpSystemIncomingSoundTone(this);
            // Passing lineKeyNo lets the next screen's initField read it as its first argument.
            startActivity(starter, lineKeyNo);
            break;

        case 1:
            starter = ActivityStarters.lpSystemIncomingSoundMelody(this);
            startActivity(starter, lineKeyNo);
            break;

        // Positions other than 0 and 1 are ignored.
        default:
            break;
        }

    }
}
