package jp.co.renviza.kt.database;

import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.bean.OneTouchDial;

/**
 * [ワンタッチダイヤル(onetouch_dial)]に対するDAOインターフェース
 * 
 */
public interface OneTouchDialDao extends Dao<List<? extends OneTouchDial>, Integer> {
    /**
     * ワンタッチダイヤル番号(onetouch_dial_registry_number)と データ(onetouch_dial_name)
     * の組み合わせを新規に登録する。
     * 
     * @param onetouchdials
     * @return
     */
    public Integer create(List<? extends OneTouchDial> onetouchdials);

    /**
     * ワンタッチダイヤル番号(onetouch_dial_registry_number)と 一致するものを取得する。
     * 
     * @param number
     * @return
     */
    public List<? extends OneTouchDial> read(Integer number);

    /**
     * ワンタッチダイヤルを更新する。
     * 
     * @param onetouchdials
     */
    public void update(List<? extends OneTouchDial> onetouchdials);

    /**
     * ワンタッチダイヤルを削除する。
     * 
     * @param onetouchdials
     */
    public void delete(List<? extends OneTouchDial> onetouchdials);

    /**
     * {@link OneTouchDial#getOneTouchRegistryNumber()}をキーとするワンタッチダイヤルの
     * ワンタッチ名称マップを返す。
     * 
     * @return ワンタッチダイヤルのワンタッチ名称マップ
     */
    public Map<Integer, String> findNames();

    /**
     * 一つのワンタッチダイヤルの名称だけを更新する。
     * 
     * @param number
     * @param name
     */
    public void updateName(int number, String name);
}
