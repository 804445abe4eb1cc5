/*
 * A dialing screen that takes a number from a CALL_PRIVILEGED or DIAL intent, lets the user edit
 * it on an on-screen ten-key pad while the soft keyboard is kept hidden, and places the call
 * through KtCooperationProcessor when the off-hook button is pressed. Pad keys insert at the
 * cursor of the dial field, and the delete button removes the character before it. Colors and
 * wallpaper are redrawn from display information once the database is bound and again on
 * activation. A successful dial, or a status change to OFFERING or RINGBACK, moves to the
 * service's base activity, and onPause finishes this screen.
 */
package jp.co.renviza.kt.ui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.EnumSet;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.DisplayInformation;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.OutgoingRegulationException;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.database.DbConnection;
import jp.co.renviza.kt.ui.widget.PrefixAddedDialog;
import jp.co.renviza.kt.ui.widget.PrefixAddedDialog.PrefixDialogMode;
import jp.co.renviza.kt.ui.widget.WallpaperManager;
import jp.co.renviza.kt.util.AndroidUtils;
import jp.co.renviza.kt.util.RegexInputFilter;
import jp.co.renviza.kt.util.Utils;

public class KtCooperationDialingActivity extends AbstractAndroidKtActivity {
	/**
	 * Shared empty array passed as the extra-id argument of every key entry, so no entry allocates
	 * its own.
	 */
	private static final int[] DIAL_EMPTY = new int[0];
	/**
	 * Twelve dial keys, each pairing a key type, the character inserted into the dial field and
	 * its button id; onCreate walks this table to attach click listeners.
	 */
	static final KeyEntry[] DIAL_ENTRIES = { //
			KeyEntry.entry(BasicKeyType.DIAL_KEY_0, '0', R.id.ten_key_0_button, DIAL_EMPTY), //
			KeyEntry.entry(BasicKeyType.DIAL_KEY_1, '1', R.id.ten_key_1_button, DIAL_EMPTY), //
			KeyEntry.entry(BasicKeyType.DIAL_KEY_2, '2', R.id.ten_key_2_button, DIAL_EMPTY), //
			KeyEntry.entry(BasicKeyType.DIAL_KEY_3, '3', R.id.ten_key_3_button, DIAL_EMPTY), //
			KeyEntry.entry(BasicKeyType.DIAL_KEY_4, '4', R.id.ten_key_4_button, DIAL_EMPTY), //
			KeyEntry.entry(BasicKeyType.DIAL_KEY_5, '5', R.id.ten_key_5_button, DIAL_EMPTY), //
			KeyEntry.entry(BasicKeyType.DIAL_KEY_6, '6', R.id.ten_key_6_button, DIAL_EMPTY), //
			KeyEntry.entry(BasicKeyType.DIAL_KEY_7, '7', R.id.ten_key_7_button, DIAL_EMPTY), //
			KeyEntry.entry(BasicKeyType.DIAL_KEY_8, '8', R.id.ten_key_8_button, DIAL_EMPTY), //
			KeyEntry.entry(BasicKeyType.DIAL_KEY_9, '9', R.id.ten_key_9_button, DIAL_EMPTY), //
			KeyEntry.entry(BasicKeyType.DIAL_KEY_ASTERISK, '*', R.id.ten_key_asterisk_button, DIAL_EMPTY), //
			KeyEntry.entry(BasicKeyType.DIAL_KEY_SHARP, '#', R.id.ten_key_sharp_button, DIAL_EMPTY), //
	};

	/**
	 * Set in onCreate and null before it.
	 */
	private EditText dialEdit;
	/**
	 * Started in onResume and stopped in onPause.
	 */
	private ImeInvalidator imeInvalidator;

