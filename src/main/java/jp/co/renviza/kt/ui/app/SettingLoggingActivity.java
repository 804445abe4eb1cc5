/*
 * Lets the user pick one of three logging detail levels and applies the choice straight to
 * LoggerManager, with no database involved. Each row index maps to one java.util.logging Level:
 * standard to WARNING, detail to INFO, debug to FINEST. onCreate fills the rows in index order and
 * pre-checks the row matching the current level, and onItemClick sets the level for the tapped
 * row. An OFFERING state hands over to the base activity and closes this screen.
 */
package jp.co.renviza.kt.ui.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.logging.Level;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * ログ取得の設定を行うクラス。
 */
public class SettingLoggingActivity extends AbstractAndroidKtActivity implements AdapterView.OnItemClickListener {

	private static final int LOGGING_ITEM_NUM = 3;

	private String[] loggingItemList = new String[LOGGING_ITEM_NUM];

	/**
	 * 項目：簡易。
	 */
	private static final int LOGGING_SETTING_STANDARD = 0;

	/**
	 * 項目：詳細。
	 */
	private static final int LOGGING_SETTING_DETAIL = 1;

	/**
	 * 項目：デバッグ。
	 */
	private static final int LOGGING_SETTING_DEBUG = 2;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStateChange(KtStatus ktStatus) {
		if(Utils.isEqual(ktStatus, KtStatus.OFFERING) ){
			startActivity(service.getBaseActivity());
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.setting_logging);

		// Slots are filled through the LOGGING_SETTING_* constants so that row positions line up
		// with the switch in onItemClick.
		loggingItemList[LOGGING_SETTING_STANDARD] = getString(R.string.setting_logging_standard);
		loggingItemList[LOGGING_SETTING_DETAIL] = getString(R.string.setting_logging_detail);
		loggingItemList[LOGGING_SETTING_DEBUG] = getString(R.string.setting_logging_debug);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, loggingItemList);

		ListView listView = (ListView) findViewById(R.id.logging_setting_listview);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Reverse of the mapping in onItemClick. A level outside the three, for example
		// Level.FINE, leaves currentIndex at -1, and then no row is checked.
		Level currentLevel = LoggerManager.getLevel();
		int currentIndex = -1;
		if (Utils.isEqual(currentLevel, Level.WARNING)) {
			currentIndex = LOGGING_SETTING_STANDARD;
		} else if (Utils.isEqual(currentLevel, Level.INFO)) {
			currentIndex = LOGGING_SETTING_DETAIL;
		} else if (Utils.isEqual(currentLevel, Level.FINEST)) {
			currentIndex = LOGGING_SETTING_DEBUG;
		}
		if (currentIndex != -1) {
			listView.setItemChecked(currentIndex, true);
		}

	}

	/**
	 *{@inheritDoc}
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case LOGGING_SETTING_STANDARD:
			LoggerManager.setLevel(Level.WARNING);
			break;
		case LOGGING_SETTING_DETAIL:
			LoggerManager.setLevel(Level.INFO);
			break;
		case LOGGING_SETTING_DEBUG:
			LoggerManager.setLevel(Level.FINEST);
			break;
		}
	}
}
