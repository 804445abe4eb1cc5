package jp.co.renviza.kt.database;

/**
 * <p>
 * Data access object-type object generator interface.
 * </p>
 * 
 *
 */
public interface DaoFactory {

    /**
     * <p>
     * Gets the data access object used in the Audio table.
     * </p>
     * 
     * @return return
     */
    AudioConfigurationDao getAudioConfigurationDao();

    /**
     * <p>
     * Gets the data access object used in the call history table.
     * </p>
     * 
     * @return return
     */
    CallHistoryDao getCallHistoryDao();

    /**
     * <p>
     * Gets the data access object used in the Cooperated KT account information table.
     * </p>
     * 
     * @return return
     */
    CooperatedKtAccountDao getCooperatedKtAccountDao();

    /**
     * <p>
     * Gets the data access object used in the Cooperation configuration table.
     * </p>
     * 
     * @return return
     */
    CooperationConfigurationDao getCooperationConfigurationDao();

    /**
     * <p>
     * Gets the data access object used in the Display information table.
     * </p>
     * 
     * @return return
     */
    DisplayInformationDao getDisplayInformationDao();

    /**
     * <p>
     * Gets the data access object used in the Incoming melody table.
     * </p>
     * 
     * @return return
     */
    IncomingMelodyDao getIncomingMelodyDao();

    /**
     * <p>
     * Gets the data access object used in the LINE key table.
     * </p>
     * 
     * @return return
     */
    LineKeyInformationDao getLineKeyInformationDao();

    /**
     * <p>
     * Gets the data access object used in the LINE key display information table.
     * </p>
     * 
     * @return return
     */
    LineKeyDisplayInformationDao getLineKeyDisplayInformationDao();

    /**
     * <p>
     * Gets the data access object used in the OneTouchDail table.
     * </p>
     * 
     * @return return
     */
    OneTouchDialDao getOneTouchDialDao();

    /**
     * <p>
     * Gets the data access object used in the QuickButton table.
     * </p>
     * 
     * @return return
     */
    QuickButtonDao getQuickButtonDao();

    /**
     * <p>
     * Gets the data access object used in the Security configuration table.
     * </p>
     * 
     * @return return
     */
    SecurityConfigurationDao getSecurityConfigurationDao();

    /**
     * <p>
     * Gets the data access object used in the ServiceClass Table.
     * </p>
     * 
     * @return return
     */
    ServiceClassDao getServiceClassDao();

    /**
     * <p>
     * Gets the data access object used in the Special dial table.
     * </p>
     * 
     * @return return
     */
    SpecialDialDao getSpecialDialDao();

    /**
     * <p>
     * Gets the data access object used in the Terminal configuration table.
     * </p>
     * 
     * @return return
     */
    TerminalConfigurationDao getTerminalConfigurationDao();

    /**
     * <p>
     * Gets the data access object used in the Tone pattern table.
     * </p>
     * 
     * @return return
     */
    TonePatternDao getTonePatternDao();

    /**
     * <p>
     * Gets the data access object used in the Webページ information table.
     * </p>
     * 
     * @return return
     */
    WebAddressInformationDao getWebAddressInformationDao();

    /**
     * <p>
     * Gets the data access object used for the notification setting information.
     * </p>
     * 
     * @return return
     */
    NotificationSettingInformationDao getNotificationSettingInformationDao();

    /**
     * <p>
     * Gets the data access object used in the LINE key group information table.
     * </p>
     * 
     * @return return
     */
    LineKeyGroupInformationDao getLineKeyGroupInformationDao();

}
