/*
 * Variant of SqliteDaoFactory that swaps in the cooperation call-history and line-key display
 * DAOs. Every other getter is inherited and still builds the ordinary DAO over the same database.
 */
package jp.co.renviza.kt.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 連携モードのデータオブジェクトを作成する DaoFactory クラスです。
 */
public class SqliteCooperationDaoFactory extends SqliteDaoFactory {

    /**
     * Kept here because the superclass field is private and both overrides need the database.
     */
    private SQLiteDatabase sqLiteDatabase = null;

    SqliteCooperationDaoFactory(SQLiteDatabase sQLiteDatabase, Context context) {
        super(sQLiteDatabase, context);

        this.sqLiteDatabase = sQLiteDatabase;
    }

    @Override
    public CallHistoryDao getCallHistoryDao() {

        SqliteCallHistoryDao callHistoryDao = new SqliteCooperationCallHistoryDao(sqLiteDatabase);

        return callHistoryDao;
    }

    @Override
    public LineKeyDisplayInformationDao getLineKeyDisplayInformationDao() {

        SqliteLineKeyDisplayInformationDao lineKeyDisplayInformationDao =
                new SqliteCooperationLineKeyDisplayInformationDao(sqLiteDatabase);

        return lineKeyDisplayInformationDao;
    }
}
