package jp.co.renviza.kt.database;

import jp.co.renviza.kt.bean.LineKeyGroupInformation;

/**
 * [ラインキーグループ対応]に対するDAOインターフェース
 * 
 */
public interface LineKeyGroupInformationDao extends
        Dao<LineKeyGroupInformation, Integer> {
}
