package jp.co.renviza.kt.database;

import java.util.List;

import jp.co.renviza.kt.bean.QuickButton;

/**
 * [クイックボタン]に対するDAOインターフェース
 * 
 */
public interface QuickButtonDao extends Dao<QuickButton, Integer> {
    /**
     * クイックボタンを全件取得する。
     * 
     * @return クイックボタンのList
     */
    List<? extends QuickButton> find();

}
