/*
 * Keeps the display settings, the character color and the wallpaper flag, in the display table.
 * Every create and update also passes the color to TextColorUpdator. read looks up the rowid it is
 * given, while update and delete always target rowid 1, so the table is used as one settings row.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.renviza.kt.bean.DisplayInformation;
import jp.co.renviza.kt.ui.app.TextColorUpdator;
import jp.co.renviza.kt.util.Utils;

/**
 * SQLite に記録された表示情報を操作するデータオブジェクトが実装したクラスです。
 */

class SqliteDisplayInformationDao implements DisplayInformationDao {

    public SQLiteDatabase sqLiteDatabase = null;

    DbName dbName = new DbName();

    /**
     * Needed only for TextColorUpdator.updateTextColor.
     */
    private Context context = null;

    /**
     * コンストラクタです。
     *
     * @param sQLiteDatabase データオブジェクトがデータベース操作に使う SQLiteDatabase オブジェクト
     * @param context        コンテキスト
     */
    public SqliteDisplayInformationDao(SQLiteDatabase sQLiteDatabase, Context context) {

        this.sqLiteDatabase = sQLiteDatabase;
        this.context = context;
    }

    // 表示情報を登録する
    @Override
    public Integer create(DisplayInformation displayInformation) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("display_letter_color", Integer.valueOf(displayInformation.getCharacterColor()));

        // The flag is stored as an integer through Utils.booleanToInteger and turned back with
        // Utils.integerToBoolean in read.
        contentValues.put("display_wallpaper_with_or_without",
                          Integer.valueOf(Utils.booleanToInteger(displayInformation.isWallpaper())));

        int id = (int) sqLiteDatabase.insert("display", null, contentValues);

        // Runs after the insert with the bean's color, so the text color follows the value just
        // written.
        TextColorUpdator.updateTextColor(context, displayInformation.getCharacterColor());

        return id;
    }

    /**
     * 指定された ID を持つ表示情報を読み取り、返します。
     *
     * @param displayInformationId 読み取る表示情報の ID
     * @return 指定された ID を持つ表示情報
     */
    @Override
    public DisplayInformation read(Integer displayInformationId) {

        DisplayInformation displayInformation;

        Cursor cursor = sqLiteDatabase.query("display",
                                             null,
                                             "rowid = ?",
                                             new String[] {
                                                 displayInformationId.toString()
                                             },
                                             null,
                                             null,
                                             null);

        try {
            cursor.moveToFirst();
            // The result of moveToFirst is not used; getCount decides. A count of zero raises
            // RecordNotFoundException, and the finally block still closes the cursor.
            if (cursor.getCount() != 0) {
                displayInformation = new DisplayInformation();
                // Columns are read by position from a null projection: index 0 as the letter color
                // and index 1 as the wallpaper flag. The table's column order must match this.
                displayInformation.setCharacterColor(cursor.getInt(0));
                displayInformation.setIsWallpaper(Utils.integerToBoolean(cursor.getInt(1)));
            } else {
                throw new RecordNotFoundException("display");
            }
        } finally {
            cursor.close();
        }

        return displayInformation;
    }

    @Override
    public void update(DisplayInformation displayInformation) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("display_letter_color", Integer.valueOf(displayInformation.getCharacterColor()));

        contentValues.put("display_wallpaper_with_or_without",
                          Integer.valueOf(Utils.booleanToInteger(displayInformation.isWallpaper())));

        // The row is fixed inline at ROWID = 1 with no selection arguments, and the bean supplies
        // only the values.
        sqLiteDatabase.update("display", contentValues, "ROWID = 1", null);

        TextColorUpdator.updateTextColor(context, displayInformation.getCharacterColor());
    }

    @Override
    public void delete(DisplayInformation displayInformation) {

        // Deletes row 1 only, whatever argument is passed.
        sqLiteDatabase.delete("display", "ROWID = ?", new String[] {
            "1"
        });
    }
}
