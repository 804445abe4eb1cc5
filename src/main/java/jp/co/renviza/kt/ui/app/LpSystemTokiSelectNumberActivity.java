/*
 * Takes a dial string from the previous screen, offers TOKI numbers 1 to 99, and after
 * confirmation sends the registration to the phone system as a key and dial sequence. initField
 * validates the dial string, and onItemClick stores the chosen number and opens a confirmation
 * dialog. onOk builds the sequence from both values, then returns to the base screen when
 * registerQuickButtonCooperationModeIf returns false.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.util.Utils;

/**
 * TOKI登録選択画面
 * 
 * 1〜99までの数字を選択する画面
 */
public class LpSystemTokiSelectNumberActivity extends AbstractSystemMenuActivity {
	
	//==========================================
	// fields
	
	private static final int TOKI_NUMBER_MAX_SIZE = 99;
	
	/**
	 * Set only by initField, which accepts only digits, * and #.
	 */
	private String dial = "";

	/**
	 * Holds 1 to 99 once onItemClick runs; onOk sends it.
	 */
	private int tokiNo = 0;
	
	//==========================================
	// other methods
    
    @Override
    protected void initField(Iterator<?> arguments) throws IllegalArgumentException,
    		ClassCastException,
    		NoSuchElementException {
    	// next() throws NoSuchElementException when no argument is given, and the cast throws
    	// ClassCastException for a non-String. Null, or any character outside digits, * and #,
    	// becomes IllegalArgumentException.
    	dial = (String) arguments.next();
        if (Utils.isNull(dial) || !dial.matches("[0-9*#]+")) {
            throw new IllegalArgumentException();
        }
    }
    
	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#source
	 */
	@Override
	protected List<String> source() {
		List<String> source = new ArrayList<String>();
		// Builds 99 labels, with position p labelled p + 1.
		for (int i = 0; i < TOKI_NUMBER_MAX_SIZE; i++) {
			source.add(getString(R.string.lp_system_toki_select_number_label_format, i + 1));
		}
		return source;
	}

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#title
	 */
	@Override
	protected String title() {
		return getString(R.string.lp_system_toki_select_title_text);
	}

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#onItemClick
	 */
	@Override
	protected void onItemClick(int position) {
		// Position 0 gives 1 and position 98 gives 99.
		tokiNo = position + 1;
		
        showConfirmationDialog(getString(R.string.register_confirmation_text));
	}

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#onOk
	 */
	@Override
	protected void onOk() {
        // Sends extension key, special dial 3096, the dial string, the two-digit TOKI number and
        // enter. For example, dial "123" at position 4 sends "123" then "05".
        dialing()
            .key(BasicKeyType.EXTENSION_KEY)
            .specialDial(3096)
            .dial(dial)
            .dial(String.format("%02d", tokiNo))
            .key(BasicKeyType.ENTER_KEY)
            .execute();
        
        // On false, the base activity is started with FLAG_ACTIVITY_CLEAR_TOP and super.onOk runs;
        // on true, neither happens here.
        if (!registerQuickButtonCooperationModeIf()) {
            // ベース画面に戻る
            Intent starter = service.getBaseActivity();
            starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(starter);
            super.onOk();
        }
	}

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#onCancel
	 */
	@Override
	protected void onCancel() {
		// do nothing
	}
}
