/*
 * Supplies IP address, MAC and network IP strings; KtConfiguration holds one.
 */
package jp.co.renviza.kt.core;

public interface NetworkInfoProvider {

    String getIpAddress();

    String getMac();

    String getNetworkIpAddress();

}
