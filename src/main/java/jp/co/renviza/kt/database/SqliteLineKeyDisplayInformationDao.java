/*
 * Stores and loads line key display settings as rows of the linekey_user table, one row per line
 * key number. Writes go through newContentValues, which maps each bean property to a column, while
 * read maps the columns back by position, so the table's column order must stay number, name,
 * face, position, hidden flag. Update and delete select rows by the bean's number, and the
 * invisible flag is kept as an integer through Utils in both directions.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.util.Utils;

/**
 * SQLite のラインキー表示情報 DAO 実装クラス。
 * 
 */
class SqliteLineKeyDisplayInformationDao implements LineKeyDisplayInformationDao {

    /* フィールド */

    /** データベース名を扱うクラスのインスタンス */
    DbName dbName = new DbName();

    /** SQLite データベースインスタンス */
    public SQLiteDatabase sqLiteDatabase;


    /**
     * コンストラクタ。
     * 
     * @param sqLiteDatabase SQLite データベースインスタンス
     */
    public SqliteLineKeyDisplayInformationDao(SQLiteDatabase sqLiteDatabase) {
        // The handle is kept as given; no method here opens or closes it, so its lifetime belongs
        // to the caller.
        this.sqLiteDatabase = sqLiteDatabase;
    }

    @Override
    public Integer create(LineKeyDisplayInformation object) {
        ContentValues values = this.newContentValues(object);
        // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails; that long is
        // narrowed to int for the return value.
        long rowId = this.sqLiteDatabase.insert("linekey_user", "", values);
        return (int) rowId;
    }

    @Override
    public LineKeyDisplayInformation read(Integer pk) {
        // The key is joined into the SQL text; a null pk gives "= null", which matches no row and
        // so ends in RecordNotFoundException.
        String sqlquery = "SELECT * FROM linekey_user WHERE linekey_user_linekey_number = " + pk
                + ";";
        Cursor cursor = this.sqLiteDatabase.rawQuery(sqlquery, null);
        LineKeyDisplayInformation lkDispInfo;
        try {
            if (!cursor.moveToFirst()) {
                throw new RecordNotFoundException("linekey_user");
            }

            lkDispInfo = new LineKeyDisplayInformation();

            // Columns are read by index 0 to 4, matching the number, name, face, position and
            // hidden columns written by newContentValues.
            lkDispInfo.setNumber(cursor.getInt(0));
            lkDispInfo.setName(cursor.getString(1));
            lkDispInfo.setFace(cursor.getInt(2));
            lkDispInfo.setPosition(cursor.getInt(3));
            lkDispInfo.setInvisible(Utils.integerToBoolean(cursor.getInt(4)));

        } finally {
            cursor.close();
        }
        return lkDispInfo;

    }

    @Override
    public void update(LineKeyDisplayInformation object) {
        ContentValues values = this.newContentValues(object);
        // The number is also among the values, so the matched row keeps the same key after the
        // update.
        String lineKeyNumber = String.valueOf(object.getNumber());
        this.sqLiteDatabase.update("linekey_user", values,
                "linekey_user_linekey_number = ?", new String[] { lineKeyNumber });
    }

    @Override
    public void delete(LineKeyDisplayInformation object) {
        String sqlquery = "DELETE FROM linekey_user WHERE "
                + "linekey_user_linekey_number" + " = "
                + String.valueOf(object.getNumber()) + ";";
        this.sqLiteDatabase.execSQL(sqlquery);
    }


    /* ----- ----- ----- ----- private メソッド ----- ----- ----- ----- */

    /**
     * ライン情報の ContentValue を生成するメソッド。
     * 
     * @param information ライン情報
     * @return Content Value
     */
    private ContentValues newContentValues(LineKeyDisplayInformation information) {
        ContentValues values = new ContentValues();

        values.put("linekey_user_linekey_number", information.getNumber());
        values.put("linekey_user_linekey_name", information.getName());
        values.put("linekey_user_linekey_layout_face", information.getFace());
        values.put("linekey_user_linekey_layout_position", information.getPosition());
        values.put("linekey_user_linekey_hidden_setting", Utils.booleanToInteger(information
                .isInvisible()));
        return values;
    }

}
