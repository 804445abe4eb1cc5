/*
 * Sends the function key and special dial 4008 to the phone system as soon as database binding
 * happens, then returns to the base screen. The list is empty and the title is a fixed string, so
 * there is no item to tap.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.database.DatabaseException;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * システムバージョン確認画面
 */
public class LpSystemVersionConfirmActivity extends AbstractSystemMenuActivity {

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#source
	 */
	@Override
	protected List<String> source() {
        return Collections.emptyList();
	}

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#title
	 */
	@Override
	protected String title() {
		return "システムバージョン確認";
	}

    /* (非 Javadoc)
     * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#onDatabaseBind()
     */
    @Override
    protected void onDatabaseBind() {
        // IllegalArgumentException or DatabaseException from building or sending the sequence is
        // logged and shown in a toast. The method still goes on to the return step below.
        try {
            dialing()
                .key(BasicKeyType.FUNCTION_KEY)
                .specialDial(4008)
                .execute(false);
        } catch (IllegalArgumentException | DatabaseException ex) {
            LoggerManager.getLogger("kt.ui.app").warning(
                    Messages.FAIL_TO_GET_DIAL_KEY.toString());
            Toast.makeText(getApplicationContext(),
                    getString(R.string.toast_message_fail_to_get_dial_key),
                    Toast.LENGTH_LONG).show();
        }
        
        // No FLAG_ACTIVITY_CLEAR_TOP is set here; the screen finishes itself, and
        // super.onDatabaseBind runs only on this branch.
        if (!registerQuickButtonCooperationModeIf()) {
            // ベース画面に戻る
            Intent starter = service.getBaseActivity();
            startActivity(starter);
            finish();
            super.onDatabaseBind();
        }
    }
}
