/*
 * System menu of connected functions with two rows. Talking monitor sends the function key and
 * special code 4023, then closes the screen; system version confirmation opens its own screen.
 * Dialing errors are caught here and reported in the log and a short toast instead of escaping the
 * click handler.
 */
package jp.co.renviza.kt.ui.app;

import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.database.DatabaseException;

public class SmConnectedFunction extends AbstractSystemMenuActivity {

	@Override
	protected String title() {
		return getString(R.string.sm_function_title);
	}

	@Override
	protected List<String> source() {
		return Arrays.asList(
			getString(R.string.sm_function_talking_monitor),
			getString(R.string.sm_function_system_version_confirmation_text)
		);
	}

	@Override
	protected void onItemClick(int position) {
		try {
			switch(position) {
			case 0:
				// 受話音モニタのダイヤルコードを入力。
				dialing()
					.key(BasicKeyType.FUNCTION_KEY)
					.specialDial(4023)
					.execute(false);
			
				// Closes only after execute has returned. If it throws, the catch blocks below run
				// and the screen stays open.
				finish();
				break;
			case 1:
				startActivity(ActivityStarters.smVersionConfirm(this));
				break;
			}
		} catch (IllegalArgumentException e) {
			Log.e("kt.ui.app", "サポートされていないダイヤルコードの入力が行われました。");
			Toast.makeText(this,"サポートされていないダイヤルコードの入力が行われました。", Toast.LENGTH_SHORT).show();
		} catch (DatabaseException e) {
			Log.e("kt.ui.app", "データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。");
			Toast.makeText(this,
				"データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。",
				Toast.LENGTH_SHORT).show();
		} catch (NullPointerException e) {
			Log.e("kt.ui.app", "データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。");
			Toast.makeText(this,
				"データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。",
				Toast.LENGTH_SHORT).show();
		}
	}
}
