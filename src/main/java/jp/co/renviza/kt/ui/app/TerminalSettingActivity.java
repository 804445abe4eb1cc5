/*
 * Shows the top-level terminal settings menu of four fixed rows and opens the screen for the
 * tapped row. The cooperation row is usable only when the terminal configuration read from the
 * database has meType 0, so the adapter is refreshed once the database binds. Opening individual
 * settings first asks for confirmation, and the version screen can close this menu through its
 * result code.
 */
package jp.co.renviza.kt.ui.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.ui.widget.DbPopupDialog;
import jp.co.renviza.kt.util.Utils;

public class TerminalSettingActivity extends AbstractAndroidKtActivity {

	// 定数定義
	public static final String PACKAGE_NAME = "jp.co.renviza.kt";

	/**
	 * Request code for the version screen; onActivityResult checks for it to decide whether to
	 * finish.
	 */
	public static final int INTENT_REQUEST_CODE_VERSION = 3; 

	public static final String SETTING_DISPLAY_TITLE = "端末設定";

	public static final String ITEM_NAME_TERMINAL_SETTING = "端末個別設定";
	public static final String ITEM_NAME_COOPERATION_SETTING = "KT連携設定";
	public static final String ITEM_NAME_USER_SETTING = "ユーザ個別設定";
	public static final String ITEM_NAME_VERSION = "バージョン";

	public static final String TERMINAL_SETTING_POPUP_TEXT
	= "端末個別設定を変更すると主装置と接続できなくなる可能性があります。\n"
			+ "続行しますか?";

	
	//メンバフィールド定義
	private String[] listItems= {
			ITEM_NAME_TERMINAL_SETTING,
			ITEM_NAME_COOPERATION_SETTING,
			ITEM_NAME_USER_SETTING,
			ITEM_NAME_VERSION };

	// 1. ArrayAdapter版の設定
	private ArrayAdapter<String> adapter = null;

	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Android Activityクラスのライフサイクル onCreateメソッドをオーバーライドする。
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		TextColorUpdator.updateThemePreviousOnCreate(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.terminal_setting);

		ListView listView = (ListView) findViewById(R.id.terminal_setting_list);

		TextView displayTitle = (TextView) findViewById(R.id.terminal_setting_title);
		displayTitle.setText(SETTING_DISPLAY_TITLE);

		// 1. ArrayAdapterを準備 android.R.layout.simple_list_item_1 固定
		this.adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItems) {
			@Override
			public boolean isEnabled(int position) {
				switch (position) {
				case 1:
					// Returning false keeps the cooperation row from accepting clicks when not in
					// LP mode.
					return isLp();
				default:
					return super.isEnabled(position);
				}
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);
				boolean isLp = isLp();
				// Outside LP mode the cooperation row is drawn at 0.4 opacity, while the other
				// three rows stay fully opaque.
				float alphaValue = isLp ? 1.0f : 0.4f;

				switch (position) {
				case 0:
					view.setEnabled(true);
					view.setAlpha(1);
					break;
				case 1:
					view.setEnabled(isLp);
					view.setAlpha(alphaValue);
					break;
				case 2:
					view.setEnabled(true);
					view.setAlpha(1);
					break;
				case 3:
					view.setEnabled(true);
					view.setAlpha(1);
					break;
				}

				return view;
			}

			// DBからLPモードかどうかを取り出す				
			private boolean isLp() {
				// With no bound service the result is false, so row 1 starts disabled. Otherwise
				// the terminal configuration with key 1 decides, and meType 0 means LP mode.
				return Utils.isNull(service) ? false
						: service.getDatabase().getDaoFactory()
						.getTerminalConfigurationDao()
						.read(Integer.valueOf(1))
						.getMeType() == 0;
			}
		};

		// ListViewにArrayAdapterを設定する
		listView.setAdapter(adapter);

		// タッチイベントを受け付ける
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			//  FIXME クラス名を直で呼んでいるので、パッケージ名が変わったらエラーとなる
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

				switch(position) {
				case 0:

					// Row 0 opens the individual settings only after the user answers yes in this
					// dialog.
					DbPopupDialog terminalPopup = new DbPopupDialog();
					DialogInterface.OnClickListener  listener =
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// クラス名フルパス（パッケージ名＋サブクラス名）
							Intent intentTerminal = new Intent();
							// The package is hard-coded rather than taken from getPackageName(),
							// so these targets resolve only under jp.co.renviza.kt.
							intentTerminal.setClassName("jp.co.renviza.kt",
									"jp.co.renviza.kt.ui.app.TerminalIndividualSetting");
							startActivity(intentTerminal);
							// Closes the dialog once the next screen has been started.
							dialog.cancel();
						}
					};
					terminalPopup.yesNoDialog(TerminalSettingActivity.this,
							TERMINAL_SETTING_POPUP_TEXT, listener);
					break;

				case 1:
					Intent intent = new Intent(TerminalSettingActivity.this, CooperationSettingActivity.class);
					startActivity(intent);
					break;
				case 2:
					Intent intent2 = new Intent();
					intent2.setClassName("jp.co.renviza.kt",
							"jp.co.renviza.kt.ui.app.UserIndividualSetting");
					startActivity(intent2);
					break;
				case 3:
					Intent intent3 = new Intent();
					intent3.setClassName("jp.co.renviza.kt",
							"jp.co.renviza.kt.ui.app.VersionActivity");
					// Started for a result so that onActivityResult can close this menu as well.
					startActivityForResult(intent3, INTENT_REQUEST_CODE_VERSION);
					
					break;
				}
			}
		});
	}


	
		// DBから取得したときに再表示
	@Override
	protected void onDatabaseBind() {
		super.onDatabaseBind();
		// Redraws the rows so that isLp is checked again now that the database is bound.
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// バージョン画面からの戻りを判定
		if (requestCode == INTENT_REQUEST_CODE_VERSION &&
				resultCode == 1) {
			// Result code 1 from the version screen closes this menu too; any other code, or any
			// other request, keeps it open.
			finish();
		}
	}
	

	@Override
	public void onStateChange(KtStatus status) {

		if(Utils.isEqual(status, KtStatus.OFFERING)){
			// Unlike the individual settings screen, this one does not call finish, so it stays
			// under the base activity on OFFERING.
			startActivity(service.getBaseActivity());
		}
	}
}
