/*
 * Maps each options-menu item id to the action it triggers on the main activity. Each constant
 * holds one menu resource id, which getKey exposes so a handler can be looked up by the selected
 * item's id. Its handle method then works on the given AndroidKtActivityImpl through that
 * activity's kt core, service, database and its fields dialEdit, isRecording, oneTouchRegistNumber
 * and status. Handlers that change conference or recording state finish with
 * invalidateOptionsMenu, so the menu is rebuilt to match the new state.
 */
package jp.co.renviza.kt.ui.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.CooperatedKtAccount;
import jp.co.renviza.kt.bean.OneTouchDial;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.core.ConferenceType;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.database.CooperatedKtAccountDao;
import jp.co.renviza.kt.database.OneTouchDialDao;
import jp.co.renviza.kt.ui.widget.AuthDialog;
import jp.co.renviza.kt.ui.widget.DbPopupDialog;
import jp.co.renviza.kt.ui.widget.PrefixAddedDialog;
import jp.co.renviza.kt.util.Mappable;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * メニューハンドラ
 * 
 * メニュー種類ごとのハンドラを実装します。
 * 
 */
enum MenuHandler implements Mappable<Integer> {

	/**
	 * Shows a chooser built from the core's conference types, labelled through
	 * CONFERENCE_TYPE_RESOURCES, and starts whichever conference type the user picks.
	 */
	MEETING(R.id.menu_meeting) {
		@Override
		void handle(final AndroidKtActivityImpl impl) {
			final List<ConferenceType> conferenceTypes = impl.getKt()
					.getConferenceTypes();

			String[] displayNames = new String[conferenceTypes.size()];
			for (int i = 0; i < conferenceTypes.size(); i++) {
				Integer resourceId = CONFERENCE_TYPE_RESOURCES
						.get(conferenceTypes.get(i));
				// A type with no label resource still gets an empty entry, so the label array
				// stays index-aligned with conferenceTypes and the clicked index picks the
				// matching type.
				if (Utils.isNull(resourceId)) {
					displayNames[i] = "";
				} else {
					displayNames[i] = impl.getString(resourceId);
				}
			}

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(impl);
			dialogBuilder.setTitle("");
			dialogBuilder.setItems(displayNames,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// 会議開始
							ConferenceType conferenceType = conferenceTypes
									.get(which);
							// Every chosen type begins a conference; only ORALLY also switches the
							// activity into its oral-conference handling.
							impl.getKt().beginConference(conferenceType);

							if (Utils.isEqual(conferenceType, ConferenceType.ORALLY)) {
								impl.startConferenceOrally();
							}

							// メニューを再構築
							impl.invalidateOptionsMenu();

						}
					});

