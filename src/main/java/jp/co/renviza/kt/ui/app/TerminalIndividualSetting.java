/*
 * Shows the terminal individual settings as a five-row list and opens the screen for the tapped
 * row. onCreate applies the theme, builds the adapter over the shared listItems list and wires up
 * clicks. updateListItem fills that list and runs again when the database binds and when
 * activation changes. Rows 1 and 2 are usable only while the service is in KT mode, and an
 * OFFERING state sends the user back to the base activity.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.util.SimpleListItem2Adapter;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

public class TerminalIndividualSetting extends AbstractAndroidKtActivity {

	private ListView listView = null;
	/**
	 * The adapter is given this list itself, so updateListItem changes what is shown by clearing
	 * and refilling it.
	 */
	private List<Map<String, Object>> listItems = Utils.newArrayList();
	private SimpleListItem2Adapter listItem2Adapter = null;


	/**
	 * Needs listItem2Adapter from onCreate; if called earlier, the notify call would throw a
	 * NullPointerException. The row order built here must match the positions used by isEnabled,
	 * getView and the click handler.
	 */
	private void updateListItem() {
		listItems.clear();

		listItems.add(SimpleListItem2Adapter.newItem(
				getString(R.string.terminal_individual_setting_main_equipment), ""));

		listItems.add(SimpleListItem2Adapter.newItem(
				getString(R.string.terminal_individual_setting_tos), ""));

		listItems.add(SimpleListItem2Adapter.newItem(
				getString(R.string.terminal_individual_setting_audio_control), ""));

		listItems.add(SimpleListItem2Adapter.newItem(
				getString(R.string.terminal_individual_setting_web_address_book), ""));

		// The log row shows the label for WARNING, INFO or FINEST; any other level, for example
		// FINE, leaves its value blank.
		Level logLevel = LoggerManager.getLevel();
		listItems.add(SimpleListItem2Adapter.newItem(
				getString(R.string.terminal_individual_setting_log),
				Utils.isEqual(logLevel, Level.WARNING) ? getString(R.string.setting_logging_standard)
				: Utils.isEqual(logLevel, Level.INFO) ? getString(R.string.setting_logging_detail)
				: Utils.isEqual(logLevel, Level.FINEST) ? getString(R.string.setting_logging_debug)
				: ""));

		listItem2Adapter.notifyDataSetChanged();
	}
	

	@Override
	protected void onDatabaseBind() {
		super.onDatabaseBind();
		updateListItem();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that views created afterwards use it.
		TextColorUpdator.updateThemePreviousOnCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminal_setting);
		listView = (ListView) findViewById(R.id.terminal_setting_list);

		TextView displayTitle = (TextView) findViewById(R.id.terminal_setting_title);
		displayTitle.setText(getString(R.string.terminal_individual_setting_title));

		listItem2Adapter = new SimpleListItem2Adapter(
				this, listItems ) {
			
				// 行の有効無効化
				@Override
				public boolean isEnabled(int position) {
					// Reporting rows 1 and 2 as disabled outside KT mode stops ListView from
					// delivering clicks for them; getView below only changes how they look.
					boolean isKtMode = service.getMode().equals(AndroidKtService.Mode.KT_MODE);
					switch (position) {
					case 1:
						return isKtMode;
					case 2:
						return isKtMode;
					default:
						return super.isEnabled(position);
					}
				}


				// 1行ずつの構造
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {

					View view = super.getView(position, convertView, parent);

					boolean isKtMode = service.getMode().equals(AndroidKtService.Mode.KT_MODE);

					// Rows 1 and 2 are drawn at 0.4 opacity outside KT mode, while the other rows
					// always stay fully opaque.
					float alphaValue = isKtMode ? 1.0f : 0.4f;

					switch (position) {

					case 0:
						view.setEnabled(true);
						view.setAlpha(1);
						break;
					case 1:
						view.setEnabled(isKtMode);
						view.setAlpha(alphaValue);
						break;
					case 2:
						view.setEnabled(isKtMode);
						view.setAlpha(alphaValue);
						break;
					case 3:
						view.setEnabled(true);
						view.setAlpha(1);
						break;
					case 4:
						view.setEnabled(true);
						view.setAlpha(1);
						break;
					}

					return view;
				}


			};


			listView.setAdapter(listItem2Adapter);

			// タッチイベントを受け付ける--------------------------
			listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

					// Targets are named as class strings under this app's own package, taken from
					// getPackageName().
					String pkgName = getPackageName();

					switch(position) {
					case 0:
						// クラス名フルパス（パッケージ名＋サブクラス名）
						Intent intent = new Intent();
						intent.setClassName(pkgName, "jp.co.renviza.kt.ui.app.MainEquipmentSetting");
						startActivity(intent);
						break;
					case 1:
						Intent intent3 = new Intent();
						intent3.setClassName(pkgName, "jp.co.renviza.kt.ui.app.TosSettingActivity");
						startActivity(intent3);
						break;
					case 2:
						Intent intent4 = new Intent();
						intent4.setClassName(pkgName, "jp.co.renviza.kt.ui.app.AudioControlSetting");
						startActivity(intent4);
						break;
					case 3:
						Intent intent5 = new Intent();
						intent5.setClassName(pkgName, "jp.co.renviza.kt.ui.app.WebAddressBookSetting");
						startActivity(intent5);
						break;
					case 4:
						Intent intent6 = new Intent();
						intent6.setClassName(pkgName, "jp.co.renviza.kt.ui.app.SettingLoggingActivity");
						startActivity(intent6);
						break;
					}
				}
			});
			// --------------------------
		}

		private void updateView() {
			updateListItem();
		}

		//状態が変化した時
		@Override
		public void onStateChange(KtStatus status) {

			// An OFFERING state hands control to the base activity and closes this screen.
			if(Utils.isEqual(status, KtStatus.OFFERING)){
				startActivity(service.getBaseActivity());
				finish();
			}
		}

		@Override
		public void onActivated() {
			super.onActivated();
			// Activation changes rebuild the rows, and notifyDataSetChanged makes the adapter ask
			// isEnabled and getView again.
			updateView();
		}

		@Override
		public void onDeactivated() {
			super.onDeactivated();
			updateView();
		}

	}
