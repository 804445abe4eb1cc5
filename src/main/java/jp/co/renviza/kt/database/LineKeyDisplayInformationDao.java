package jp.co.renviza.kt.database;

import jp.co.renviza.kt.bean.LineKeyDisplayInformation;

/**
 * [ラインキーユーザー定義(linekey_user)]に対するDAOインターフェース
 * 
 */
public interface LineKeyDisplayInformationDao extends
        Dao<LineKeyDisplayInformation, Integer> {
}
