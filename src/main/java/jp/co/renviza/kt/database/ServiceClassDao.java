package jp.co.renviza.kt.database;

import jp.co.renviza.kt.bean.ServiceClass;

/**
 * [サービスクラス]に対するDAOインターフェース
 * 
 */
public interface ServiceClassDao extends Dao<ServiceClass, Integer>{
}
