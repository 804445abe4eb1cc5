/*
 * Caches the device's Wi-Fi MAC, IP and network address, refreshed when a registered broadcast
 * arrives or when update is called directly. The getters and update are synchronized on the
 * instance, so a reader sees either the old three values or the new three.
 */
package jp.co.renviza.kt.core.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import jp.co.renviza.kt.core.NetworkInfoProvider;
import jp.co.renviza.kt.util.Utils;

class WifiNetworkInfoProvider extends BroadcastReceiver implements NetworkInfoProvider {
    /**
     * Empty strings until the first complete update succeeds.
     */
    private String ipAddress = "";
    private String mac = "";
    private String networkIpAddress = "";

    @Override
    public synchronized String getMac() {
        return this.mac;
    }

    @Override
    public synchronized String getIpAddress() {
        return this.ipAddress;
    }

    @Override
    public synchronized String getNetworkIpAddress() {
        return this.networkIpAddress;
    }

    @Override
    public void onReceive(final Context con, final Intent i) {
        // Reads the current connection from WifiManager and ignores the intent's contents, so any
        // broadcast this receiver is registered for triggers a refresh.
        final WifiManager wm = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo info = wm.getConnectionInfo();
        update(info);
    }

    public synchronized void update(final WifiInfo info) {
        if (Utils.isNull(info)) {
            return;
        }
        final String macTmp = info.getMacAddress();
        final String ipTmp = AndroidKtService.getIpAddress(info);
        final String networkIpTmp = AndroidKtService.getNetworkIpAddress(info);
        // All or nothing: if any of the three values is null, all previous values are kept.
        if (!Utils.isNull(macTmp) && !Utils.isNull(ipTmp) && !Utils.isNull(networkIpTmp)) {
            this.mac = macTmp;
            this.ipAddress = ipTmp;
            this.networkIpAddress = networkIpTmp;
        }
    }
}
