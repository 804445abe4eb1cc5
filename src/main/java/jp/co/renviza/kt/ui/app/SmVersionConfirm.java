/*
 * Shows no list or title; once the database is bound it sends the function key with special dial
 * 4022, returns to the base screen, and closes itself.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;

import java.util.Collections;
import java.util.List;

import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.database.DatabaseException;
import jp.co.renviza.kt.util.logging.LoggerManager;

public class SmVersionConfirm  extends AbstractSystemMenuActivity {

	@Override
	protected List<String> source() {
		return Collections.emptyList();
	}

	@Override
	protected String title() {
		return "";
	}

	
	@Override
	protected void onDatabaseBind() {
		try {
			dialing().key(BasicKeyType.FUNCTION_KEY)
							.specialDial(4022)
							.execute(false);
			
			startActivity(ActivityStarters.base(this).addFlags(
  					Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(
  					Intent.FLAG_ACTIVITY_CLEAR_TOP));
			
		} catch (IllegalArgumentException e) {
			 // Dial failures are only logged as warnings, never shown to the user.
			 LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_GET_DIAL_KEY.toString());
		} catch (DatabaseException e) {
			 LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_GET_SPECIAL_DIAL.toString(Integer.valueOf(4022)));
		}
		// Runs whether dialing succeeded or failed, so this activity never stays on screen.
		finish();
	}
}
