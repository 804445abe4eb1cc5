/*
 * An Android settings screen that lists six connection settings from terminal configuration record
 * 1 and lets the user edit each one in a popup dialog. onDatabaseBind loads the record and fills
 * the list. Each row tap re-reads the record and opens a dialog whose callback validates the
 * input, writes the record back through the DAO and rebuilds the list with updateListItem. Row 0
 * (the ME type) is clickable and fully opaque only while the service is in KT mode. Setting the
 * type to 1 also turns on sorting in line key group information record 1.
 */
package jp.co.renviza.kt.ui.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.LineKeyGroupInformation;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.database.LineKeyGroupInformationDao;
import jp.co.renviza.kt.ui.widget.DbPopupDialog;
import jp.co.renviza.kt.ui.widget.GetInputData;
import jp.co.renviza.kt.util.SimpleListItem2Adapter;
import jp.co.renviza.kt.util.Utils;

public class MainEquipmentSetting extends AbstractAndroidKtActivity {

	/**
	 * These are static and shared by every instance, and stay null until the first onCreate fills
	 * them from string resources.
	 */
	public static String SETTING_DISPLAY_TITLE;
	
	public static String ITEM_NAME_ME_TYPE;
	public static String ITEM_NAME_ME_IP_ADDRESS;
	public static String ITEM_NAME_ME_TCP_PORT;
	public static String ITEM_NAME_TEN_NUMBER;
	public static String ITEM_NAME_PASSWORD;
	public static String ITEM_NAME_CONNECT_RETRY_INTERVAL;

	public static final String MATCH_IP_ADDRESS = "^(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\." + 
												  "(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\." + 
												  "(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\." + 
												  "(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])$";

	/**
	 * These hold the value read just before a dialog opens and are passed as its initial value.
	 * The tcpPort and retryInterval callbacks declare locals of the same name that shadow these
	 * fields.
	 */
	private int meType				= 0;
	private String meIpAddress		= "";
	private int tcpPort				= 0;
	private int ten					= 0;
	private String password			= "";
	private int retryInterval		= 0;

	/**
	 * Shared by list rendering and every dialog callback. Each click re-reads it, so a callback
	 * edits the copy loaded when its dialog opened.
	 */
	private TerminalConfiguration terminalConf						= null;
	/**
	 * These map a dialog option index to the stored value and to its label. Index 0 is value 1
	 * with the SM label, and index 1 is value 0 with the LP label.
	 */
	private Map<Integer, Integer> dbValueList						= null;
	private Map<Integer, String> dbNameList							= null;
	private DbPopupDialog dbPopup									= new DbPopupDialog();
	
	private List<Map<String, Object>> listItems			= Utils.newArrayList();
	private SimpleListItem2Adapter listItem2Adapter		= null;

