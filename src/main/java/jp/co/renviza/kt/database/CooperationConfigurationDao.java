/*
 * DAO for CooperationConfiguration rows keyed by Integer, adding nothing to Dao.
 */
package jp.co.renviza.kt.database;

import jp.co.renviza.kt.bean.CooperationConfiguration;

public interface CooperationConfigurationDao extends Dao<CooperationConfiguration, Integer> {
}
