package jp.co.renviza.kt.database;

import jp.co.renviza.kt.bean.SecurityConfiguration;

/**
 * [セキュリティ設定]に対するDAOインターフェース
 * 
 */
public interface SecurityConfigurationDao extends Dao<SecurityConfiguration, Integer>{
}