			dialogBuilder.show();

		}
	},

	/**
	 * Ends the current conference and rebuilds the menu so the meeting items reflect that no
	 * conference is running.
	 */
	MEETING_CANCEL(R.id.menu_meeting_cancel) {
		@Override
		void handle(AndroidKtActivityImpl impl) {

			// 会議キャンセル
			impl.getKt().endConference();

			// メニューを再構築
			impl.invalidateOptionsMenu();

		}
	},

	ONETOUCH_ADD(R.id.menu_one_touch) {
		@Override
		void handle(AndroidKtActivityImpl impl) {

			// ワンタッチ登録画面起動
			Intent intent = new Intent();
			intent.setClassName("jp.co.renviza.kt",
					"jp.co.renviza.kt.ui.app.OneTouchActivity");
			impl.startActivity(intent);

		}
	},

	/**
	 * Lets the user pick a prefix from a dialog and puts it in front of the number already typed
	 * in dialEdit.
	 */
	PREFIX_ADD(R.id.menu_prefix) {
		@Override
		void handle(final AndroidKtActivityImpl impl) {

			// プレフィックス選択ダイアログ生成
			final PrefixAddedDialog prefixAddDialog = new PrefixAddedDialog(
					impl, PrefixAddedDialog.PrefixDialogMode.BASE);

			// リスナセット
			prefixAddDialog
					.setOnClickListener(new DialogInterface.OnClickListener() {

						// The prefix goes at the start of the whole text, not at the cursor, so
						// the cursor is moved right by the prefix length to stay beside the same
						// digit; for example, text "0312" with the cursor at 2 and prefix "184"
						// becomes "1840312" with the cursor at 5.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// カーソル位置
							int position = impl.dialEdit.getSelectionStart();
							// 元のダイアル表示内容
							String prev = impl.dialEdit.getText().toString();
							// 選択したプレフィックス付きダイアル設定
							impl.dialEdit.setText(prefixAddDialog
									.prefixOf(which) + prev);
							// カーソル位置修正
							position += prefixAddDialog.prefixOf(which)
									.length();
							impl.dialEdit.setSelection(position);
						}
					});

			// ダイアログ表示
			prefixAddDialog.show();

		}
	},

	/**
	 * Shuts the app down in this order: detach the activity, stop the service object, stop the
	 * Android service, finish the activity, and finally reset the log level.
	 */
	STOP(R.id.menu_finish) {
		@Override
		void handle(AndroidKtActivityImpl impl) {

			// 差し込み解除
			impl.unregister();

			// サービス停止
			impl.service.stop();
			// サービス終了
			impl.stopService(new Intent(impl, AndroidKtService.class));

			// アクティビティ終了
			impl.finish();
			
			// ログレベルリセット
			LoggerManager.resetLevel();

		}
	},

	/**
	 * Asks for cooperation credentials, offering saved accounts, and on confirmation switches the
	 * service into cooperation mode and hands over to KtCooperationActivity.
	 */
	KT_MODE_CHANGE(R.id.menu_kt_mode_change) {
		@Override
		void handle(final AndroidKtActivityImpl impl) {

			final AuthDialog authDialog = new AuthDialog(impl);

			// 連携アカウント情報のDao
			final CooperatedKtAccountDao dao = impl.getDb().getDaoFactory()
					.getCooperatedKtAccountDao();
			// すべての連携アカウント情報を取得
			List<? extends CooperatedKtAccount> accounts = dao.find();
			// ダイアログの表示用内部リスト
			List<String> users = Utils.newArrayList();
			// users and passwords are parallel lists; entry i of each comes from the same stored
			// account.
			List<String> passwords = Utils.newArrayList();
			// ダイアログの表示用内部リストに情報をセット
			for (CooperatedKtAccount account : accounts) {
				users.add(account.getExtensionNo());
				passwords.add(account.getPassword());
			}

			// ダイアログに表示するラベル類をセット
			authDialog.setTitle(impl.getString(R.string.kt_cooperation_start));
			authDialog.setLabels(
					impl.getString(R.string.extension_number_label),
					impl.getString(R.string.pasword_label),
					impl.getString(R.string.save_label));
			// ダイアログの表示用内部リストを引数に設定し初期化
			authDialog.setUserInfos(users, passwords);
			// ダイアログ表示
			authDialog.show(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 連携アカウント情報を作成
					CooperatedKtAccount ca = new CooperatedKtAccount();
					ca.setExtensionNo(authDialog.getUser());
					ca.setPassword(authDialog.getPassword());
					// 入力情報のチェック
					try {
						// A rejected account shows a format-error popup and closes the dialog,
						// with nothing saved and the mode unchanged.
						CooperatedKtAccount.check(ca);
					} catch (IllegalArgumentException e) {
						// 不正な形式のエラーを通知
						new DbPopupDialog().errorPopupDialog(impl,
								R.string.text_input_error_format);
						// 本ダイアログを終了
						dialog.dismiss();
						return;
					}
					// DBへの保存の有無
					if (authDialog.isSave()) {
						// 連携アカウント情報をDBに保存
						dao.create(ca);
					}
					// KT連携モード開始
					impl.service.changeCooperationMode(ca);
					// KT連携アクティビティ遷移
					impl.startActivity(new Intent(impl,
							KtCooperationActivity.class));
					// 本アクティビティを終了
					impl.finish();
					// 本ダイアログを終了
					dialog.dismiss();
				}
			});
		}
	},

	/**
	 * A type value of 0 opens the lpSystemRoot screen and 1 opens the smSystemMenu screen; any
	 * other value does nothing.
	 */
	SYSTEM_SETTING(R.id.menu_system_setting) {
		@Override
		void handle(AndroidKtActivityImpl impl) {
			// メニュー遷移先の判定
			if (impl.service.getMeType() == 0) {
				// 遷移メニューを変更 (標準設定ルート画面へ遷移)
				impl.startActivity(ActivityStarters
						.lpSystemRoot(impl.getApplicationContext()));
			} else if (impl.service.getMeType() == 1) {
				// 遷移メニューを変更 (システムメニュー定義画面へ遷移)
				impl.startActivity(ActivityStarters
						.smSystemMenu(impl.getApplicationContext()));
			}
		}
	},

	RECORDING(R.id.menu_recording_end) {
		@Override
		void handle(AndroidKtActivityImpl impl) {

			// Does nothing unless a one-touch recording is in progress.
			if (impl.isRecording) {
				// 録音終了処理を実行
				List<? extends OneTouchDial> dials = impl.getKt().endRecord();

				boolean isUpdate = true;
				// 録音データが2件以下の場合、アップデートしない（＝未登録のまま）
				if (dials.size() <= 2) {
					Toast.makeText(impl.getApplicationContext(),
							impl.getString(R.string.setting_one_touch_delete),
							Toast.LENGTH_SHORT).show();
					isUpdate = false;
				}

				// 登録No.設定
				for (int i = 0; i < dials.size(); i++) {
					OneTouchDial recodeDial = dials.get(i);
					recodeDial.setRegistryNo(impl.oneTouchRegistNumber);
				}

				// 録音終了処理
				OneTouchDialDao dao = impl.getDb().getDaoFactory()
						.getOneTouchDialDao();
				// Keeping updates the recorded rows; discarding renames the slot and deletes the
				// recorded rows.
				if (isUpdate) {
					// アップデート
					dao.update(dials);
				} else {
					// 名前を変更
					dao.updateName(impl.oneTouchRegistNumber,
							"\u672a\u767b\u9332"); // 未登録
					// 録音データを削除
					dao.delete(dials);
				}

				// フラグをFalse
				impl.isRecording = false;

				// メニューを再構築
				impl.invalidateOptionsMenu();
			}
		}
	},

	/**
	 * Opens the connected-function screen matching the type value 0 or 1, and only while the
	 * status counts as display-connected.
	 */
	FEATURE(R.id.menu_feature) {
		@Override
		void handle(AndroidKtActivityImpl impl) {
			// 電話者種類判定
			if (impl.service.getMeType() == 0) {
				if (AndroidKtActivityImpl.isDisplayConnected(impl.status)) {
					impl.startActivity(ActivityStarters
							.lpConnectedFunction(impl));
				}
			} else if (impl.service.getMeType() == 1) {
				if (AndroidKtActivityImpl.isDisplayConnected(impl.status)) {
					impl.startActivity(ActivityStarters
							.smConnectedFunction(impl));
				}
			}
		}
	},

	TERMINAL_SETTING(R.id.menu_terminal_setting) {
		@Override
		void handle(AndroidKtActivityImpl impl) {
			// 端末設定画面起動
			Intent intent = new Intent();
			intent.setClassName("jp.co.renviza.kt",
					"jp.co.renviza.kt.ui.app.TerminalSettingActivity");
			impl.startActivity(intent);
		}
	},

	PICT_CLEAR(R.id.menu_pict_clear) {
		@Override
		void handle(AndroidKtActivityImpl impl) {
			// Sends two key clicks in this order: FUNCTION_KEY, then CLEAR_KEY.
			impl.getKt().click(BasicKeyType.FUNCTION_KEY);
			impl.getKt().click(BasicKeyType.CLEAR_KEY);
		}
	},

	ANSWERPHONE_MONITOR(R.id.menu_answerphone_monitor) {
		@Override
		void handle(AndroidKtActivityImpl impl) {
			// The extension key is clicked only while the activity reports itself operable.
			if (impl.isOperable()) {
				impl.getKt().click(BasicKeyType.EXTENSION_KEY);
			}
		}
	};

	/**
	 * Menu resource id of this item, returned boxed by getKey for lookup.
	 */
	private int id = 0;

	private MenuHandler(int id) {
		this.id = id;
	}

	@Override
	public Integer getKey() {
		return this.id;
	}

	abstract void handle(AndroidKtActivityImpl impl);

	/**
	 * Maps each conference type to its label string resource; types missing from this map get an
	 * empty label in the MEETING chooser.
	 */
	private static final Map<ConferenceType, Integer> CONFERENCE_TYPE_RESOURCES;
	static {
		Map<ConferenceType, Integer> conferenceTypeResources = Utils.newLinkedHashMap();
		conferenceTypeResources.put(ConferenceType.DIAL,
				R.string.dial_conference);
		conferenceTypeResources.put(ConferenceType.ORALLY,
				R.string.orally_conference);

		CONFERENCE_TYPE_RESOURCES = Collections.unmodifiableMap(conferenceTypeResources);

	}

}
