/*
 * Reads and writes the sound table, which holds the microphone gain and a mute flag stored as an
 * integer through Utils. create inserts a row and read selects one by ROWID. update and delete
 * always address ROWID 1, the single row that DbOpenHelper seeds into the empty table.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.renviza.kt.bean.AudioConfiguration;
import jp.co.renviza.kt.util.Utils;

/**
 * SQLiteを使ったサウンドに対するDAO
 * 
 */
class SqliteAudioConfigurationDao implements AudioConfigurationDao {

    public SQLiteDatabase sqLiteDatabase;

    public SqliteAudioConfigurationDao(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    @Override
    public Integer create(AudioConfiguration object) {
        // SQLiteのAPIでサウンドの新しい行を作成する。
        ContentValues contentValues = new ContentValues();
        // Mic Gain(dB)
        contentValues.put("sound_mic_gain", object.getMicGain());
        // MUTE
        contentValues.put("sound_mute_setting", Utils.booleanToInteger(object
                .isMute()));
        // sound(サウンド)テーブルに行を追加する
        int result = (int) sqLiteDatabase.insert("sound", null, contentValues);
        // SQLiteDatabase.insert returns the new row ID as a long, or -1 on failure, and the value
        // is narrowed to int here.
        return result;
    }

    @Override
    public AudioConfiguration read(Integer pk) {
        // SQLiteのAPIでサウンドを取得する
        String sqlquery = "SELECT * FROM sound WHERE ROWID = " + pk + ";";
        // データをカーソルに格納する。
        Cursor cursor = sqLiteDatabase.rawQuery(sqlquery, null);
        // The key is concatenated into the SQL, and columns are read by index in CREATE TABLE
        // order: 0 is mic gain and 1 is mute. When no row matches, RecordNotFoundException is
        // thrown, and finally closes the cursor on both paths.
        try {
        // カーソルオブジェクトからデータ取得する。
        if (cursor.moveToFirst()) {
            // サウンドデータオブジェクトを生成す
            AudioConfiguration audioConfig = new AudioConfiguration();
            // Mic Gain(dB)
            audioConfig.setMicGain(cursor.getInt(0));
            // MUTE
            audioConfig.setMute(Utils.integerToBoolean(cursor.getInt(1)));
            return audioConfig;
        } else {
            throw new RecordNotFoundException("sound");
        }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void update(AudioConfiguration object) {
        // SQLiteのAPIでサウンドの行を更新する注
        ContentValues contentValues = new ContentValues();
        // Mic Gain設定(dB)
        contentValues.put("sound_mic_gain", object.getMicGain());
        // Mute設定
        contentValues.put("sound_mute_setting", Utils
                .booleanToInteger(object.isMute()));

        // sound(サウンド)テーブルの行を更新する
        sqLiteDatabase.update("sound", contentValues, "ROWID = 1", null);
    }

    /**
     * The object passed in is not used; the row with ROWID 1 is deleted.
     */
    @Override
    public void delete(AudioConfiguration object) {
        // SQLiteのAPIでサウンドの行を削除する
        String sql = "ROWID = ?";
        String[] dises = new String[] { "1" };
        sqLiteDatabase.delete("sound", sql, dises);
    }
}
