/*
 * Dao for WebAddressInformation with Integer keys, adding no methods.
 */
package jp.co.renviza.kt.database;

import jp.co.renviza.kt.bean.WebAddressInformation;

public interface WebAddressInformationDao extends
       Dao<WebAddressInformation, Integer> {

}
