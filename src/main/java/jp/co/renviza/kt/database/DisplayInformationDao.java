package jp.co.renviza.kt.database;

import jp.co.renviza.kt.bean.DisplayInformation;

/**
 * [表示(display)]に対するDAOインターフェース
 * 
 */
public interface DisplayInformationDao extends
        Dao<DisplayInformation, Integer> {
}
