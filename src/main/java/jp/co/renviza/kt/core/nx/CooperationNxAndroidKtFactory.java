/*
 * Gathers a terminal's dependencies through setters, and getKt assembles a cooperation-mode
 * terminal from them. The fields start as null and are passed on unchanged, so any setter not
 * called before getKt leaves null in the new terminal. The setters can be called in any order.
 */
package jp.co.renviza.kt.core.nx;

import jp.co.renviza.kt.bean.CooperatedKtAccount;
import jp.co.renviza.kt.connection.MeConnectionFactory;
import jp.co.renviza.kt.core.AndroidKtFactory;
import jp.co.renviza.kt.core.KtConfiguration;
import jp.co.renviza.kt.database.DbConnection;
import jp.co.renviza.kt.media.MediaFactory;

/**
 * Androidで動作するCooperationタイプのKTファクトリクラスです。
 */
public class CooperationNxAndroidKtFactory implements AndroidKtFactory {

    /** データベースオブジェクト */
    private DbConnection database = null;
    /** ME接続ファクトリ */
    private MeConnectionFactory connectionFactory = null;
    /** メディアファクトリ */
    private MediaFactory mediaFactory = null;
    /** 設定情報セット */
    private KtConfiguration configuration = null;
    /** 連携アカウント */
    private CooperatedKtAccount account = null;

    /* (非 Javadoc)
     * @see jp.co.renviza.kt.core.AndroidKtFactory#getKt()
     */
    @Override
    public NxAndroidKt getKt() {

        // Every call builds a new terminal from the current field values; nothing is cached
        // between calls.
        CooperationNxAndroidKt androidKt = new CooperationNxAndroidKt(
                connectionFactory,
                mediaFactory,
                database,
                configuration,
                account);
        // The account is handed over a second time because the constructor does not fill the
        // terminal's own account field, which systemDataLoad reads.
        androidKt.setAccount(account);

        return androidKt;
    }

    /**
     * データベースオブジェクトを設定します。
     *
     * @param database データベースオブジェクト
     */
    @Override
    public void setDatabase(DbConnection database) {
        this.database = database;
    }

    /**
     * ＭＥ接続を作成するためのファクトリを設定します。
     *
     * @param connectionFactory MEコネクションファクトリ
     */
    @Override
    public void setConnectionFactory(MeConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    /**
     * メディアファクトリを設定します。
     *
     * @param mediaFactory メディアファクトリ
     */
    @Override
    public void setMediaFactory(MediaFactory mediaFactory) {
        this.mediaFactory = mediaFactory;
    }

    /**
     * 端末設定情報セットを設定します。
     *
     * @param configuration 設定情報セット
     */
    @Override
    public void setConfiguration(KtConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * 連携アカウントを設定します。
     *
     * @param account 連携アカウント
     */
    public void setAccount(CooperatedKtAccount account) {
        this.account = account;
    }

}