	/**
	 * Rows are rebuilt in the fixed order that the click positions 0 to 5 assume. terminalConf and
	 * the adapter must both be non-null, so this works only after onCreate and onDatabaseBind have
	 * run. The type shows the LP label for 0, the SM label for 1 and an empty string for anything
	 * else, and the password row is always masked.
	 */
	private void updateListItem() {
		listItems.clear();
		listItems.add(SimpleListItem2Adapter.newItem(ITEM_NAME_ME_TYPE
				, terminalConf.getMeType() == 0 ? getString(R.string.pbx_type_nx2_lp) : 
						(terminalConf.getMeType() == 1 ? getString(R.string.pbx_type_nx2_sm) : "")));
		listItems.add(SimpleListItem2Adapter.newItem(ITEM_NAME_ME_IP_ADDRESS, terminalConf.getMeIpAddress()));
		listItems.add(SimpleListItem2Adapter.newItem(ITEM_NAME_ME_TCP_PORT, terminalConf.getTcpPort()));
		listItems.add(SimpleListItem2Adapter.newItem(ITEM_NAME_TEN_NUMBER, terminalConf.getTen()));
		listItems.add(SimpleListItem2Adapter.newItem(ITEM_NAME_PASSWORD, "**********"));
		listItems.add(SimpleListItem2Adapter.newItem(ITEM_NAME_CONNECT_RETRY_INTERVAL, terminalConf.getRetryInterval()));
		listItem2Adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDatabaseBind() {
		super.onDatabaseBind();
		// Record id 1 is the only configuration row this screen reads or writes.
		this.terminalConf = getDb().getDaoFactory().getTerminalConfigurationDao().read(1);
		
		updateListItem();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.terminal_setting);
		
		TextView displayTitle = (TextView) findViewById(R.id.terminal_setting_title);
		
		// The labels must be set here before updateListItem builds rows from them.
		SETTING_DISPLAY_TITLE = getString(R.string.setting_terminal_main_equipment_title);
		ITEM_NAME_ME_TYPE = getString(R.string.setting_terminal_main_equipment_me_type);
		ITEM_NAME_ME_IP_ADDRESS = getString(R.string.setting_terminal_main_equipment_me_ip);
		ITEM_NAME_ME_TCP_PORT = getString(R.string.setting_terminal_main_equipment_me_tcp_port);
		ITEM_NAME_TEN_NUMBER = getString(R.string.setting_terminal_ten_number);
		ITEM_NAME_PASSWORD = getString(R.string.setting_terminal_user_id);
		ITEM_NAME_CONNECT_RETRY_INTERVAL = getString(R.string.setting_terminal_connect_retry_interval_to_me);
		
		displayTitle.setText(SETTING_DISPLAY_TITLE);

		ListView listView = (ListView)findViewById(R.id.terminal_setting_list);
		listItem2Adapter = new SimpleListItem2Adapter(this, listItems) {
			@Override
			public boolean isEnabled(int position) {
				// The mode is read on every call, so row 0 becomes clickable as soon as the
				// service enters KT mode. ListView delivers no clicks to disabled items.
				AndroidKtService.Mode mode = service.getMode();
				boolean nowKtMode = mode.equals(AndroidKtService.Mode.KT_MODE);
				
				switch(position) { 
				case 0: return nowKtMode;
				default: return super.isEnabled(position);
				}
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				
				AndroidKtService.Mode mode = service.getMode();
				boolean nowKtMode = mode.equals(AndroidKtService.Mode.KT_MODE);

				// Every position from 1 to 5 is reset to 1.0 explicitly because a recycled
				// convertView may still carry the 0.4 alpha from a dimmed row 0.
				float alpha = nowKtMode ? 1.0f : 0.4f;
				
				switch (position)
				{
					case 0:
						view.setAlpha(alpha);
						break;
					case 1:
						view.setAlpha(1.0f);
						break;
					case 2:
						view.setAlpha(1.0f);
						break;
					case 3:
						view.setAlpha(1.0f);
						break;
					case 4:
						view.setAlpha(1.0f);
						break;
					case 5:
						view.setAlpha(1.0f);
						break;
				}

				return view;
			}
		};
		
	    listView.setAdapter(listItem2Adapter);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		switch(position) { 
	    		case 0:
					// The record is re-read so that the dialog starts from the stored value and
					// not from a stale copy.
					terminalConf = getDb().getDaoFactory().getTerminalConfigurationDao().read(1);
					meType =  terminalConf.getMeType();
					
					dbValueList = new HashMap<Integer, Integer>();
					dbValueList.put(0, 1);
					dbValueList.put(1, 0);

					dbNameList = new HashMap<Integer, String>();
					dbNameList.put(0, getString(R.string.pbx_type_nx2_sm));
					dbNameList.put(1, getString(R.string.pbx_type_nx2_lp));
					
					DialogInterface.OnClickListener listenerMeType = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
					    	// which is the option index. For example, choosing the second option
					    	// (which = 1) stores 0, the LP type. The record is saved before
					    	// onMeTypeChanged runs and before the list is rebuilt from
					    	// terminalConf.
					    	terminalConf.setMeType(dbValueList.get(which));
							getDb().getDaoFactory().getTerminalConfigurationDao().update(terminalConf);
							dialog.cancel();
							
							onMeTypeChanged(terminalConf.getMeType());
							
							updateListItem();
						}
					};

