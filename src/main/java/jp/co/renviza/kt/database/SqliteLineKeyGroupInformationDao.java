/*
 * Keeps a single line key group setting, whether sorting is on, in a one-column table that
 * createTable builds and seeds with a default row. That first insert into an empty table receives
 * rowid 1, and update and delete address rowid 1 whatever object they are given, while read looks
 * the row up by the rowid passed in. The boolean is stored as an integer through Utils and turned
 * back by newInstance(Cursor).
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.renviza.kt.bean.LineKeyGroupInformation;
import jp.co.renviza.kt.util.Utils;

/**
 * SQLite のライングループ情報 DAO 実装クラス。
 * 
 */
class SqliteLineKeyGroupInformationDao implements LineKeyGroupInformationDao {

    /* 定数 */

    /** テーブル名 */
    private static final String TABLE = "line_key_group_information_table";

    /** カラム名 */
    private static final String COLUMN_IS_SORT = "is_sort";

    /** テーブル作成クエリ */
    private static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE + " ("
            + COLUMN_IS_SORT + " INTEGER NOT NULL"
            + ")";

    /* フィールド */

    /** SQLite データベースインスタンス */
    private SQLiteDatabase database = null;


    /**
     * コンストラクタ。
     * 
     * @param database SQLite データベースインスタンス
     */
    SqliteLineKeyGroupInformationDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * テーブルを作成し、データを挿入する。
     */
    void createTable() {
        // createTable must run once before any other method; a second run fails because the table
        // already exists, as the query has no IF NOT EXISTS.
        this.database.execSQL(CREATE_TABLE_QUERY);

        this.create(this.newInstance());
    }

    @Override
    public Integer create(LineKeyGroupInformation object) {
        // The rowid from insert, or -1 on failure, is narrowed to int.
        int id = (int) this.database.insert(TABLE, "", this.newContentValues(object));
        return id;
    }

    @Override
    public LineKeyGroupInformation read(Integer pk) {
        Cursor cursor = this.database.query(TABLE, null, "rowid = ?", new String[] {pk.toString()},
                null, null, null);
        try {
            // A missing rowid throws RecordNotFoundException; the finally block closes the cursor
            // on both paths.
            if (cursor.moveToNext()) {
                return this.newInstance(cursor);
            }
            throw new RecordNotFoundException(TABLE);
        } finally {
            cursor.close();
        }
    }

    @Override
    public void update(LineKeyGroupInformation object) {
        this.database.update(TABLE, this.newContentValues(object), "rowid = ?",
                new String[] {"1"});
    }

    @Override
    public void delete(LineKeyGroupInformation object) {
        this.database.delete(TABLE, "rowid = ?", new String[] {"1"});
    }

    /**
     * {@link LineKeyGroupInformation} の ContentValue を生成するメソッド。
     * 
     * @param object LineKeyGroupInformation
     * @return ライングループ情報の Content Value
     */
    protected ContentValues newContentValues(LineKeyGroupInformation object) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_SORT, Utils.booleanToInteger(object.isSort()));
        return values;
    }

    /**
     * 新しい {@link LineKeyGroupInformation} のインスタンスを生成するメソッド。
     * 
     * @param cursor カーソルオブジェクト
     * @return 新しい LineKeyGroupInformation 
     */
    protected LineKeyGroupInformation newInstance(Cursor cursor) {
        int cursorIndex = 0;
        LineKeyGroupInformation object = this.newInstance();

        // Column 0 is is_sort, the table's only column, so the integer written by newContentValues
        // comes back here as a boolean.
        object.setSort(Utils.integerToBoolean(cursor.getInt(cursorIndex++)));
        return object;
    }

    /**
     * 新しい {@link LineKeyGroupInformation} のインスタンスを生成するメソッド。
     * 
     * @return 新しい LineKeyGroupInformation
     */
    protected LineKeyGroupInformation newInstance() {
        return new LineKeyGroupInformation();
    }

}
