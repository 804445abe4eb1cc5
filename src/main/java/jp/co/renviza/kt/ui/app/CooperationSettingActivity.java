/*
 * Shows two cooperation settings, a number and whether a prefix can be selected, as a two-row list
 * and lets the user edit each one through a popup dialog. The values come from the cooperation
 * configuration record with id 1. That record is loaded in onDatabaseBind and read again on each
 * tap, so an edit starts from the stored record. Each dialog callback writes the changed field
 * back through the configuration DAO and then calls updateListItem, which rebuilds the rows from
 * the shared conf field.
 */
package jp.co.renviza.kt.ui.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.CooperationConfiguration;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.ui.widget.DbPopupDialog;
import jp.co.renviza.kt.ui.widget.GetInputData;
import jp.co.renviza.kt.util.SimpleListItem2Adapter;
import jp.co.renviza.kt.util.Utils;

/** 
 * KT連係設定画面.
 */
public class CooperationSettingActivity extends AbstractAndroidKtActivity {
	/** 端末設定画面タイトル : KT連係設定. */
	public String settingDisplayTitle = "";
	/** 端末設定： 番号. */
	public String itemNameTen = "";
	/** 端末設定： プレフィックス選択可否. */
	public String itemNameIsPrefixSelectable = "";
	/** テンプレート変数 : CooperationConfiguration. */
	CooperationConfiguration conf = null;
	/** テンプレート変数 : DBに設定するBoolean値. */
	Map<Integer, Boolean> dbValueBooleanList = Utils.newHashMap();
	/** テンプレート変数 : DBに表示する名称. */
	Map<Integer, String> dbNameList = Utils.newHashMap();
	/** Dialogテンプレート. */
	DbPopupDialog dbPopup = new DbPopupDialog();
	/** リストアイテム. */
	private List<Map<String, Object>> listItems = Utils.newArrayList();
	/** リストAdapter. */
	private SimpleListItem2Adapter listItem2Adapter = null;

	//------------------------------------------------------------

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The labels are read once here: updateListItem reuses itemNameTen and
		// itemNameIsPrefixSelectable as row titles, and the dialogs use them as their titles.
		settingDisplayTitle = getString(R.string.kt_cooperation_setting_title);
		itemNameTen = getString(R.string.kt_cooperation_setting_item_ten);
		itemNameIsPrefixSelectable = getString(R.string.kt_cooperation_setting_item_is_prefix_selectable);

		setContentView(R.layout.terminal_setting);

		TextView displayTitle = (TextView) findViewById(R.id.terminal_setting_title);
		displayTitle.setText(settingDisplayTitle);

		ListView listView = (ListView) findViewById(R.id.terminal_setting_list);

		// The adapter is built around listItems, which stays empty until updateListItem clears and
		// refills it.
		listItem2Adapter = new SimpleListItem2Adapter(this, listItems);

