/*
 * Offers two items, registering and clearing an answerphone key. Registering opens a separate
 * selection activity. Clearing asks for confirmation and, on OK, looks up line keys of type 132
 * and sends a key sequence with the first match's number. mode records whether a clear
 * confirmation is pending, so onCancel can close just that dialog or leave the screen.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 留守番電話ボタン登録アクティビティ.<br>
 * 
 */
public class LpSystemAnswerphoneKeyRegistryActivity extends
		AbstractSystemMenuActivity {

	/** 項目リスト. */
	List<String> itemList = new ArrayList<String>();
	/** モード */
	Mode mode = Mode.SELECT_ITEM;

	@Override
	protected List<String> source() {
		// The list is rebuilt on every call, and clearing it first stops repeated calls from
		// duplicating entries. onItemClick reads itemList, so source() must have run before any
		// click.
		itemList.clear();
		itemList.add(getString(R.string.lp_system_answerphone_key_registry_setting));
		itemList.add(getString(R.string.lp_system_answerphone_key_registry_clearing));
		return itemList;

	}

	@Override
	protected String title() {
		return getString(R.string.lp_system_answerphone_key_registry_title);
	}

	@Override
	protected void onOk() {
		// mode is reset first, so the screen returns to menu mode even when the lookup below finds
		// nothing.
		mode = Mode.SELECT_ITEM;

		// SVK種別のラインキーを取得する
		Map<Integer, LineKeyInformation> map = getDb().getDaoFactory()
				.getLineKeyInformationDao().findByType(132);
		// When no key of that type exists, a toast is shown and nothing is sent.
		if (map.isEmpty()) {
			LoggerManager.getLogger("kt.ui.app").warning(
					Messages.FAIL_TO_GET_SERVICE_KEY.toString());
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.lp_system_answerphone_key_registry_failed_not_set_svk),
					Toast.LENGTH_LONG).show();
		} else {
			// If several keys match, the one used follows the map's iteration order.
			LineKeyInformation svk = map.values().iterator().next();
			// Key order sent: EXTENSION, ENTER, the line key number, ENTER.
			dialing().key(BasicKeyType.EXTENSION_KEY)
					.key(BasicKeyType.ENTER_KEY)
					.linekey(svk.getNumber())
					.key(BasicKeyType.ENTER_KEY)
					.execute();

			if (!registerQuickButtonCooperationModeIf()) {
				Intent starter = service.getBaseActivity();
				startActivity(starter);
			}
		}
	}

	@Override
	protected void onCancel() {
		// Cancelling the clear confirmation only returns mode to SELECT_ITEM, while cancelling
		// from the menu goes to the base class.
		if (mode == Mode.SELECT_ITEM) {
			super.onCancel();
		} else {
			mode = Mode.SELECT_ITEM;
		}
	}

	@Override
	protected void onItemClick(int position) {
		// Items are matched by label text rather than by position, so each branch stays tied to
		// its label even if the list order changes.
		if (itemList.get(position).equals(
				getString(R.string.lp_system_answerphone_key_registry_setting))) {
			// [ 設定する ] が押下されたことを判定
			Intent starter = ActivityStarters
					.lpSystemAnswerphoneKeyRegistrySelectActivity(this);
			// Registration happens in the other activity, and mode is left unchanged.
			startActivity(starter);
		} else if (itemList.get(position).equals(
				getString(R.string.lp_system_answerphone_key_registry_clearing))) {
			// [ 消去する ] が押下されたことを判定
			mode = Mode.CONFIRM_CLEAR;
			// mode is set before the dialog opens so onCancel can tell this confirmation apart
			// from a menu-level cancel.
			showConfirmationDialog(getString(R.string.dialog_title_cancel_confirmation));
		}
	}

	/**
	 * SVKボタン機能のモード定義.<br>
	 * 
	 */
	private static enum Mode {
		/** クリア */
		CONFIRM_CLEAR,
		/** メニュー選択 */
		SELECT_ITEM
	}
}
