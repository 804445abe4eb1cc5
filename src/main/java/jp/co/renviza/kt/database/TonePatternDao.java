package jp.co.renviza.kt.database;

import java.util.List;

import jp.co.renviza.kt.bean.TonePattern;

/**
 * トーンパターンデータTableのアクセサ。
 * 
 */
public interface TonePatternDao extends Dao<TonePattern, Integer> {

	/**
	 * 全トーンパターンの更新
	 * 
	 * @param tonePatterns トーンパターンリスト
	 * @throws DatabaseException データセット失敗
	 */
	public void updateAll(List<? extends TonePattern> tonePatterns) throws DatabaseException;

	/**
	 * 全トーンパターンの初期化
	 * @throws DatabaseException データセット失敗
	 */
	public void initAll() throws DatabaseException;
}
