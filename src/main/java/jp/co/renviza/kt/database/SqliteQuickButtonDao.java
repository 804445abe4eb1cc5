/*
 * Stores quick buttons in the quick_button table and uses SQLite's ROWID as each button's id.
 * create writes the new rowid back into the bean, and update and delete find the row by that id.
 * newContentValues writes nine columns that newQuickButton reads back by position 0 to 8, so the
 * table's column order must match; the type is stored as the enum's string form and rebuilt with
 * QuickButtonType.valueOf.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.renviza.kt.bean.QuickButton;
import jp.co.renviza.kt.common.QuickButtonType;
import jp.co.renviza.kt.util.Utils;

/**
 * SQLite の クイックボタンリスト DAO 実装クラス。
 * 
 */
class SqliteQuickButtonDao implements QuickButtonDao {

    /* フィールド */

    /** SQLite データベースインスタンス */
    public SQLiteDatabase sqLiteDatabase;

    /**
     * コンストラクタ。
     * 
     * @param sqLiteDatabase SQLite データベースインスタンス
     */
    public SqliteQuickButtonDao(SQLiteDatabase sqLiteDatabase) {
        super();
        this.sqLiteDatabase = sqLiteDatabase;
    }

    @Override
    public Integer create(QuickButton object) {
        ContentValues values = this.newContentValues(object);
        int rowNumber = (int) this.sqLiteDatabase.insert("quick_button", "", values);
        // The bean gets its rowid here, so it can be passed straight to update or delete; on a
        // failed insert both the id and the result are -1.
        object.setId(rowNumber);
        return rowNumber;
    }

    @Override
    public QuickButton read(Integer pk) {
        QuickButton configuration;
        Cursor cursor = null;

        try {
            // The query is opened inside try, and the finally block closes the cursor only if it
            // was created, since query can throw before assigning it.
            cursor = this.sqLiteDatabase.query("quick_button", null, "ROWID = ?",
                    new String[] {String.valueOf(pk)}, null, null, null);
            if (cursor.moveToFirst()) {
                configuration = this.newQuickButton(cursor);
                // The id is set from pk whether or not the cursor held a rowid column for
                // newQuickButton to find.
                configuration.setId(pk);
            } else {
                throw new RecordNotFoundException();
            }

        } finally {
            if (Utils.isNotNull(cursor)) {
                cursor.close();
            }
        }

        return configuration;
    }

    @Override
    public void update(QuickButton object) {
        String rowId = String.valueOf(object.getId());
        this.sqLiteDatabase.update("quick_button", this.newContentValues(object), "ROWID = ?",
                new String[] {rowId});
    }

    @Override
    public void delete(QuickButton object) {
        String query = "DELETE FROM quick_button WHERE ROWID = '" + object.getId() + "';";
        this.sqLiteDatabase.execSQL(query);
    }

    @Override
    public List<? extends QuickButton> find() {
        List<QuickButton> list = new ArrayList<QuickButton>();

        // ROWID is selected after every table column, so positions 0 to 8 stay as newQuickButton
        // expects and the id can be found by name.
        String query = "SELECT *, ROWID FROM quick_button ORDER BY rowid ASC";
        Cursor cursor = this.sqLiteDatabase.rawQuery(query, null);

        try {
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                QuickButton configuration = this.newQuickButton(cursor);

                list.add(configuration);

                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * {@link QuickButton} のインスタンスを生成して、カーソルオブジェクトからデータを取得して値を設定するメソッド。
     * 
     * @param cursor カーソルオブジェクト
     * @return {@link QuickButton}
     */
    private QuickButton newQuickButton(Cursor cursor) {
        int cursorIndex = 0;

        QuickButton configuration = new QuickButton();

        configuration.setName(cursor.getString(cursorIndex++));
        // valueOf throws IllegalArgumentException when the stored text is not a QuickButtonType
        // constant name.
        configuration.setType(QuickButtonType.valueOf(cursor.getString(cursorIndex++)));
        configuration.setDials(cursor.getString(cursorIndex++));
        configuration.setColumnSpan(cursor.getInt(cursorIndex++));
        configuration.setRowSpan(cursor.getInt(cursorIndex++));

        configuration.setFace(cursor.getInt(cursorIndex++));
        configuration.setColumn(cursor.getInt(cursorIndex++));
        configuration.setRow(cursor.getInt(cursorIndex++));
        configuration.setExtensionNo(cursor.getString(cursorIndex++));

        // getColumnIndex returns -1 when the cursor has no rowid column; then the id is left unset
        // here and read sets it afterwards from pk.
        int rowidIndex = cursor.getColumnIndex("rowid");
        if (rowidIndex != -1) {
            configuration.setId(cursor.getInt(rowidIndex));
        }

        return configuration;
    }

    /**
     * クイックボタンリストの ContentValue を生成するメソッド。
     * 
     * @param configuration クイックボタンリスト
     * @return ContentValue
     */
    private ContentValues newContentValues(QuickButton configuration) {
        ContentValues values = new ContentValues();

        values.put("quick_button_name", configuration.getName());
        values.put("quick_button_type", String.valueOf(configuration.getType()));
        values.put("quick_button_dials", configuration.getDials());
        values.put("quick_button_column_span", configuration.getColumnSpan());
        values.put("quick_button_row_span", configuration.getRowSpan());
        values.put("quick_button_layout_face", configuration.getFace());
        values.put("quick_button_layout_column", configuration.getColumn());
        values.put("quick_button_layout_row", configuration.getRow());
        values.put("quick_button_extension_no", configuration.getExtensionNo());

        return values;
    }

}
