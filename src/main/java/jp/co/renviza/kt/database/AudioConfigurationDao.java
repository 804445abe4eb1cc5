/*
 * DAO for AudioConfiguration rows keyed by Integer, adding nothing to Dao.
 */
package jp.co.renviza.kt.database;

import jp.co.renviza.kt.bean.AudioConfiguration;

public interface AudioConfigurationDao extends Dao<AudioConfiguration, Integer> {
}
