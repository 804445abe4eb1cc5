/*
 * Warns when the connected Wi-Fi signal is weak, either with one AlertDialog that RSSI-change
 * broadcasts show and hide, or with a one-off toast. Both paths turn the connection's RSSI into a
 * level from 0 to 23 and compare it with threshold plus offset, capped at 23. Set the threshold
 * and offset before any check, because each check reads them at call time.
 */
package jp.co.renviza.kt.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.util.Utils;

public class WifiAlermDialog {
	
	private Activity activity;
	private int offset = 10;
	private AlertDialog source;
	private int threshold;
	
	public WifiAlermDialog(Activity activity) {
		this.activity = null;
		this.source = null;
		this.threshold = 0;
		this.activity = activity;
		this.source = newDialog(activity);
	}

	public void onReceive(Context context, Intent intent) {
		// Null intents and any action other than RSSI_CHANGED_ACTION are ignored. The same dialog
		// instance is shown while the level is low and hidden once it recovers.
		if (Utils.isNull(intent) ||
			!Utils.isEqual(intent.getAction(), WifiManager.RSSI_CHANGED_ACTION)) {
			return;
        }
		WifiManager wifiManager =
			(WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int currentLevel =
			WifiManager.calculateSignalLevel(wifiInfo.getRssi(),
											 normalizeLevel());
		int wifiRssiAertLevel = convertWiFiAlertLevel(this.threshold);
		if (isShow(currentLevel, wifiRssiAertLevel)) {
			source.show();
		} else {
			source.hide();
		}
	}
	
	public void showToastWeakSignalIf() {
		WifiManager wifiManager =
			(WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int currentLevel =
			WifiManager.calculateSignalLevel(wifiInfo.getRssi(),
											 normalizeLevel());
		int wifiRssiAertLevel = convertWiFiAlertLevel(this.threshold);
		if (isShow(currentLevel, wifiRssiAertLevel)) {
			Toast.makeText(activity,
						   R.string.wifi_alert_dialog_message,
						   Toast.LENGTH_LONG).show();
		}
	}
	
	public void dismiss() {
		source.dismiss();
	}
	
	public String getAction() {
		return WifiManager.RSSI_CHANGED_ACTION;
	}
	
	public WifiAlermDialog setOffset(int offset) {
		this.offset = offset;
		return this;
	}
	
	public WifiAlermDialog setThreshold(int threshold) {
		this.threshold = threshold;
		return this;
	}
	
	/**
	 * The comparison is strict. With threshold 0 and the default offset 10, the alert level is 10,
	 * so level 9 warns and level 10 does not.
	 */
	protected boolean isShow(int currentLevel, int alertLevel) {
		return currentLevel < alertLevel;
	}
	
	protected AlertDialog newDialog(Activity activity) {
		AlertDialog.Builder builder =
			new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_title_warning)
				.setMessage(R.string.wifi_alert_dialog_message);
		
		AlertDialog source = builder.setPositiveButton(R.string.dialog_button_confirm,
				new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog,
										int which) {
						// The dialog is hidden, not dismissed, so a later broadcast can show it
						// again.
						WifiAlermDialog.this.source.hide();
					}}
		).create();
		return source;
	}
	
	protected int normalizeLevel() {
		return 24;
	}
	
	private int convertWiFiAlertLevel(int threshold) {
		// Example: threshold 20 plus offset 10 gives 30, which is capped to 23, so every level
		// except the top one warns.
		int convertLevel = threshold + offset;
		return Math.min(convertLevel, normalizeLevel() - 1);
	}
}
