/*
 * Prefix selection dialog whose list contents depend on a PrefixDialogMode. Each mode supplies the
 * labels shown to the user and a parallel array of dial strings from resources. prefixOf turns a
 * chosen list index into its dial string. show displays a plain list that sends clicks straight to
 * the listener. build returns a single-choice builder that also records the chosen index for
 * getWhich. setOnClickListener must be called before show or build for clicks to be forwarded.
 */
package jp.co.renviza.kt.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.renviza.kt.R;

public class PrefixAddedDialog {

	/**
	 * プレフィックス選択ダイアログのモード
	 */
	public enum PrefixDialogMode {

		/**
		 * 基本画面のプレフィックス
		 */
		BASE {
			@Override
			public String[] getItems(Context context) {
				// Label order must match prefix_dials_base, because prefixOf indexes that array
				// with the position picked here.
				String[] items = new String[] {

				context.getString(R.string.prefix_item_184),
						context.getString(R.string.prefix_item_186),
						context.getString(R.string.prefix_item_international),
						context.getString(R.string.prefix_item_zero) };
				return items;

			}

			@Override
			public String[] getPrefixDials(Context context) {
				String[] prefixDials = context.getResources().getStringArray(
						R.array.prefix_dials_base);
				return prefixDials;
			}
		},
		/**
		 * 通話履歴からプレフィックスを付加
		 */
		CALLHISTORY {
			@Override
			public String[] getItems(Context context) {
				String[] items = new String[] {

				context.getString(R.string.prefix_item_184),
						context.getString(R.string.prefix_item_186),
						context
								.getString(R.string.prefix_item_international), };
				return items;

			}

			@Override
			public String[] getPrefixDials(Context context) {
				String[] prefixDials = context.getResources().getStringArray(
						R.array.prefix_dials_callhistory);
				return prefixDials;
			}
		},
		/**
		 * 電話帳、KT連携データからプレフィックスを付加
		 */
		KT_COOPERATION {
			@Override
			public String[] getItems(Context context) {
				String[] items = new String[] {

				context.getString(R.string.prefix_item_184),
						context.getString(R.string.prefix_item_186),
						context.getString(R.string.prefix_item_international),
						context.getString(R.string.prefix_item_none) };
				return items;

			}

			@Override
			public String[] getPrefixDials(Context context) {
				String[] prefixDials = context.getResources().getStringArray(
						R.array.prefix_dials_kt_cooperation);
				return prefixDials;
			}
		},
		;

		/**
		 * ダイアログの表示用データをリソースから取得します
		 *
		 * @param context
		 *            コンテキスト
		 * @return 表示用アイテム
		 */
		public abstract String[] getItems(Context context);

		/**
		 * プレフィックスを付加する発信用文字列をリソースから取得します
		 *
		 * @param context
		 *            コンテキスト
		 * @return プレフィックス文字列
		 */
		public abstract String[] getPrefixDials(Context context);
	}

	private Context context = null;
	private PrefixDialogMode mode = null;
	private DialogInterface.OnClickListener clickListener = null;
	private int which = -1;

	public PrefixAddedDialog(Context context, PrefixDialogMode mode) {
		super();
		this.context = context;
		this.mode = mode;
	}

	/**
	 * Each case reads the current mode's dial array, so the result equals
	 * mode.getPrefixDials(context)[which]; an index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String prefixOf(int which) {

		String prefix;
		switch (mode) {
		case BASE:
			prefix = PrefixDialogMode.BASE.getPrefixDials(context)[which];
			break;
		case CALLHISTORY:
			prefix = PrefixDialogMode.CALLHISTORY.getPrefixDials(context)[which];
			break;
		default:
			prefix = mode.getPrefixDials(context)[which];
			break;
		}
		return prefix;
	}

	/**
	 * ダイアログ表示時のクリックリスナを指定します
	 *
	 * @param clickListener
	 *            クリックリスナ
	 */
	public void setOnClickListener(DialogInterface.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void show() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(context.getString(R.string.dialog_title_prefix));
		// The listener receives the tapped position, and the plain item list closes the dialog
		// after the tap.
		dialogBuilder.setItems(mode.getItems(context), clickListener);
		dialogBuilder.show();
	}

	public AlertDialog.Builder build(String title) {

		final String[] items = mode.getItems(context);
		// Preselects the last item, e.g. index 3 for the four BASE or KT_COOPERATION labels and 2
		// for CALLHISTORY; the caller must create and show the returned builder.
		which = items.length - 1;
		return new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(items, which,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// The parameter shadows the field, hence the qualified name; the
								// index is stored before the listener runs, so getWhich already
								// sees it.
								PrefixAddedDialog.this.which = which;
								if (clickListener != null) {
									clickListener.onClick(dialog, which);
								}

							}
						});
	}

	/**
	 * Returns -1 until build is called, then the preselected last index until the user picks
	 * another item.
	 */
	public int getWhich() {

		return which;
	}
}
