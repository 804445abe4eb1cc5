package jp.co.renviza.kt.database;

import java.util.List;

import jp.co.renviza.kt.bean.SpecialDial;

/**
 * [特殊番号変換(special_dial)]に対するDAOインターフェース
 * 
 */
public interface SpecialDialDao extends Dao<SpecialDial, Integer> {
    /**
     * 特殊番号変換を全件削除する。
     */
    public void deleteAll();

    /**
     * 特殊番号変換を全件取得する。
     * 
     * @return 特殊番号変換のList
     */
    public List<? extends SpecialDial> find();
}
