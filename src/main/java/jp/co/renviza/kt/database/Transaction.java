package jp.co.renviza.kt.database;

/**
 * データベーストランザクション。
 */
public interface Transaction {

	/**
	 * トランザクションのコミット。
	 */
	public void commit();

	/**
	 * トランザクションのロールバック。
	 */
	public void rollback();
}
