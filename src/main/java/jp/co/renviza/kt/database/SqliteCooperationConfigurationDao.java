/*
 * Stores the cooperation settings in the cooperation_configuration table: the value from getTen,
 * the device type and the prefix-selectable flag. Writes turn the bean into ContentValues by
 * column name, and reads map columns back by position. read looks up the rowid it is given. update
 * always writes rowid 1, and delete removes every row, so the table is treated as holding a single
 * settings record.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.renviza.kt.bean.CooperationConfiguration;
import jp.co.renviza.kt.util.Utils;

/**
 * SQLite に記録された連携機能設定情報を操作するデータオブジェクトが実装したクラスです。
 */
class SqliteCooperationConfigurationDao implements CooperationConfigurationDao {

    /**
     * Set by the constructor and used by every operation; no method checks it for null.
     */
    public SQLiteDatabase sqLiteDatabase = null;

    /**
     * コンストラクタです。
     *
     * @param sQLiteDatabase データオブジェクトがデータベース操作に使う SQLiteDatabase オブジェクト
     */
    public SqliteCooperationConfigurationDao(SQLiteDatabase sQLiteDatabase) {

        this.sqLiteDatabase = sQLiteDatabase;
    }

    @Override
    public Integer create(CooperationConfiguration cooperationConfiguration) {

        ContentValues contentValues = newContentValues(cooperationConfiguration);

        // insert returns the new rowid as a long, which is narrowed to int here.
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that value is
        // passed straight back to the caller.
        return (int) sqLiteDatabase.insert("cooperation_configuration", "", contentValues);
    }

    /**
     * 指定された ID を持つ連携機能設定情報を読み取り、返します。
     *
     * @param cooperationConfigurationId 読み取る連携機能設定情報の ID
     * @return 指定された ID を持つ連携機能設定情報
     */
    @Override
    public CooperationConfiguration read(Integer cooperationConfigurationId) {

        // A null projection returns every column in table order, which newCooperationConfiguration
        // relies on.
        Cursor cursor = sqLiteDatabase.query("cooperation_configuration",
                                             null,
                                             "rowid = ?",
                                             new String[] {
                                                 cooperationConfigurationId.toString()
                                             },
                                             null,
                                             null,
                                             null);

        try {
            if (cursor.moveToFirst()) {

                return newCooperationConfiguration(cursor);
            } else {
                // A missing rowid raises RecordNotFoundException instead of returning null. The
                // finally block closes the cursor on both paths.
                throw new RecordNotFoundException("cooperation_configuration");
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void update(CooperationConfiguration cooperationConfiguration) {

        ContentValues contentValues = newContentValues(cooperationConfiguration);

        // The target row is fixed at rowid 1, so the configuration passed in supplies only the
        // values.
        sqLiteDatabase.update("cooperation_configuration",
                              contentValues,
                              "ROWID = ?",
                              new String[] {
                                  "1"
                              });
    }

    @Override
    public void delete(CooperationConfiguration cooperationConfiguration) {

        // Removes all rows and ignores the argument.
        String sqlquery = "DELETE FROM cooperation_configuration";

        sqLiteDatabase.execSQL(sqlquery);
    }

    private ContentValues newContentValues(CooperationConfiguration cooperationConfiguration) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("cooperation_terminal_number", Integer.valueOf(cooperationConfiguration.getTen()));

        contentValues.put("cooperation_device_type", Integer.valueOf(cooperationConfiguration.getDeviceType()));

        contentValues.put("is_prefix_selectable", Boolean.valueOf(cooperationConfiguration.isPrefixSelectable()));

        return contentValues;
    }

    private CooperationConfiguration newCooperationConfiguration(Cursor cursor) {

        CooperationConfiguration cooperationConfiguration = new CooperationConfiguration();

        // The counter reads columns 0, 1 and 2 as the getTen value, the device type and the prefix
        // flag. This assumes the table's first three columns are in that order; a column inserted
        // ahead of them would shift every read.
        int i = 0;
        cooperationConfiguration.setTen(cursor.getInt(i++));
        cooperationConfiguration.setDeviceType(cursor.getInt(i++));
        cooperationConfiguration.setPrefixSelectable(Utils.integerToBoolean(cursor.getInt(i++)));

        return cooperationConfiguration;
    }
}