					dbPopup.radioButtonDialog(MainEquipmentSetting.this, ITEM_NAME_ME_TYPE, meType, dbValueList, dbNameList, listenerMeType);
					break;
				
	    		case 1:
					terminalConf = getDb().getDaoFactory().getTerminalConfigurationDao().read(1);
					meIpAddress = terminalConf.getMeIpAddress();
					
					GetInputData GetInputDataIp = new GetInputData() {
						@Override
						public boolean getInputDataErrorCheck(String input) {
							
							// On a format mismatch an error popup is shown and false is returned
							// without saving. On a match the address is stored and the list
							// refreshed before true is returned.
							if(!input.matches(MATCH_IP_ADDRESS)){
								dbPopup.errorPopupDialog(MainEquipmentSetting.this, R.string.text_input_error_format);
								return false;
							}else{
								terminalConf.setMeIpAddress(input);
								getDb().getDaoFactory().getTerminalConfigurationDao().update(terminalConf);
								updateListItem();
								return true;
							}
						}
					};
					
					dbPopup.textInputDialog(MainEquipmentSetting.this, ITEM_NAME_ME_IP_ADDRESS, meIpAddress, 1, GetInputDataIp);
					break;
					
	    		case 2:
					terminalConf = getDb().getDaoFactory().getTerminalConfigurationDao().read(1);
					tcpPort = terminalConf.getTcpPort();

					GetInputData getInputDataTcp = new GetInputData() {
						@Override
						public boolean getInputDataErrorCheck(String input) {
	
							int tcpPort = 0;
							try {
								// Integer.valueOf throws NumberFormatException for text such as
								// "abc" or for values beyond int range such as "99999999999". Both
								// are reported as range errors.
								tcpPort = Integer.valueOf(input);
							} catch (NumberFormatException e) {
								dbPopup.errorPopupDialog(MainEquipmentSetting.this, R.string.text_input_error_range);
								return false;
							}
							
							// Only ports 1 to 65535 inclusive are saved. "0" is rejected and
							// "5060" is stored.
							if(tcpPort < 1 || tcpPort > 65535){
								dbPopup.errorPopupDialog(MainEquipmentSetting.this, R.string.text_input_error_range);
								return false;
							}else {
								terminalConf.setTcpPort(tcpPort);
								getDb().getDaoFactory().getTerminalConfigurationDao().update(terminalConf);
								updateListItem();
								return true;
							}
						}
					};
						
					dbPopup.textInputDialog(MainEquipmentSetting.this, ITEM_NAME_ME_TCP_PORT, tcpPort, 2, getInputDataTcp);	
					break;
					
	    		case 3:
					terminalConf = getDb().getDaoFactory().getTerminalConfigurationDao().read(1);
					ten = terminalConf.getTen();

					GetInputData getInputDataTen = new GetInputData() {
						@Override
						public boolean getInputDataErrorCheck(String input) {
	
							int temp = 0;
							try {
								temp = Integer.valueOf(input);
							} catch (NumberFormatException e) {
								dbPopup.errorPopupDialog(MainEquipmentSetting.this, R.string.text_input_error_range);
								return false;
							}
							
							// The TEN must be from 1 to 999 and must also differ from the TEN in
							// cooperation configuration record 1. For example, if that record
							// holds 100, entering 100 shows the duplicate error and nothing is
							// saved.
							if(temp < 1 || temp > 999){
								dbPopup.errorPopupDialog(MainEquipmentSetting.this, R.string.text_input_error_range);
								return false;
							}else {
								// The cooperation record is read only after the range check
								// passes, so out-of-range input never touches it.
								int cooperationKtTen = getDb().getDaoFactory().getCooperationConfigurationDao().read(1).getTen();
								if (temp == cooperationKtTen) {
									dbPopup.errorPopupDialog(MainEquipmentSetting.this, R.string.text_input_error_ten_duplicate_of_cooperation);
									return false;
								}
								terminalConf.setTen(temp);
								getDb().getDaoFactory().getTerminalConfigurationDao().update(terminalConf);
								updateListItem();
								return true;
							}
						}
					};
					