	public KtCooperationDialingActivity() {
		super();
		dialEdit = null;
		imeInvalidator = null;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.kt_cooperation_dialing_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.menu_prefix) {
			showPrefixDialog();
		}
		// The prefix item opens its dialog, but every item, including that one, is still passed to
		// the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStateChange(final KtStatus status) {
		// Only these two states navigate away; any other status is ignored.
		if (EnumSet.of(KtStatus.OFFERING, KtStatus.RINGBACK).contains(status)) {
			startActivity(service.getBaseActivity());
		}
	}

	@Override
	protected void onDatabaseBind() {
		super.onDatabaseBind();
		// refreshView reads from getDb, so the screen is drawn once the database is bound.
		refreshView();
	}

	@Override
	public void onActivated() {
		super.onActivated();
		String title = getString(R.string.kt_cooperation_activity_title);
		// 内線番号の表示
		String info = getString(R.string.kt_cooperation_title_info, this.service.getAccount().getExtensionNo());
		// The title gets the account's extension number appended.
		setTitle(title + info);
		refreshView();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard stays hidden because digits come from the on-screen pad.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.kt_cooperation_dialing);

		setTitle(R.string.kt_cooperation_activity_title);

		String dial = "";
		final Intent intent = getIntent();
		// A null intent is treated like any other unsupported action.
		final String action = Utils.isNull(intent) ? null : intent.getAction();
		if (Utils.isEqual(action, "android.intent.action.CALL_PRIVILEGED") || Utils.isEqual(action, Intent.ACTION_DIAL)) {
			dial = PhoneNumberUtils.getNumberFromIntent(intent, this);
			// Separators are stripped; for example "(03) 1234-5678" becomes "0312345678".
			dial = dial == null ? "" : dial.replaceAll("[^0-9^A-D^a-d^*^#]", "");
		} else {

			// Any other action opens with an empty field and a toast.
			Toast.makeText(this, R.string.invalid_dial_message_text, Toast.LENGTH_LONG).show();
		}
		imeInvalidator = new ImeInvalidator(getApplicationContext());

		dialEdit = AndroidUtils.viewOf(this, R.id.dial_edit_text);
		// Typed text is limited to digits, '*' and '#'.
		dialEdit.setFilters(new InputFilter[] { new RegexInputFilter("[0-9\\*#]*") });
		dialEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final Window activityWindow = getWindow();
				// Clicking the field must not bring up the keyboard, so it is hidden again here.
				activityWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		dialEdit.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(final View v, final MotionEvent event) {
				final Window activityWindow = getWindow();
				activityWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning false lets the field still handle the touch, so the cursor can be
				// placed.
				return false;
			}
		});
		dialEdit.setText(dial);
		// The cursor starts at the end of the prefilled number.
		dialEdit.setSelection(dial.length());

		final ImageButton deleteButton = AndroidUtils.viewOf(this, R.id.dial_delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				vibrate();
				onDialDelete();
			}
		});
		deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(final View v) {
				// A long press clears the whole field without the vibration a short press gives.
				onDialDeleteAll();
				// Returning true consumes the long press so the short-click delete does not also
				// run.
				return true;
			}
		});

		for (final KeyEntry entry : DIAL_ENTRIES) {
			// Each listener captures its own final entry, so every button inserts its own
			// character.
			AndroidUtils.viewOf(this, entry.firstId, entry.ids).setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					vibrate();
					onTenKeyClick(entry.code);
				}
			});
		}

		final ImageButton offhookButton = AndroidUtils.viewOf(this, R.id.off_hook_button);
		offhookButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				vibrate();
				onOffhook();
			}
		});

	}

	/**
	 * Casts the field's editable text to SpannableStringBuilder and edits it in place. Example:
	 * "123" with the cursor at 2 deletes index 1, giving "13" with the cursor at 1. With the
	 * cursor at 0 the first character is removed instead and the cursor stays at 0.
	 */
	protected void onDialDelete() {
		final SpannableStringBuilder dialEditSpannableStringBuilder = SpannableStringBuilder.class.cast(dialEdit
				.getText());
		final int dialEditLength = dialEditSpannableStringBuilder.length();
		if (dialEditLength == 0) {
			return;
		}
		if (dialEdit.getSelectionStart() == 0) {
			dialEditSpannableStringBuilder.delete(dialEdit.getSelectionStart(), dialEdit.getSelectionStart() + 1);
		} else {
			// The position is saved before setText, because resetting the text moves the
			// selection.
			final int selectionStart = dialEdit.getSelectionStart() - 1;
			dialEditSpannableStringBuilder.delete(dialEdit.getSelectionStart() - 1, dialEdit.getSelectionStart());
			dialEdit.setText(dialEditSpannableStringBuilder.toString());
			dialEdit.setSelection(selectionStart);
		}
	}

	protected void onDialDeleteAll() {
		dialEdit.setText("");
		dialEdit.setSelection(0);
	}

	/**
	 * An empty field does nothing. A regulated call shows a notice and stays on this screen; a
	 * successful dial moves to the base activity.
	 */
	protected void onOffhook() {
		try {
			final String dial = dialEdit.getText().toString();
			if (!Utils.isNullOrEmpty(dial)) {
				final KtCooperationProcessor processor = new KtCooperationProcessor(this.service);
				processor.dial(1, dial);
				startActivity(service.getBaseActivity());
			}
		} catch (final OutgoingRegulationException e) {
			showRegulationNotifyDialog(e);
		}
	}

	@Override
	protected void onPause() {
		// Finishing on pause means leaving the screen discards the number being typed.
		imeInvalidator.stop();
		this.finish();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Started with the dial field's window token, paired with stop in onPause.
		imeInvalidator.start(dialEdit.getWindowToken());
	}

	/**
	 * Inserts the key at the cursor and moves the cursor past it. Example: "12" with the cursor at
	 * 1 and key '5' gives "152" with the cursor at 2.
	 */
	protected void onTenKeyClick(final char code) {
		final SpannableStringBuilder dialEditSpannableStringBuilder = SpannableStringBuilder.class.cast(dialEdit
				.getText());
		int insertIndex = dialEdit.getSelectionStart();

		dialEditSpannableStringBuilder.insert(insertIndex, String.valueOf(code));
		dialEdit.setText(dialEditSpannableStringBuilder.toString());
		dialEdit.setSelection(++insertIndex);
	}

	/**
	 * キー押下時に振動させる
	 */
	void vibrate() {
		// Each key press vibrates for 50 ms.
		vibrate(50);
	}

	/**
	 * Prefixダイアログを表示する.
	 */
	private void showPrefixDialog() {

		// The dialog passes the index of the chosen prefix as which, and prefixOf maps that index
		// to the prefix text.
		final PrefixAddedDialog prefixAddDialog = new PrefixAddedDialog(this, PrefixDialogMode.CALLHISTORY);
		prefixAddDialog.setOnClickListener(new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {

				// 変更前の選択位置及び入力値を取得
				int curPos = dialEdit.getSelectionStart();
				final String prev = dialEdit.getText().toString();

				// 前部を追加し、再設定する
				dialEdit.setText(prefixAddDialog.prefixOf(which) + prev);

				// 追加した文字列の分選択位置をずらす
				curPos += prefixAddDialog.prefixOf(which).length();
				// The cursor stays on the same digit; for example "123" with the cursor at 1 and
				// prefix "0" gives "0123" with the cursor at 2.
				dialEdit.setSelection(curPos);
			}
		});
		prefixAddDialog.show();
	}

	private void showRegulationNotifyDialog(final OutgoingRegulationException e) {

		// Shows a fixed title and message.
		new AlertDialog.Builder(this) //
				.setTitle(getString(R.string.regulated_dialg_title)) //
				.setMessage(getString(R.string.regulated_dialg_message)) //
				.show();
	}

	private void vibrate(final long time) {
		final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(time);
	}

	/**
	 * 連携ダイヤル画面を再描画する
	 */
	private void refreshView() {
		// 表示情報の取得
		final DbConnection database = getDb();
		final DaoFactory factory = database.getDaoFactory();
		// Display settings are read from the record with key 1.
		final DisplayInformation displayInformation = factory.getDisplayInformationDao().read(1);

		// 文字色
		final TextColorUpdator updator = TextColorUpdator.getUpdator(displayInformation.getCharacterColor());
		final LinearLayout ktView = AndroidUtils.viewOf(this, R.id.kt);
		updator.update(ktView);

		// 背景
		if (displayInformation.isWallpaper()) {
			final WallpaperManager wallpaperManager = WallpaperManager.getWallpaperManager();
			try {
				// The lock is held while the wallpaper is read, and the finally block releases it
				// even if loading throws.
				wallpaperManager.lock();

				AndroidUtils.showBackgroudImg(this, ktView, wallpaperManager.getWallpaper(getApplicationContext()));
			} finally {
				wallpaperManager.unlock();
			}
		} else {
			// With wallpaper off, a null image is passed for the background.
			AndroidUtils.showBackgroudImg(this, ktView, null);
		}

		// 入力画面の設定
		final LinearLayout dialEditor = AndroidUtils.viewOf(this, R.id.dial_edit);
		// The same color updater used for the whole screen is applied to the dial input area.
		updator.updateDialEditor(dialEditor);

	}
}
