/*
 * Keeps two DAO factories over one SQLite connection. open first runs the base open, whose call to
 * the overriding newDaoFactory produces the cooperation factory that getDaoFactory returns. It
 * then builds a plain SqliteDaoFactory for getPortDaoFactory; before open is called,
 * getPortDaoFactory returns null.
 */
package jp.co.renviza.kt.database;

import android.content.Context;

/**
 * KTとNX強連携アプリそれぞれのDAOファクトリが併存するデータベース。
 */
public class NxCooperationDatabase extends NxDatabase {

    /**
     * KTユーザテーブル用のDAOファクトリ
     */
    private SqliteDaoFactory sqliteKtDaoFactory = null;

    /**
     * コンストラクタ
     *
     * @param databaseVersion バージョン
     * @param context         コンテキスト
     */
    public NxCooperationDatabase(final int databaseVersion, final Context context) {
        super(databaseVersion, context);
    }

    /**
     * データーベースを開く
     */
    public void open() {
        // Must run first, because it assigns sqLiteDatabase, which the port factory on the next
        // line is built around.
        super.open();
        // KTユーザデータベース用のDAOファクトリ
        sqliteKtDaoFactory = new SqliteDaoFactory(sqLiteDatabase, context);
    }

    /**
     * 強連携アプリ用DAOファクトリ生成（継承）。
     *
     * 強連携アプリ用（プライマリ）のDAOファクトリを返す。
     *
     * @return DAOファクトリ
     */
    @Override
    SqliteDaoFactory newDaoFactory() {
        return new SqliteCooperationDaoFactory(sqLiteDatabase, context);
    }

    /**
     * KTユーザテーブル用のDAOファクトリを返す。
     *
     * @return DAOファクトリ
     */
    @Override
    public DaoFactory getPortDaoFactory() {
        return sqliteKtDaoFactory;
    }

}
