/*
 * Keeps one-touch dials in two tables: onetouch_dial holds one name per registry number and
 * onetouch_dial_operation holds the ordered steps of each dial. A list of OneTouchDial beans
 * stands for the steps of one dial; create inserts each step, read joins the name with the steps
 * sorted by their order column, and update deletes the steps for the list's registry numbers and
 * then reinserts the list. Name rows are written only by createNameRecord and updateName, and no
 * method here deletes them.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.bean.OneTouchDial;

/**
 * SQLite のワンタッチダイヤル DAO 実装クラス。
 * 
 */
class SqliteOneTouchDialDao implements OneTouchDialDao {

    /* フィールド */

    /** データベース (テーブル) 名を扱うクラスのインスタンス */
    private DbName dbName = new DbName();

    /** SQLite データベースインスタンス */
    public SQLiteDatabase sqLiteDatabase;


    /**
     * コンストラクタ。
     * 
     * @param sqLiteDatabase SQLite データベースインスタンス
     */
    public SqliteOneTouchDialDao(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    @Override
    public Integer create(List<? extends OneTouchDial> object) {
        // Returns the registry number of the last element, or -1 when the list is empty and
        // nothing is inserted.
        int registoryNo = -1;
        for (OneTouchDial dial : object) {
            this.sqLiteDatabase.insert("onetouch_dial_operation", "",
                    this.newContentValues(dial));

            registoryNo = dial.getRegistryNo();
        }

        return registoryNo;
    }

    @Override
    public List<? extends OneTouchDial> read(Integer pk) {

        // ワンタッチダイヤルの動作表の情報を取得するとき、レジストリ番号から名称を取得するために名称情報のテーブルを検索する
        Cursor nameCursor = this.sqLiteDatabase.query("onetouch_dial", null,
                SqliteOneTouchDialDao
                        .selectionsOf("onetouch_dial_registry_number")
                , new String[] {pk.toString()}, null, null, null);

        ArrayList<OneTouchDial> dials = new ArrayList<OneTouchDial>();
        String name = "";
        try {
            // Without a name record the method returns an empty list at once and never queries the
            // steps, so steps stored for an unnamed registry number are not returned.
            if (nameCursor.moveToFirst()) {
                name = nameCursor.getString(1);

            } else {
                return dials;
            }

        } finally {
            nameCursor.close();
        }

        // Steps come back sorted by onetouch_dial_operation_order ascending, each copied into a
        // new bean that carries the name found above.
        Cursor operationCursor = this.sqLiteDatabase.query(
                "onetouch_dial_operation", null,
                SqliteOneTouchDialDao
                        .selectionsOf("onetouch_dial_operation_onetouch_dial_registry_number")
                , new String[] {pk.toString()}, null, null
                , "onetouch_dial_operation_order" + " ASC");

        try {
            while (operationCursor.moveToNext()) {
                dials.add(this.newOneTouchDial(name, operationCursor));
            }
            return dials;

        } finally {
            operationCursor.close();
        }
    }

    @Override
    public void update(List<? extends OneTouchDial> object) {
        // Delete runs first so the old steps for each registry number in the list are gone before
        // the new ones are inserted; steps of numbers absent from the list stay. An empty list
        // changes nothing.
        this.delete(object);
        this.create(object);
    }

    @Override
    public void delete(List<? extends OneTouchDial> object) {
        if (!object.isEmpty()) {

            for (OneTouchDial dial : object) {
                // Each element removes all steps of its registry number, so a list with several
                // steps of one dial repeats the same delete and only the first removes rows.
                int registoryNo = dial.getRegistryNo();

                // 名称情報はここでは削除されない
                this.sqLiteDatabase.delete("onetouch_dial_operation",
                        SqliteOneTouchDialDao
                                .selectionsOf("onetouch_dial_operation_onetouch_dial_registry_number")
                        , new String[] {String.valueOf(registoryNo)});
            }
        }
    }

    @Override
    public void updateName(int registoryNo, String oneTouchName) {

        // Only an existing name row is changed; if no row has this registry number, the update
        // affects nothing and no row is added.
        this.sqLiteDatabase.update("onetouch_dial",
                this.newContentValues(registoryNo, oneTouchName),
                SqliteOneTouchDialDao.selectionsOf("onetouch_dial_registry_number"),
                new String[] {String.valueOf(registoryNo)});
    }

    @Override
    public Map<Integer, String> findNames() {
        // LinkedHashMap keeps the ascending registry number order of the query.
        Map<Integer, String> names = new LinkedHashMap<Integer, String>();

        Cursor cursor = this.sqLiteDatabase.query("onetouch_dial", null, null, null,
                null, null, "onetouch_dial_registry_number" + " ASC");

        try {
            while (cursor.moveToNext()) {
                names.put(cursor.getInt(0), cursor.getString(1));
            }
            return names;

        } finally {
            cursor.close();
        }
    }

    /**
     * ワンタッチダイヤル名称インスタンスを生成して、
     * ワンタッチダイヤルテーブルに名称レコードを挿入するメソッド。
     * 
     * @param registoryNo 挿入するワンタッチダイヤル名称のレジストリ番号
     * @param name 名称
     */
    void createNameRecord(int registoryNo, String name) {
        // Adds a name row with no check for an existing one; read uses the first row the query
        // returns for the number.
        this.sqLiteDatabase.insert("onetouch_dial", "", this.newContentValues(registoryNo,
                name));
    }


    /* ----- ----- ----- ----- private メソッド ----- ----- ----- ----- */

    /**
     * ワンタッチダイヤルの名称情報の ContentValue を生成するメソッド。
     * 
     * @param registoryNo レジストリ番号
     * @param name 名称
     * @return Content Value
     */
    private ContentValues newContentValues(int registoryNo, String name) {

        ContentValues values = new ContentValues();
        values.put("onetouch_dial_registry_number", registoryNo);
        values.put("onetouch_dial_name", name);

        return values;
    }

    /**
     * ワンタッチダイヤル動作表の ContentValue を生成するメソッド。
     * 
     * @param dial ワンタッチダイヤル
     * @return Content Value
     */
    private ContentValues newContentValues(OneTouchDial dial) {

        ContentValues values = new ContentValues();
        values.put("onetouch_dial_operation_onetouch_dial_registry_number", dial
                .getRegistryNo());
        values.put("onetouch_dial_operation_event", dial.getEvent());
        // The interval is stored as a Long; newOneTouchDial reads it back with getInt.
        values.put("onetouch_dial_operation_interval", Long.valueOf(dial.getInterval()));
        values.put("onetouch_dial_operation_order", dial.getOrder());

        return values;
    }

    /**
     * ワンタッチダイヤルのインスタンスを生成して値を設定するメソッド。
     * 
     * @param name ワンタッチダイヤルの名称
     * @param cursor カーソルオブジェクト
     * @return ワンタッチダイヤルのインスタンス
     */
    private OneTouchDial newOneTouchDial(String name, Cursor cursor) {
        OneTouchDial dial = new OneTouchDial();
        dial.setName(name);
        // Columns are read by position: 0 registry number, 1 event, 2 interval, 3 order, the order
        // the operation table must have.
        dial.setRegistryNo(cursor.getInt(0));
        dial.setEvent(cursor.getString(1));
        dial.setInterval(cursor.getInt(2));
        dial.setOrder(cursor.getInt(3));
        return dial;
    }

    /**
     * 指定されたカラムそれぞれに「カラム名 = ?」の選択文字列を生成して返す。
     * 
     * @param columns カラム名
     * @return 選択文字列 
     */
    private static String selectionsOf(String...columns) {

        // For one column c the result is "c = ?"; every caller here passes exactly one column.
        StringBuilder builder = new StringBuilder();
        String separator = "";
        for (String column : columns) {
            builder.append(separator);
            builder.append(column);
            builder.append(" = ?");
            separator = ", ";
        }
        return builder.toString();
    }

}
