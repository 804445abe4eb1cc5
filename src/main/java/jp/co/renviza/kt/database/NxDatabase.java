/*
 * Opens the shared database file and hands out DAO factories over its one connection. open builds
 * the helper and gets a writable database; on a new file, this makes SQLiteOpenHelper call the
 * helper's onCreate. open then asks newDaoFactory for the factory that both getDaoFactory and
 * getPortDaoFactory return here, and subclasses override those two methods. Both getters return
 * null until open has been called.
 */
package jp.co.renviza.kt.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 通話用データベースアクセス。
 * KTとNX遠隔のデータベース部分共通部。
 */
public class NxDatabase implements DbConnection {
    /**
     * バージョン
     */
    public int databaseVersion = 1;

    /**
     * データベース接続
     */
    protected SQLiteDatabase sqLiteDatabase;

    /**
     * データベースオープンヘルパー
     */
    protected DbOpenHelper dbOpenHelper;

    /**
     * DAOファクトリ
     */
    private SqliteDaoFactory sqliteDaoFactory;

    /**
     * コンテキスト
     */
    protected Context context = null;

    /**
     * コンストラクタ。
     *
     * @param databaseVersion
     * @param context
     */
    public NxDatabase(final int databaseVersion, final Context context) {
        this.databaseVersion = databaseVersion;
        this.context = context;
    }

    /**
     * データーベースを開く
     */
    public void open() {
        dbOpenHelper = new CooperationDbOpenHelper(context, "Android-KT_DB.db", null, databaseVersion);
        sqLiteDatabase = dbOpenHelper.getWritableDatabase();
        // Called only after sqLiteDatabase is assigned, because the factory is built around that
        // connection.
        sqliteDaoFactory = newDaoFactory();
    }

    /**
     * DAOファクトリ生成。
     *
     * @return DAOファクトリ
     */
    SqliteDaoFactory newDaoFactory() {
        return new SqliteDaoFactory(sqLiteDatabase, context);
    }

    /**
     * データーベースを閉じる
     */
    public void close() {
        // Closes the connection the helper opened; factories returned earlier still hold a
        // reference to it.
        dbOpenHelper.close();
    }

    /**
     * DAOファクトリを返す
     *
     * @return DAOファクトリ
     */
    public DaoFactory getDaoFactory() {
        return sqliteDaoFactory;
    }

    /**
     * KTユーザテーブル用のDAOファクトリを返す。
     *
     * 当クラスでは、KTユーザーテーブル用のファクトリは持たないので、通常のDAOファクトリを返す。
     *
     * @return DAOファクトリ
     */
    public DaoFactory getPortDaoFactory() {
        return sqliteDaoFactory;
    }

    /**
     * トランザクションを開始する
     *
     * @return 常にnull
     */
    @Override
    public Transaction beginTransaction() {

        Transaction trans = null;
        return trans;
    }

}
