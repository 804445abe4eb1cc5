/*
 * Stores and queries line key definitions in the linekey table, one row per line key number.
 * newContentValues maps a bean to the five columns, while read and findByType map the columns back
 * by position 0 to 4, so that column order must hold. Single-row operations select by number;
 * findByType instead fills a map from a parameterized IN clause built by in(), with one
 * placeholder per requested type.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.util.Utils;

/**
 * SQLite のライン情報 DAO 実装クラス。
 * 
 */
class SqliteLineKeyInformationDao implements LineKeyInformationDao {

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
    public SqliteLineKeyInformationDao(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    @Override
    public Integer create(LineKeyInformation object) {
        ContentValues values = this.newContentValues(object);
        long rowId = this.sqLiteDatabase.insert("linekey", "", values);
        return (int) rowId;
    }

    @Override
    public LineKeyInformation read(Integer pk) {
        // The number is passed as a bound argument rather than placed in the SQL text; a null pk
        // fails in toString before the query runs.
        Cursor cursor = this.sqLiteDatabase.query("linekey", null,
                "linekey_linekey_number" + " = ?", new String[] { pk.toString() }, null, null, null);
        LineKeyInformation object;
        try {
            if (!cursor.moveToFirst()) {
                // No row for the number throws RecordNotFoundException; the finally block still
                // closes the cursor.
                throw new RecordNotFoundException("linekey");
            }
            object = new LineKeyInformation();
            object.setNumber(cursor.getInt(0));
            object.setType(cursor.getInt(1));
            object.setParameter1(cursor.getInt(2));
            object.setParameter2(cursor.getInt(3));
            object.setName(cursor.getString(4));

            cursor.close();

        } finally {
            cursor.close();
        }
        return object;
    }

    @Override
    public void update(LineKeyInformation object) {
        String linekeyNumber = String.valueOf(object.getNumber());
        ContentValues values = this.newContentValues(object);
        this.sqLiteDatabase.update("linekey", values, "linekey_linekey_number" + " = ?",
                new String[] { linekeyNumber });
    }

    @Override
    public void delete(LineKeyInformation object) {
        // Every row with this number is removed; the number is placed directly in the SQL text.
        String sqlquery = "DELETE FROM linekey WHERE " + "linekey_linekey_number"
                + " = " + String.valueOf(object.getNumber()) + ";";
        this.sqLiteDatabase.execSQL(sqlquery);
    }

    @Override
    public Map<Integer, LineKeyInformation> findByType(int... types) {
        Map<Integer, LineKeyInformation> infos = Utils.newLinkedHashMap();
        
        // Each type becomes a string bind argument, in the same order as the placeholders made by
        // in().
        String [] typeStrs = new String[types.length];
        for (int i = 0; i < typeStrs.length; i++) {
            typeStrs[i] = String.valueOf(types[i]);
        }
        Cursor cursor = this.sqLiteDatabase.query("linekey", null,
                SqliteLineKeyInformationDao.in("linekey_linekey_type", types.length), typeStrs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                LineKeyInformation object = new LineKeyInformation();

                object.setNumber(cursor.getInt(0));
                object.setType(cursor.getInt(1));
                object.setParameter1(cursor.getInt(2));
                object.setParameter2(cursor.getInt(3));
                object.setName(cursor.getString(4));
                
                // Keyed by line key number, so if two rows shared a number the later one would
                // replace the earlier in the map.
                infos.put(object.getNumber(), object);
            }
            
            return infos;
            
        } finally {
            cursor.close();
        }
    }

    /**
     * IN 句の文字列を生成するメソッド。
     * 
     * @param column カラム文字列
     * @param expectedSize 期待される個数
     * @return IN 句の文字列
     */
    private static String in(String column, int expectedSize) {
        // For column c and size 3 this yields "c IN (  ?,  ?,  ? )": the first placeholder gets an
        // empty separator and each later one ", ". With size 0 the list holds no placeholders.
        StringBuilder builder = new StringBuilder();
        String separator = "";
        builder.append(column).append(" IN ( ");
        for (int i = 0; i < expectedSize; i++) {
            builder.append(separator).append(" ?");
            separator = ", ";
        }
        builder.append(" )");
        return builder.toString();
    }

    /* ----- ----- ----- ----- private メソッド ----- ----- ----- ----- */

    /**
     * ライン情報の ContentValue を生成するメソッド。
     * 
     * @param information ライン情報
     * @return Content Value
     */
    private ContentValues newContentValues(LineKeyInformation information) {
        ContentValues values = new ContentValues();

        // The number is written as a column too, so the row can later be found by read, update and
        // delete.
        values.put("linekey_linekey_number", information.getNumber());
        values.put("linekey_linekey_type", information.getType());
        values.put("linekey_linekey_parameter1", information.getParameter1());
        values.put("linekey_linekey_parameter2", information.getParameter2());
        values.put("linekey_linekey_name", information.getName());

        return values;
    }

}
