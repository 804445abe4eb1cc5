/*
 * Builds the menu labels for a call-history entry and shows them as an AlertDialog list. The click
 * listener receives the chosen index, so the meaning of each index depends on whether KT is
 * activated and on the mode. In cooperation mode newItem builds the list and appends a favorite
 * quick-button entry. Otherwise the add-prefix entry comes first only when KT is activated.
 */
package jp.co.renviza.kt.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.util.Utils;

/**
 * 受話履歴機能選択用ダイアログクラス
 */
public class CallHistryFunctionSelectDialog {

	/** 受話履歴のメニューアイテム数 */
	private static final int CALLHISTRY_ITEM_NUM = 4;

	/** コンテキスト */
	private Context context;

	/** メニューアイテム */
	private String[] items = null;

	/** プリフィクス機能があるか */
	private boolean isPrefixItem = false;

	/** アイテムのクリックリスナー */
	private DialogInterface.OnClickListener clickListener = null;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param isKtActivated Ktが有効か？（プレフィクス機能有効）かどうか、有効=true
	 * @param mode 動作モード
	 */
	public CallHistryFunctionSelectDialog(Context context, boolean isKtActivated, AndroidKtService.Mode mode) {
		this.context = context;
		this.isPrefixItem = isKtActivated;

		// Cooperation mode goes through newItem; the other modes build fixed arrays with the same
		// order minus the favorite entry.
		if (mode.equals(AndroidKtService.Mode.COOPERATION_MODE)) {
			this.items = newItem(context,isKtActivated,mode);
		} else {
			// プレフィクス機能の有無に応じて、選択肢を分ける
			if(isPrefixItem) {
				// With the prefix entry first, delete sits at index 3.
				this.items = new String[CALLHISTRY_ITEM_NUM];
				this.items[0] = this.context.getString(R.string.callhistry_menu_add_prefix);
				this.items[1] = this.context.getString(R.string.callhistry_menu_display_phone_appl);
				this.items[2] = this.context.getString(R.string.callhistry_menu_regist_telbook);
				this.items[3] = this.context.getString(R.string.callhistry_menu_delete);
			} else {
				// Without the prefix entry every index shifts down by one, so delete sits at index
				// 2.
				this.items = new String[CALLHISTRY_ITEM_NUM -1];
				this.items[0] = this.context.getString(R.string.callhistry_menu_display_phone_appl);
				this.items[1] = this.context.getString(R.string.callhistry_menu_regist_telbook);
				this.items[2] = this.context.getString(R.string.callhistry_menu_delete);
			}
		}
	}

	/**
	 * プリフィクスメニューがあるかを返します。
	 * @return プリフィクスメニューがある場合true, ない場合false
	 */
	public boolean isPrefixItem() {
		// Callers can use this to translate a clicked index into an action.
		return isPrefixItem;
	}

	/**
	 * クリックリスナーを設定します。
	 * @param clickListener クリックリスナー
	 */
	public void setOnClickListener(DialogInterface.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	/**
	 * 受話履歴機能選択ダイアログを表示します。
	 */
	public void show(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(context.getString(R.string.dialog_title_call_histry));
		// The listener must be set with setOnClickListener before show, because it is passed to
		// the builder here.
		dialogBuilder.setItems(this.items ,clickListener);
		dialogBuilder.show();
	}

	/**
	 * Example: KT activated in cooperation mode gives prefix, phone app, phone book, delete and
	 * favorite (5 entries); without KT the same mode gives 4.
	 */
	private static String[] newItem(Context context, boolean isKtActivated, AndroidKtService.Mode mode) {
		List<String> listItems = Utils.newArrayList();
		if (isKtActivated) {
			listItems.add(context.getString(R.string.callhistry_menu_add_prefix));
		}
		listItems.add(context.getString(R.string.callhistry_menu_display_phone_appl));
		listItems.add(context.getString(R.string.callhistry_menu_regist_telbook));
		listItems.add(context.getString(R.string.callhistry_menu_delete));

		if (mode.equals(AndroidKtService.Mode.COOPERATION_MODE)) {
			listItems.add(context.getString(R.string.callhistry_menu_register_favorite_quick_button));
		}
		return listItems.toArray(new String[listItems.size()]);
	}
}
