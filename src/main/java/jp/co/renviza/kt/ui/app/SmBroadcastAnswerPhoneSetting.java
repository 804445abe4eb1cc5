/*
 * Puts the phone into broadcast answerphone setting mode and shows the line keys so the user can
 * choose lines. When the database is bound, it looks up the service key and dials extension, enter
 * and that service key. Line keys of types 1 to 3 are drawn as free and recorded in enabledViews;
 * all others are drawn as disabled. Only keys in enabledViews take clicks, and only they get their
 * own lamp view. onOk sends enter and returns to the base activity, and every pause ends the call.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.core.KeyChangeListener;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.database.DatabaseException;
import jp.co.renviza.kt.ui.widget.LineKeyView;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

public class SmBroadcastAnswerPhoneSetting extends AbstractLineKeyUiActivity {

	/**
	 * Keys made selectable by updateLineKeyView, filled while the line keys are drawn. getLamp and
	 * onLineKeyClick consult it.
	 */
	private Map<KeyType,LineKeyView> enabledViews = Utils.newHashMap();;
	
	@Override
	protected String title() {
		return getString(R.string.sm_broadcast_answer_phone_setting_title);
	}
	
	@Override
	protected void onOk() throws IllegalArgumentException, DatabaseException {
		new AbstractSystemMenuActivity.Dialer(getKt(), getDb().getDaoFactory(), service)
						.key(BasicKeyType.ENTER_KEY).execute();
		startActivity(ActivityStarters.base(this)
				 .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				 .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				);
		super.onOk();
	}
	
	@Override
	protected KeyChangeListener getLamp(KeyType keyType) {
		// Keys that are not selectable fall back to the base class lamp lookup. Selectable keys
		// are updated through their own view.
		if(!enabledViews.containsKey(keyType)) {
			return super.getLamp(keyType);
		} else {
			return enabledViews.get(keyType);
		}
	}

	@Override
	protected void onLineKeyClick(KeyType lkType) {
		if(enabledViews.containsKey(lkType)) {
			getKt().click(lkType);
		}
	}

	@Override
	protected void onPause() {
		// Ends the current call on every pause, before the base pause runs.
		getKt().endCall();
		super.onPause();
	}

	@Override
	protected void onDatabaseBind() {
		try {
			DaoFactory daoFactory = getDb().getDaoFactory();
			// 216: サービスキーの種別
			Map<Integer, LineKeyInformation> svklkInfoOption = daoFactory.getLineKeyInformationDao().findByType(216);
			// Without a service key nothing can be dialed, so the screen logs the failure, tells
			// the user and closes. The early return also skips super.onDatabaseBind.
			if(svklkInfoOption.isEmpty()) {
				LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_GET_SERVICE_KEY.toString());
				Toast.makeText(getApplicationContext(),
											 getString(R.string.sm_broadcast_answer_phone_setting_not_found_svk),
											 Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			
			// If several service keys exist, the first one the map's iterator yields is used.
			new AbstractSystemMenuActivity.Dialer(getKt(), daoFactory, service)
				.key(BasicKeyType.EXTENSION_KEY)
				.key(BasicKeyType.ENTER_KEY)
				.linekey(svklkInfoOption.values().iterator().next().getNumber())
				.execute();
		} catch (IllegalArgumentException e) {
			Log.e("kt.ui.app", "サポートされていないダイヤルコードの入力が行われました。");
			Toast.makeText(this, "サポートされていないダイヤルコードの入力が行われました。", Toast.LENGTH_SHORT).show();
		} catch (DatabaseException e) {
			Log.e("kt.ui.app", "データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。");
			Toast.makeText(this, "データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。", Toast.LENGTH_SHORT).show();
		} catch (NullPointerException e) {
			Log.e("kt.ui.app", "データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。");
			Toast.makeText(this, "データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。", Toast.LENGTH_SHORT).show();
		}
		// Runs after the dialing and also after any caught exception, but not after the early
		// return above.
		super.onDatabaseBind();
	}

	@Override
	protected void updateLineKeyView(LineKeyView lkView,
																	 LineKeyInformation lkInfo,
																	 LineKeyDisplayInformation lkDisplayInfo) {
		Drawable backDrawable = null;
		// 種別 1, 2, 3 のラインキーのみ有効にする
		if(lkInfo.getType() == 1 ||
		   lkInfo.getType() == 2 ||
		   lkInfo.getType() == 3 ) {
			backDrawable = getResources().getDrawable(R.drawable.lk_free);
			enabledViews.put(BasicKeyType.valueOf(lkInfo.getNumber()), lkView);
		} else {
			backDrawable = getResources().getDrawable(R.drawable.lk_disable);
		}
		lkView.setOffDrawable(backDrawable);
	}
	
}
