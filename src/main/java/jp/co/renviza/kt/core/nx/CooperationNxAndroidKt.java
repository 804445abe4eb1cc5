/*
 * Adapts the Android NX terminal to cooperation mode. System data is downloaded with the
 * cooperated account's extension number and password, the terminal's TEN is read from stored
 * cooperation configuration record 1, and the mode set on the factory is COOPERATION_MODE.
 * Off-hook key clicks and off-hook requests are logged and dropped instead of reaching the parent.
 * A web address book error always ends in SystemDataDownloadFailedException once the parent's
 * check has run. The private account field is filled only by setAccount, which the factory calls
 * right after construction, so systemDataLoad depends on that call having been made.
 */
package jp.co.renviza.kt.core.nx;

import java.io.IOException;
import java.util.EnumSet;
import java.util.logging.Logger;

import jp.co.renviza.kt.bean.CooperatedKtAccount;
import jp.co.renviza.kt.bean.CooperationConfiguration;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.connection.MeConnectionFactory;
import jp.co.renviza.kt.core.KtConfiguration;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.database.CooperationConfigurationDao;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.database.DbConnection;
import jp.co.renviza.kt.media.MediaFactory;
import jp.co.renviza.kt.net.SystemDataLoader;
import jp.co.renviza.kt.net.WebAddressBookServerAccessException;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * Androidで動作するCooperationタイプのKTクラスです。
 */
public class CooperationNxAndroidKt extends NxAndroidKt {

    /** ロガー */
    private static final Logger LOGGER = LoggerManager.getLogger("kt.core.nx");

    /** 連携アカウント */
    private CooperatedKtAccount account = null;

    /**
     * Androidで動作するNX専用KTクラスを構築します。
     *
     * @param connectionFactory ME接続ファクトリ
     * @param mediaFactory メディアファクトリ
     * @param database データベースオブジェクト
     * @param configuration 端末設定情報
     * @param account 連携アカウント
     */
    CooperationNxAndroidKt(
            MeConnectionFactory connectionFactory,
            MediaFactory mediaFactory,
            DbConnection database,
            KtConfiguration configuration,
            CooperatedKtAccount account) {
        // The account also goes to the parent, but this class's own private account field is not
        // set here and stays null until setAccount is called.
        super(connectionFactory, mediaFactory, database, configuration, account);
    }

    /* (非 Javadoc)
     * @see jp.co.renviza.kt.core.nx.NxAndroidKt#systemDataLoad(java.lang.String, java.lang.String, jp.co.renviza.kt.database.DbConnection)
     */
    @Override
    protected SystemDataLoader systemDataLoad(String url,
            String localSystemFilePath,
            DbConnection database) throws IOException {

        // Only url is used; localSystemFilePath and database are ignored. The account must already
        // be set, because its extension number and password are read without a null check.
        return new SystemDataLoader()
                .userId(account.getExtensionNo())
                .password(account.getPassword()).load(url);
    }

    /* (非 Javadoc)
     * @see jp.co.renviza.kt.core.nx.NxAndroidKt#getSelfTen()
     */
    @Override
    protected int getSelfTen() {
        DaoFactory daoFactory = database.getDaoFactory();
        CooperationConfigurationDao coopConfigurationDao = daoFactory.getCooperationConfigurationDao();
        // The key is fixed at 1, so the TEN comes from the stored cooperation settings and not
        // from the terminal configuration.
        CooperationConfiguration coopConfiguration = coopConfigurationDao.read(1);
        return coopConfiguration.getTen();
    }

    /* (非 Javadoc)
     * @see jp.co.renviza.kt.core.nx.NxAndroidKt#setMode(jp.co.renviza.kt.core.nx.NxKtFactory)
     */
    @Override
    protected void setMode(NxKtFactory ktFactory) {
        // The mode is stored on this object before it is passed to the factory, so both hold
        // COOPERATION_MODE.
        this.mode = AndroidKtService.Mode.COOPERATION_MODE;
        ktFactory.setMode(this.mode);
    }

    /**
     * アカウントを設定します。
     */
    void setAccount(CooperatedKtAccount account) {
        this.account = account;
    }

    /**
     * オフフックキー以外のキーをクリックします。
     */
    @Override
    public void click(KeyType type) {

        // The one-element set makes this an equality test against OFF_HOOK_KEY; every other key
        // type falls through to super.click.
        if (EnumSet.of(BasicKeyType.OFF_HOOK_KEY).contains(type)) {
            LOGGER.info(Messages.LOG_IGNORE_OPERATION.toString(type));
            return;
        }

        super.click(type);
    }

    /**
     * オフフック操作は無視します。
     */
    @Override
    public void offhook() {
        // Only logs. The parent's offhook is never called, so no off-hook takes place in this
        // mode.
        LOGGER.info(Messages.LOG_IGNORE_OPERATION.toString(BasicKeyType.OFF_HOOK_KEY));
    }

    /* (非 Javadoc)
     * @see jp.co.renviza.kt.core.nx.NxAndroidKt#checkWebAddressError(java.lang.String, jp.co.renviza.kt.net.WebAddressBookServerAccessException)
     */
    @Override
    protected void checkWebAddressError(String errorReason,
            WebAddressBookServerAccessException e) throws SystemDataDownloadFailedException {

        // If the parent's check throws, that exception propagates. If it returns normally, the
        // next line still throws, so this method never returns normally.
        super.checkWebAddressError(errorReason, e);

        throw new SystemDataDownloadFailedException(errorReason);
    }

}
