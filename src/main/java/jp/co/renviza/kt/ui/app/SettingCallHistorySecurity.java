/*
 * Shows a two-row single-choice list that turns the call-history security lock on or off, backed
 * by the security configuration record with id 1. onCreate builds the rows and the list.
 * onDatabaseBind later reads the stored flag and checks row 0 when the lock is on and row 1 when
 * it is off. onItemClick reads the record again, sets the flag from the tapped row and writes it
 * back. The DAO field is set only in onDatabaseBind, so clicks rely on that bind having happened
 * first. An OFFERING state sends the user to the base activity and closes this screen.
 */
package jp.co.renviza.kt.ui.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.SecurityConfiguration;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.database.SecurityConfigurationDao;
import jp.co.renviza.kt.util.Utils;

/**
 * 通話履歴のセキュリティロック設定を行うクラス。
 */
public class SettingCallHistorySecurity extends AbstractAndroidKtActivity implements AdapterView.OnItemClickListener {

	/**
	 * Row labels: index 0 means the lock is enabled and index 1 means it is disabled, the same
	 * mapping onDatabaseBind and onItemClick use.
	 */
	private String[] itemList = new String[LIST_ITEM_NUM];	

	private SecurityConfigurationDao securityConfigurationDao = null;

	private ListView listView = null;
	
	private static final int LIST_ITEM_NUM = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.setting_call_history_security);

		itemList[0] = getString(R.string.setting_call_history_security_enable);
		itemList[1] = getString(R.string.setting_call_history_security_disable);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, itemList);

		listView = (ListView) findViewById(R.id.listview_setting_call_history_security);
		
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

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
	protected void onDatabaseBind() {
		super.onDatabaseBind();

		securityConfigurationDao = getDb().getDaoFactory()
				.getSecurityConfigurationDao();
		SecurityConfiguration securityConfiguration = securityConfigurationDao.read(1);
		
		int defaultSettingIndex = securityConfiguration.isSecureLockCallHistory() ? 0 : 1;
		listView.setItemChecked(defaultSettingIndex,true);		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		SecurityConfiguration securityConfiguration = securityConfigurationDao.read(1);

		switch (position) {
		case 0:
			securityConfiguration.setSecureLockCallHistory(true);
			break;
		case 1:
			securityConfiguration.setSecureLockCallHistory(false);
			break;
		}
		securityConfigurationDao.update(securityConfiguration);
	}	
}
