/*
 * Builds each DAO over one SQLiteDatabase, creating a new instance on every getter call. Only the
 * display DAO also receives the Context. SqliteCooperationDaoFactory extends this class and
 * replaces just the call-history and line-key display getters, so every other getter behaves the
 * same in both factories.
 */
package jp.co.renviza.kt.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * データオブジェクトを作成する DaoFactory クラスです。
 */
public class SqliteDaoFactory implements DaoFactory {

    private SQLiteDatabase sqLiteDatabase = null;

    /**
     * Held only so it can be passed to SqliteDisplayInformationDao, which needs it when the text
     * color changes.
     */
    private Context context = null;

    /**
     * Package-private, so only classes in this package can create a factory; neither argument is
     * checked for null.
     */
    SqliteDaoFactory(SQLiteDatabase sQLiteDatabase, Context context) {

        this.sqLiteDatabase = sQLiteDatabase;
        this.context = context;
    }

    @Override
    public AudioConfigurationDao getAudioConfigurationDao() {

        SqliteAudioConfigurationDao audioConfigurationDao = new SqliteAudioConfigurationDao(sqLiteDatabase);

        return audioConfigurationDao;
    }

    @Override
    public CallHistoryDao getCallHistoryDao() {

        // Overridden in SqliteCooperationDaoFactory to return the table-switching
        // SqliteCooperationCallHistoryDao instead.
        SqliteCallHistoryDao callHistoryDao = new SqliteCallHistoryDao(sqLiteDatabase);

        return callHistoryDao;
    }

    @Override
    public DisplayInformationDao getDisplayInformationDao() {

        // The only DAO given the context, because its create and update pass the character color
        // to TextColorUpdator.
        SqliteDisplayInformationDao displayInformationDao =
                new SqliteDisplayInformationDao(sqLiteDatabase, context);

        return displayInformationDao;
    }

    @Override
    public LineKeyDisplayInformationDao getLineKeyDisplayInformationDao() {

        // Overridden in the cooperation factory, whose DAO returns built-up hidden entries instead
        // of reading this table.
        SqliteLineKeyDisplayInformationDao lineKeyDisplayInformationDao =
                new SqliteLineKeyDisplayInformationDao(sqLiteDatabase);

        return lineKeyDisplayInformationDao;
    }

    @Override
    public LineKeyInformationDao getLineKeyInformationDao() {

        SqliteLineKeyInformationDao lineKeyInformationDao = new SqliteLineKeyInformationDao(sqLiteDatabase);

        return lineKeyInformationDao;
    }

    @Override
    public OneTouchDialDao getOneTouchDialDao() {

        SqliteOneTouchDialDao oneTouchDialDao = new SqliteOneTouchDialDao(sqLiteDatabase);

        return oneTouchDialDao;
    }

    @Override
    public SpecialDialDao getSpecialDialDao() {

        SqliteSpecialDialDao specialDialDao = new SqliteSpecialDialDao(sqLiteDatabase);

        return specialDialDao;
    }

    @Override
    public TerminalConfigurationDao getTerminalConfigurationDao() {

        SqliteTerminalConfigurationDao terminalConfigurationDao =
                new SqliteTerminalConfigurationDao(sqLiteDatabase);

        return terminalConfigurationDao;
    }

    @Override
    public WebAddressInformationDao getWebAddressInformationDao() {

        SqliteWebAddressInformationDao webAddressInformationDao =
                new SqliteWebAddressInformationDao(sqLiteDatabase);

        return webAddressInformationDao;
    }

    @Override
    public SqliteIncomingMelodyDao getIncomingMelodyDao() {

        // From here some getters declare the concrete Sqlite class as their return type, which
        // Java's covariant returns allow. Callers typed to this class see the concrete DAO, while
        // callers typed to DaoFactory see its declared type.
        return new SqliteIncomingMelodyDao(sqLiteDatabase);
    }

    @Override
    public SqliteTonePatternDao getTonePatternDao() {

        return new SqliteTonePatternDao(sqLiteDatabase);
    }

    @Override
    public SqliteServiceClassDao getServiceClassDao() {

        return new SqliteServiceClassDao(sqLiteDatabase);
    }

    @Override
    public SqliteNotificationSettingInformationDao getNotificationSettingInformationDao() {

        return new SqliteNotificationSettingInformationDao(sqLiteDatabase);
    }

    @Override
    public SqliteSecurityConfigurationDao getSecurityConfigurationDao() {

        return new SqliteSecurityConfigurationDao(sqLiteDatabase);
    }

    @Override
    public CooperationConfigurationDao getCooperationConfigurationDao() {

        // Not overridden by the cooperation factory, so both factories hand out this same
        // configuration DAO.
        SqliteCooperationConfigurationDao cooperationConfigurationDao =
                new SqliteCooperationConfigurationDao(sqLiteDatabase);

        return cooperationConfigurationDao;
    }

    @Override
    public CooperatedKtAccountDao getCooperatedKtAccountDao() {

        SqliteCooperatedKtAccountDao cooperatedKtAccountDao =
                new SqliteCooperatedKtAccountDao(sqLiteDatabase);

        return cooperatedKtAccountDao;
    }

    @Override
    public QuickButtonDao getQuickButtonDao() {

        SqliteQuickButtonDao quickButtonDao = new SqliteQuickButtonDao(sqLiteDatabase);

        return quickButtonDao;
    }

    @Override
    public SqliteLineKeyGroupInformationDao getLineKeyGroupInformationDao() {

        return new SqliteLineKeyGroupInformationDao(sqLiteDatabase);
    }
}
