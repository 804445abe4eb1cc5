/*
 * Bundles a terminal's database, DAO factory, ME connection and media objects. Each setter also
 * derives a dependent object at once: setDatabase takes the DAO factory from the connection,
 * setMeConnectionFactory opens a connection, and setMediaFactory obtains the media. Each getter
 * returns null until its matching setter has run. A null argument to a setter fails on the derived
 * call.
 */
package jp.co.renviza.kt.core.nx;

import jp.co.renviza.kt.connection.MeConnection;
import jp.co.renviza.kt.connection.MeConnectionFactory;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.database.DbConnection;
import jp.co.renviza.kt.media.Media;
import jp.co.renviza.kt.media.MediaFactory;

/**
 * {@link NxKt}のプロパティを切り出すためのクラスです。
 */
class KtComponent {

    /** データベースアクセスを行うためのファクトリオブジェクト */
    private DaoFactory daoFactory = null;

    /** データベースオブジェクト */
    private DbConnection database = null;

    /** ME辺送路のオブジェクト */
    private MeConnection meConnection = null;

    /** ME辺送路を生成するファクトリオブジェクト */
    private MeConnectionFactory meConnectionFactory = null;

    /** メディアオブジェクト */
    private Media media = null;

    /** メディアを生成するファクトリオブジェクト */
    private MediaFactory mediaFactory = null;

    /**
     * データアクセスオブジェクト取得
     * @return データアクセスオブジェクト
     */
    DaoFactory getDaoFactory() {
        return this.daoFactory;
    }

    /**
     * データベースオブジェクト取得<br>
     * {@link #setDatabase(DbConnection) }でセットされたデータベース接続を返す
     * @return データベースオブジェクト
     */
    DbConnection getDatabase() {
        return this.database;
    }

    /**
     * ME辺送路オブジェクト取得
     * @return ME辺送路オブジェクト
     */
    MeConnection getMeConnection() {
        return this.meConnection;
    }

    /**
     * メディアオブジェクト取得<br>
     * {@link #setMediaFactory }でセットされたファクトリから取得したメディアを返す。
     * @return メディアオブジェクト
     */
    Media getMedia() {
        return this.media;
    }

    /**
     * データベースオブジェクトを設定します。
     *
     * @param database データベースオブジェクト
     */
    void setDatabase(DbConnection database) {
        this.database = database;
        // The DAO factory is captured once here and is refreshed only by calling setDatabase
        // again.
        this.daoFactory = this.database.getDaoFactory();
    }

    /**
     * ME辺送路のファクトリオブジェクトを設定し、ME辺送路を取得します。
     *
     * @param meConnectionFactory コネクションのファクトリオブジェクト
     */
    void setMeConnectionFactory(MeConnectionFactory meConnectionFactory) {
        this.meConnectionFactory = meConnectionFactory;
        // The connection is fetched from the factory once, when the factory is set;
        // getMeConnection keeps returning that same object.
        this.meConnection = this.meConnectionFactory.getConnection();
    }

    /**
     * メディア用のファクトリオブジェクトを設定します。
     *
     * @param mediaFactory メディアのファトリオブジェクト
     */
    void setMediaFactory(MediaFactory mediaFactory) {
        this.mediaFactory = mediaFactory;
        // The media is fetched from the factory once, when it is set; getMedia returns that stored
        // instance.
        this.media = this.mediaFactory.getMedia();
    }
}
