/*
 * Stands in for the line-key display DAO without touching the database. Writes are only logged,
 * and reads build a hidden entry from the number alone.
 */
package jp.co.renviza.kt.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.logging.Logger;

import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 回線ユーザ設定名を永続化するデータオブジェクト。
 * 連携モードで動作します。
 * @see LineKeyDisplayInformation
 * @see SqliteLineKeyDisplayInformationDao
 */
public class SqliteCooperationLineKeyDisplayInformationDao extends SqliteLineKeyDisplayInformationDao {

    private static final Logger LOGGER = LoggerManager.getLogger("kt.database");

    // インスタンス化
    public SqliteCooperationLineKeyDisplayInformationDao(SQLiteDatabase sQLiteDatabase) {

        super(sQLiteDatabase);
    }

    // 連携モードではcreate()は実行されない
    @Override
    public Integer create(LineKeyDisplayInformation lkInfo) {

        LOGGER.info("連携モード中に回線ユーザ設定のcreate()が呼ばれました");
        // Returns -1 in place of a row id because nothing is stored.
        return -1;
    }

    // 連携モードではすべてのLKDIは回線ユーザ設定権限がないものとする
    @Override
    public LineKeyDisplayInformation read(Integer number) {

        LineKeyDisplayInformation lkDispInfo = new LineKeyDisplayInformation();
        lkDispInfo.setNumber(number);
        lkDispInfo.setName("");
        // Face and position split the number into groups of eight: 1 gives face 1 position 1, 8
        // gives face 1 position 8, and 9 gives face 2 position 1. A null number fails on unboxing.
        // A number of 0 gives face 1 position 0, because Java truncates -1/8 to 0 and -1%8 is -1.
        lkDispInfo.setFace(((number - 1) / 8) + 1);
        lkDispInfo.setPosition(((number - 1) % 8) + 1);
        lkDispInfo.setInvisible(true);

        return lkDispInfo;
    }

    // 連携モードではupdate()は実行されない
    @Override
    public void update(LineKeyDisplayInformation lkInfo) {

        LOGGER.info("連携モード中に回線ユーザ設定のupdate()が呼ばれました");
    }

    // 連携モードではdelete()は実行されない
    @Override
    public void delete(LineKeyDisplayInformation lkInfo) {

        LOGGER.info("連携モード中に回線ユーザ設定のdelete()が呼ばれました");
    }
}
