package jp.co.renviza.kt.database;

import java.util.List;

import jp.co.renviza.kt.bean.IncomingMelody;

/**
 * [着メロ]に対するDAOインターフェース
 * 
 */
public interface IncomingMelodyDao extends Dao<IncomingMelody, Integer>{
    
    /**
     * データ全件取得
     * 
     * @return データ全件(IncomingMelodyのList型)
     */
    public List<? extends IncomingMelody> find();
}
