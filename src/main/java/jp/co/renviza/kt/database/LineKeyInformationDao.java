package jp.co.renviza.kt.database;

import java.util.Map;

import jp.co.renviza.kt.bean.LineKeyInformation;

/**
 * [ラインキー(linekey)]に対するDAOインターフェース
 * 
 */
public interface LineKeyInformationDao extends Dao<LineKeyInformation, Integer> {
    /**
     * ラインキー情報(linekey)を検索する(ラインキー種別が指定された値に一致する行のみ)。
     * 
     * @param lineKeyTypes
     *            ラインキー種別(linekey_linekey_type)
     * @return 該当するラインキーのラインキー番号(linekey_linekey_number)をキーとしたマップ
     */
    public Map<Integer, LineKeyInformation> findByType(int... lineKeyTypes);
}