		listView.setAdapter(listItem2Adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/** {@inheritDoc} */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions follow the order in which updateListItem adds rows: 0 is the number
				// and 1 is the prefix flag. Any other position does nothing.
				switch (position) {

				case 0: {
					// 番号選択画面

					// KT連係設定取得
					conf = getDb().getDaoFactory().getCooperationConfigurationDao().read(1);

					// 番号設定ダイアログ表示
					GetInputData getInputTenNo = new GetInputData() {

						/** {@inheritDoc} */
						@Override
						public boolean getInputDataErrorCheck(String w) {

							// 番号取得
							int ten;
							// Non-numeric text such as "abc" fails parsing and shows the same
							// range error as an out-of-range number; the callback returns false
							// without touching the record.
							try {
								ten = Integer.valueOf(w);
							} catch (NumberFormatException e) {
								dbPopup.errorPopupDialog(CooperationSettingActivity.this,
										R.string.text_input_error_range);
								return false;
							}

							// 最小値/最大値チェック
							if ((ten < 0) || (999 < ten)) {
								dbPopup.errorPopupDialog(CooperationSettingActivity.this,
										R.string.text_input_error_range);
								return false;
							}

							// 番号が重複していないかチェック
							int alphaKtTen = getDb().getDaoFactory().getTerminalConfigurationDao().read(1).getTen();
							if (ten == alphaKtTen) {
								dbPopup.errorPopupDialog(CooperationSettingActivity.this,
										R.string.text_input_error_ten_duplicate_of_alphakt);
								return false;
							}

							// conf is changed, stored and redrawn, and true is returned, only
							// after every check passes.
							conf.setTen(ten);
							getDb().getDaoFactory().getCooperationConfigurationDao().update(conf);
							updateListItem();
							return true;
						}
					};

					// 番号設定ダイアログ表示
					dbPopup.textInputDialog(CooperationSettingActivity.this, itemNameTen, conf.getTen(),
							2, getInputTenNo);

					break;
				}

				case 1: {
					// プレフィックス選択可否設定画面

					// KT連係設定取得
					conf = getDb().getDaoFactory().getCooperationConfigurationDao().read(1);

					/*
					 * 設定ダイアログ表示
					 */
					// 設定値情報設定
					dbValueBooleanList.clear();
					// Keys are radio positions: the option at 0 stores true and the one at 1
					// stores false. dbNameList uses the same keys for the labels, so the two maps
					// must stay in step.
					dbValueBooleanList.put(0, true);
					dbValueBooleanList.put(1, false);

					// 設定名称設定
					dbNameList.clear();
					dbNameList.put(0, getString(R.string.kt_cooperation_setting_item_is_prefix_selectable_validity));
					dbNameList.put(1, getString(R.string.kt_cooperation_setting_item_is_prefix_selectable_invalid));

					dbPopup.radioButtonDialog(CooperationSettingActivity.this, itemNameIsPrefixSelectable,
							conf.isPrefixSelectable(), dbValueBooleanList, dbNameList, new DialogInterface.OnClickListener() {

								// The clicked position w is mapped through dbValueBooleanList; for
								// example, tapping the second option gives w = 1, so false is
								// saved before the list is refreshed and the dialog closed.
								@Override
								public void onClick(DialogInterface dialog, int w) {
									// 設定値更新・DB書き込み
									conf.setPrefixSelectable(dbValueBooleanList.get(w));
									getDb().getDaoFactory().getCooperationConfigurationDao().update(conf);
									updateListItem();
									dialog.dismiss();
								}
							});

					break;
				}

				default:
					break;
				}
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public void onStateChange(KtStatus status) {
		// When the status equals OFFERING, the intent from service.getBaseActivity() is started
		// with its flags replaced by FLAG_ACTIVITY_NEW_TASK. Any other status is ignored.
		if (Utils.isEqual(status, KtStatus.OFFERING)) {
			Intent starter = service.getBaseActivity().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(starter);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onDatabaseBind() {
		super.onDatabaseBind();

		// conf must be loaded before updateListItem, which reads its number and prefix flag.
		conf = getDb().getDaoFactory().getCooperationConfigurationDao().read(1);

		updateListItem();
	}

	/** リストアイテムのアップデートを行います. */
	private void updateListItem() {
		// Rows are rebuilt from scratch on each call, in the order the click positions rely on:
		// the number first, then the prefix flag shown as its valid or invalid label.
		listItems.clear();

		listItems.add(SimpleListItem2Adapter.newItem(itemNameTen, conf.getTen()));
		listItems.add(SimpleListItem2Adapter.newItem(itemNameIsPrefixSelectable, getString(conf.isPrefixSelectable()
				? R.string.kt_cooperation_setting_item_is_prefix_selectable_validity
				: R.string.kt_cooperation_setting_item_is_prefix_selectable_invalid)));

		// notifyDataSetChanged makes the ListView redraw from the refilled list.
		listItem2Adapter.notifyDataSetChanged();
	}

}
