/*
 * Reads and writes the web_address_book record: two access point addresses, a user id and a
 * password. It behaves as a single-row table: read looks up a rowid given by the caller, update
 * always writes rowid 1, and delete empties the whole table regardless of its argument.
 * newContentValues names the four columns for create and update, while read takes them back by
 * position 0 to 3.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.renviza.kt.bean.WebAddressInformation;

class SqliteWebAddressInformationDao implements WebAddressInformationDao {

    DbName dbName = new DbName();

    public SQLiteDatabase sqLiteDatabase;

    public SqliteWebAddressInformationDao(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    /**
     * 新規追加
     * 
     * @param object 新規追加用データ
     * @return 正常に登録された場合=行ID、異常時は=-1
     */
    @Override
    public Integer create(WebAddressInformation object) {
        long ret = 0;
        final String tableName = "web_address_book";

        ContentValues values = newContentValues(object);
        ret = sqLiteDatabase.insert(tableName, "", values);
        return (int) ret;
    } // create

    /**
     * 参照処理。
     * 
     * @param pk 主キー
     * @return 取得結果。
     */
    public WebAddressInformation read(Integer pk) {

        final String tableName = "web_address_book";
        // The Integer key is concatenated into the SQL, so pk 1 produces "SELECT * FROM
        // web_address_book WHERE ROWID = 1;". A null pk produces "ROWID = null", which matches
        // nothing and throws RecordNotFoundException.
        final String sql = "SELECT * FROM " + tableName + " WHERE ROWID = " + pk + ";";

        Cursor cursor = null;
        cursor = sqLiteDatabase.rawQuery(sql, null);
        WebAddressInformation web = null;
        try {
            if (cursor.moveToFirst() == false)
                throw new RecordNotFoundException("web_address_book");

            web = new WebAddressInformation();
            // Positions 0 to 3 assume the table columns appear in the order written by
            // newContentValues: 3G access point, LAN access point, user id, password.
            web.setIpAddressFor3g(cursor.getString(0));
            web.setIpAddressForLan(cursor.getString(1));
            web.setUserId(cursor.getString(2));
            web.setPassword(cursor.getString(3));

        } finally {
            cursor.close();
        }

        return web;
    } // read

    /**
     * 更新処理。ROWIDは"1"固定。
     * 
     * @param object 更新用データ
     */
    @Override
    public void update(WebAddressInformation object) {
        final String tableName = "web_address_book";
        final String where = "ROWID = ?";
        // If no row has rowid 1, the update changes nothing and reports no error.
        final String[] whereArgs = new String[] {
                "1"
        };

        // object インスタンスからデータセット生成。
        ContentValues values = newContentValues(object);

        // 既存のレコードを更新。SQLite付属の関数を利用し、自動生成されたSQLを実行。
        sqLiteDatabase.update(tableName, values, where, whereArgs);

    }// update

    /**
     * テーブルの全レコードを削除する。
     * 
     * @param object 削除対象データ
     */
    @Override
    public void delete(WebAddressInformation object) {

        final String sql = "DELETE FROM web_address_book";
        sqLiteDatabase.execSQL(sql);

    }

    /**
     * ContentValues使い回しを出来るようにコレしといた。
     * 
     * @param web Webアドレス情報
     * @return ContentValues
     */
    private ContentValues newContentValues(WebAddressInformation web) {
        final ContentValues values;

        values = new ContentValues();

        values.put("web_address_book_access_point_3g", web.getIpAddressFor3g());
        values.put("web_address_book_access_point_lan", web.getIpAddressForLan());
        values.put("web_address_book_user_id", web.getUserId());
        values.put("web_address_book_password", web.getPassword());
        return values;
    }
}
