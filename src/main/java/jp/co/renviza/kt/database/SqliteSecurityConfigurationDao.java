/*
 * Keeps a single security setting, the boolean is_secure_lock_call_history, in a one-column table
 * that createTable builds and seeds with a default SecurityConfiguration. The seed is the table's
 * first row and so gets rowid 1, the row that update and delete address whatever bean they
 * receive, while read takes its rowid as an argument. The boolean passes through Utils as an
 * integer on write and back on read.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.renviza.kt.bean.SecurityConfiguration;
import jp.co.renviza.kt.util.Utils;

/**
 * SQLite のセキュリティ設定 DAO 実装クラス。
 * 
 */
class SqliteSecurityConfigurationDao implements SecurityConfigurationDao {

    /* 定数 */

    /** テーブル名 */
    private static final String TABLE = "security_configuration_dao_table";

    /** カラム名: 発着信履歴表示 */
    private static final String IS_SECURE_LOCK_CALL_HISTORY = "is_secure_lock_call_history";

    /** テーブル作成クエリ */
    private static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE + " ("
            + IS_SECURE_LOCK_CALL_HISTORY + " INTEGER NOT NULL"
            + ")";

    /* フィールド */

    /** SQLite データベースインスタンス */
    private SQLiteDatabase database = null;


    /**
     * コンストラクタ。
     * 
     * @param database SQLite データベースインスタンス
     */
    SqliteSecurityConfigurationDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * テーブルを作成し、データを挿入する。
     */
    void createTable() {
        // Needs to run once before the other methods: without IF NOT EXISTS the CREATE TABLE fails
        // if the table is already there.
        this.database.execSQL(CREATE_TABLE_QUERY);

        this.create(new SecurityConfiguration());
    }

    @Override
    public Integer create(SecurityConfiguration object) {
        // The new rowid, or -1 if insert fails, narrowed to int.
        long rowId = this.database.insert(TABLE, "", this.newContentValues(object));

        return (int) rowId;
    }

    @Override
    public SecurityConfiguration read(Integer pk) {
        Cursor cursor = this.database.query(TABLE, null, "rowid = ?", new String[] {pk.toString()},
                null, null, null);

        try {
            // A missing rowid ends in RecordNotFoundException; finally closes the cursor on both
            // paths.
            if (cursor.moveToNext()) {
                return newSecurityConfiguration(cursor);
            }

            throw new RecordNotFoundException(TABLE);
        } finally {
            cursor.close();
        }
    }

    @Override
    public void update(SecurityConfiguration object) {
        // Writes to rowid 1, the seeded row, for any bean passed; with no such row nothing is
        // updated.
        this.database.update(TABLE, this.newContentValues(object), "rowid = ?",
                new String[] {"1"});
    }

    @Override
    public void delete(SecurityConfiguration object) {
        this.database.delete(TABLE, "rowid = ?", new String[] {"1"});
    }

    /* ----- ----- ----- ----- private メソッド ----- ----- ----- ----- */

    /**
     * セキュリティ設定情報インスタンスに対応する ContentValue を生成するメソッド。
     * 
     * @param securityConfiguration セキュリティ設定情報インスタンス
     * @return Content Value
     */
    private ContentValues newContentValues(SecurityConfiguration securityConfiguration) {
        ContentValues values = new ContentValues();

        values.put(IS_SECURE_LOCK_CALL_HISTORY, Utils.booleanToInteger(securityConfiguration
                .isSecureLockCallHistory()));

        return values;
    }

    /**
     * 新しい {@link SecurityConfiguration} のインスタンスを生成するメソッド。
     * 
     * @param cursor カーソルオブジェクト
     * @return 新しい SecurityConfiguration インスタンス
     */
    private SecurityConfiguration newSecurityConfiguration(Cursor cursor) {
        int cursorIndex = 0;

        SecurityConfiguration securityConfiguration = new SecurityConfiguration();
        // Column 0, the only column, holds the integer that newContentValues wrote from the
        // boolean.
        securityConfiguration.setSecureLockCallHistory(Utils.integerToBoolean(cursor
                .getInt(cursorIndex++)));

        return securityConfiguration;
    }

}
