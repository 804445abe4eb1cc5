package jp.co.renviza.kt.database;

import jp.co.renviza.kt.bean.NotificationSettingInformation;

/**
 * [通知設定]に対するDAOインターフェース
 * 
 */
public interface NotificationSettingInformationDao extends
        Dao<NotificationSettingInformation, Integer>{
}