					dbPopup.textInputDialog(MainEquipmentSetting.this, ITEM_NAME_TEN_NUMBER, ten, 2, getInputDataTen);					
					break;
	    		
	    		case 4:
					terminalConf = getDb().getDaoFactory().getTerminalConfigurationDao().read(1);
					password = terminalConf.getUserId();
					
					GetInputData getInputDatapass = new GetInputData() {
						@Override
						public boolean getInputDataErrorCheck(String input) {

							// The length is checked first. Input of any length other than 12 gets
							// the size error, and only 12-character input goes on to the loadHex
							// check.
							if(input.length()!=12){
								dbPopup.errorPopupDialog(MainEquipmentSetting.this, R.string.text_input_error_size_invalid);
								return false;
							}else{
								// the user ID must be parsable as hex
								try {
									Utils.loadHex(input);
								} catch (NumberFormatException e) {
									dbPopup.errorPopupDialog(MainEquipmentSetting.this, R.string.text_input_error_format);
									return false;
								}
								// The user ID is saved only when Utils.loadHex throws no
								// NumberFormatException.
								terminalConf.setUserId(input);
								getDb().getDaoFactory().getTerminalConfigurationDao().update(terminalConf);
								updateListItem();
								return true;
							}
						}
					};
					
					dbPopup.passwordInputDialog(MainEquipmentSetting.this, ITEM_NAME_PASSWORD, password, 1, getInputDatapass, 
								getString(R.string.show_unmask_user_id)); 
					break;
					
	    		case 5:
					terminalConf = getDb().getDaoFactory().getTerminalConfigurationDao().read(1);
					retryInterval = terminalConf.getRetryInterval();
					
					GetInputData getInputDataretry = new GetInputData() {
						@Override
						public boolean getInputDataErrorCheck(String input) {

							int retryInterval = 0;
							try {
								retryInterval = Integer.valueOf(input);
							} catch (NumberFormatException e) {
								dbPopup.errorPopupDialog(MainEquipmentSetting.this, R.string.text_input_error_range);
								return false;
							}
							
							// The interval must be from 10 to 600 inclusive. "5" and "601" are
							// rejected, and "30" is stored.
							if(retryInterval < 10 || retryInterval > 600){
								dbPopup.errorPopupDialog(MainEquipmentSetting.this, R.string.text_input_error_range);
								return false;
							}else {
								terminalConf.setRetryInterval(retryInterval);
								getDb().getDaoFactory().getTerminalConfigurationDao().update(terminalConf);
								updateListItem();
								return true;
							}
						}
					};
					
					dbPopup.textInputDialog(MainEquipmentSetting.this, ITEM_NAME_CONNECT_RETRY_INTERVAL, retryInterval, 2, getInputDataretry);				
					break;				
	    		}
	        }
	    });
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStateChange(KtStatus status) {
		// Only OFFERING is handled, and every other status is ignored.
		if (Utils.isEqual(status, KtStatus.OFFERING)) {
			// 待受画面へ戻る
			Intent intent = service.getBaseActivity().setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK
				);
			startActivity(intent);
		}
	}
	
	/**
	 *  meType value 0:LP, 1:SM
	 */
	protected void onMeTypeChanged(int meType) {
		// Only a change to 1 touches line key group record 1, by forcing its sort flag on. A
		// change to 0 leaves that flag as it was.
		if (meType == 1) {
			// MEがSMに変更された場合
			LineKeyGroupInformationDao dao = getDb().getDaoFactory().getLineKeyGroupInformationDao();
			LineKeyGroupInformation info = dao.read(1);
			info.setSort(true); // 整列ONに変更
			dao.update(info);
		}
	}

}
