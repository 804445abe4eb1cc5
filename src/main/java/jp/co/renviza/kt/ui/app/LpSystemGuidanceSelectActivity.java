/*
 * Lists numbered choices for a guidance setting and, once the user confirms, passes the chosen
 * number to the mode's handler. initField must run first: it stores the mode, which both source
 * and onItemClick switch on, and keeps any further arguments. After the handler runs, onOk returns
 * to the base activity unless quick-button cooperation takes over. displayMode lets a cancel close
 * only the confirmation step.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.database.DatabaseException;
import jp.co.renviza.kt.util.Utils;

/**
 * ガイダンスファイルの設定＜動作モード＞タブで動作モードの登録または 録音ボックスの選択をする。
 */
public class LpSystemGuidanceSelectActivity extends AbstractSystemMenuActivity {
    /**
     * REGISTER_BOX lists 100 entries numbered 0–99. REGISTER_MODE lists 99 entries numbered 1–99.
     */
    private static final int MAX_SIZE = 100;
    private enum DisplayMode {
        CONFIRM_REGISTRY,
        SHOW_ITEM,
    }
    /**
     * Set to CONFIRM_REGISTRY while the confirmation dialog is up, so onCancel can tell a dialog
     * cancel from leaving the screen.
     */
    private DisplayMode displayMode = DisplayMode.SHOW_ITEM;
    private LpSystemGuidanceActivity.Mode mode = null;
	/**
	 * Arguments after the mode, forwarded in order ahead of the selected number.
	 */
	private List<Object> modeArguments = Utils.<Object>newArrayList();
	private int no = 0;

	@Override
	protected List<String> source() {
		List<String> source = Utils.<String>newArrayList();
		// A null mode (initField not yet run) makes this switch throw NullPointerException.
		switch (mode) {
		case REGISTER_BOX:
	        for (int i=0; i<MAX_SIZE; i++) {
	            source.add(getString(R.string.lp_system_guidance_select_number_format, i));
	        }
	        break;
		case REGISTER_MODE:
	        // Rows are shifted by one, so position 0 shows 1 and position 98 shows 99.
	        for (int i=0; i<MAX_SIZE-1; i++) {
	            source.add(getString(R.string.lp_system_guidance_select_number_format, i+1));
	        }
	        break;
		default:
		    break;
		}
        return source;
	}
	@Override
	protected String title() {
	    return getString(R.string.lp_system_guidance_select_title);
	}
	@Override protected void initField(Iterator<?> arguments) throws IllegalArgumentException, ClassCastException, NoSuchElementException {
	    mode = (LpSystemGuidanceActivity.Mode)arguments.next();
	    while (arguments.hasNext()) {
	    	modeArguments.add(arguments.next());
	    }
	}
	@Override protected void onItemClick(int position) {
		displayMode = DisplayMode.CONFIRM_REGISTRY;
		switch (mode) {
		case REGISTER_BOX:
		    // These mappings must mirror the numbering in source(): in REGISTER_MODE, clicking
		    // position 4 stores 5.
		    no = position;
		    break;
		case REGISTER_MODE:
		    no = position + 1;
		    break;
		default:
		    break;
		}
		showConfirmationDialog(getString(R.string.register_confirmation_text));
	}
	@Override protected void onOk() throws IllegalArgumentException, DatabaseException {
		List<Object> parameter = Utils.<Object>newArrayList();
		parameter.addAll(modeArguments);
		// The handler receives the extra arguments first and the number last, for example [a, b,
		// 5].
		parameter.add(no);
		mode.handle(this, parameter.iterator());
        if (!registerQuickButtonCooperationModeIf()) {
        	Intent starter = service.getBaseActivity();
        	starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(starter);
        	super.onOk();
        }
	}
    @Override protected void onCancel() {
    	// The first cancel after a click only leaves the confirmation state. A later cancel falls
    	// through to the parent.
    	if (displayMode.equals(DisplayMode.CONFIRM_REGISTRY)) {
    		displayMode = DisplayMode.SHOW_ITEM;
    	} else {
    		super.onCancel();
    	}
	}
}
