/*
 * Offers four incoming-call refusal options and, after confirmation, sends a key sequence that
 * sets the chosen option. source must run before any click, because it also builds the map from
 * list position to RefuseType that onItemClick reads. onOk sends extension, enter, special number
 * 5010, the option's digit and enter. It then returns to the base activity unless quick-button
 * cooperation handles it.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.util.Mappable;
import jp.co.renviza.kt.util.Utils;

/**
 * 着信拒否モード
 */
public class LpSystemIncomingCallRefusalActivity extends AbstractSystemMenuActivity {

	@Override protected List<String> source() {
	    // Built here, not at field initialisation, so a click depends on this list having been
	    // produced. The string order below matches the enum positions 0–3.
	    refuseTypes = Utils.mapping(RefuseType.values());
		return Arrays.asList(getString(R.string.lp_system_incoming_call_refuse_disable), getString(R.string.lp_system_incoming_call_refuse_both), getString(R.string.lp_system_incoming_call_refuse_external), getString(R.string.lp_system_incoming_call_refuse_extension));
	}
	@Override protected String title() {
	    return getString(R.string.lp_system_incoming_call_refuse_title);
	}

	private RefuseType refuseType = null;
	private Map<Integer, RefuseType> refuseTypes = null;

	/**
	 * position is the list row and dial is the digit sent. They do not follow the same order: BOTH
	 * at row 1 dials "3" and EXTENSION at row 3 dials "1".
	 */
	private enum RefuseType implements Mappable<Integer> {
	    DISABLE(0, "0", R.string.dialog_title_incoming_call_refuse_disable),
	    BOTH(1, "3", R.string.dialog_title_incoming_call_refuse_both),
	    EXTERNAL(2, "2", R.string.dialog_title_incoming_call_refuse_external),
	    EXTENSION(3, "1", R.string.dialog_title_incoming_call_refuse_extension),
	    ;
	    private final int position;
	    private final String dial;
	    private final int dialogTitleId;
	    private RefuseType(int position, String dial, int dialogTitleId) {
	        this.position = position;
	        this.dial = dial;
	        this.dialogTitleId = dialogTitleId;
	    }
	    public String getDialogTitle(Context context) {
	        return context.getString(dialogTitleId);
	    }
		@Override
		public Integer getKey() {
			return position;
		}
		public String getDial() {
			return dial;
		}
	}
	@Override protected void onItemClick(int position) {
        // Kept for onOk, which reads its dial digit after the user confirms.
        refuseType = refuseTypes.get(position);
        showConfirmationDialog(refuseType.getDialogTitle(this));
	}
	/**
	 * Empty override, so none of the parent's cancel handling runs and refuseType keeps the last
	 * choice.
	 */
	@Override protected void onCancel() {
	}
	@Override protected void onOk() {
	    // Choosing EXTERNAL, for example, sends extension, enter, 5010, "2", enter.
	    dialing().key(BasicKeyType.EXTENSION_KEY)
	             .key(BasicKeyType.ENTER_KEY)
                 .specialDial(5010)
                 .dial(refuseType.getDial())
                 .key(BasicKeyType.ENTER_KEY)
                 .execute();
	    if (!registerQuickButtonCooperationModeIf()) {
	    	Intent starter = service.getBaseActivity();
        	starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(starter);
	    }
    }
}
