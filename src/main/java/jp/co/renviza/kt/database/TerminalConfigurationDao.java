/*
 * Dao for TerminalConfiguration with Integer keys, adding no methods.
 */
package jp.co.renviza.kt.database;

import jp.co.renviza.kt.bean.TerminalConfiguration;

public interface TerminalConfigurationDao extends
        Dao<TerminalConfiguration, Integer> {

}
