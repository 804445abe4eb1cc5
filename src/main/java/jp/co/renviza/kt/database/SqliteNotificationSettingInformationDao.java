/*
 * Keeps one integer setting, warning_level_outside_wifi, in a one-column table that createTable
 * builds and seeds with a default bean. The seed row, the first in an empty table, gets rowid 1,
 * which update and delete address whatever object they receive, while read takes the rowid as its
 * argument. newContentValues and newNotificationSettingInformation convert between the bean and
 * that column.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.renviza.kt.bean.NotificationSettingInformation;

/**
 * SQLite の自動着信許可場所情報 DAO 実装クラス。
 * 
 */
class SqliteNotificationSettingInformationDao implements NotificationSettingInformationDao {

    /* 定数 */

    /** テーブル名 */
    private static final String TABLE = "notification_setting_information_table";

    /** 自動着信許可場所カラム名 */
    private static final String WARNING_LEVEL_OUTSIDE_WIFI = "warning_level_outside_wifi";

    /** テーブル作成クエリ */
    private static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE + " ("
            + WARNING_LEVEL_OUTSIDE_WIFI + " INTEGER NOT NULL"
            + ")";

    /* フィールド */

    /** SQLite データベースインスタンス */
    private SQLiteDatabase database = null;


    /**
     * コンストラクタ。
     * 
     * @param database SQLite データベースインスタンス
     */
    SqliteNotificationSettingInformationDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * テーブルを作成し、データを挿入する。
     */
    void createTable() {
        // Must run once before the other methods; the CREATE TABLE has no IF NOT EXISTS, so
        // running it on an existing table fails.
        this.database.execSQL(CREATE_TABLE_QUERY);

        this.create(new NotificationSettingInformation());
    }

    @Override
    public Integer create(NotificationSettingInformation object) {
        // Returns the new rowid, or -1 when insert fails, narrowed to int.
        long rowId = this.database.insert(TABLE, "", this.newContentValues(object));

        return (int) rowId;
    }

    @Override
    public NotificationSettingInformation read(Integer pk) {
        Cursor cursor = this.database.query(TABLE, null, "rowid = ?", new String[] {pk.toString()},
                null, null, null);

        try {
            // Without a matching rowid, RecordNotFoundException is thrown; the cursor is closed by
            // finally either way.
            if (cursor.moveToNext()) {
                return newNotificationSettingInformation(cursor);
            }

            throw new RecordNotFoundException(TABLE);
        } finally {
            cursor.close();
        }
    }

    @Override
    public void update(NotificationSettingInformation object) {
        // The target is rowid 1, the seed row, no matter which object is passed; only its values
        // are used, and with no such row nothing is updated.
        this.database.update(TABLE, this.newContentValues(object), "rowid = ?",
                new String[] {"1"});
    }

    @Override
    public void delete(NotificationSettingInformation object) {
        this.database.delete(TABLE, "rowid = ?", new String[] {"1"});
    }

    /* ----- ----- ----- ----- private メソッド ----- ----- ----- ----- */

    /**
     * 自動着信許可場所情報の ContentValue を生成するメソッド。
     * 
     * @param notificationInfo 自動着信許可場所情報
     * @return Content Value
     */
    private ContentValues newContentValues(NotificationSettingInformation notificationInfo) {
        ContentValues values = new ContentValues();

        values.put(WARNING_LEVEL_OUTSIDE_WIFI, notificationInfo.getWarningLevelOutsideWiFi());

        return values;
    }

    /**
     * 新しい {@link NotificationSettingInformation} のインスタンスを生成するメソッド。
     * 
     * @param cursor カーソルオブジェクト
     * @return 新しい NotificationSettingInformation インスタンス
     */
    private NotificationSettingInformation newNotificationSettingInformation(Cursor cursor) {
        int cursorIndex = 0;

        NotificationSettingInformation notificationInfo = new NotificationSettingInformation();

        // Column 0 is the table's only column, warning_level_outside_wifi.
        notificationInfo.setWarningLevelOutsideWiFi(cursor.getInt(cursorIndex++));

        return notificationInfo;
    }

}
