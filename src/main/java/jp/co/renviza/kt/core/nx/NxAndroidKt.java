/*
 * Wraps a kt built by NxKtFactory and forwards every Kt call to it, or to a one-touch recorder
 * while a recording is active. It registers itself as that kt's initializer listener, so each
 * initialization downloads the system data, authenticated with the stored web address book user id
 * and password. The data is then written in one transaction: line keys, special dials, tone
 * patterns, service class and extension number. Key-kind queries read the stored line key table.
 * Outgoing, transfer, hold and conference operations become key-click sequences that go through
 * the same forwarding, so a recording captures them.
 */
package jp.co.renviza.kt.core.nx;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import jp.co.renviza.kt.bean.CooperatedKtAccount;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.bean.OneTouchDial;
import jp.co.renviza.kt.bean.ServiceClass;
import jp.co.renviza.kt.bean.SpecialDial;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.bean.WebAddressInformation;
import jp.co.renviza.kt.command.alpha.OrgInstrcution;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.connection.MeConnectionFactory;
import jp.co.renviza.kt.core.AndroidKt;
import jp.co.renviza.kt.core.ConferenceType;
import jp.co.renviza.kt.core.InitializerListener;
import jp.co.renviza.kt.core.Key;
import jp.co.renviza.kt.core.Kt;
import jp.co.renviza.kt.core.KtConfiguration;
import jp.co.renviza.kt.core.KtException;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.StateListener;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.database.DbConnection;
import jp.co.renviza.kt.database.LineKeyInformationDao;
import jp.co.renviza.kt.database.SpecialDialDao;
import jp.co.renviza.kt.database.TerminalConfigurationDao;
import jp.co.renviza.kt.database.TonePatternDao;
import jp.co.renviza.kt.database.Transaction;
import jp.co.renviza.kt.media.MediaFactory;
import jp.co.renviza.kt.net.SystemDataLoader;
import jp.co.renviza.kt.net.WebAddressBookServerAccessException;
import jp.co.renviza.kt.ui.LineKeyName;
import jp.co.renviza.kt.ui.app.AndroidKtActivityImpl;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * Androidで動作するNX専用KTクラスです。<br>
 * {@link NxKtFactory}で生成したKTに処理を委譲し、イニシャライズ時にシステムデータを取得します。
 */
public class NxAndroidKt implements AndroidKt, InitializerListener {

    /** ロガー */
    private static final Logger LOGGER = LoggerManager.getLogger("kt.core.nx");

    /** システムデータのバックアップファイル名 */
    private static final String SYSTEM_DATA_BACKUP_FILE_NAME = "kt_system_data.xml";

    /** 主装置種別: SM (terminal_setting_system_ip_kind) */
    private static final int ME_TYPE_SM = 1;

    /** 定数リストの区切り */
    private static final String LIST_SEPARATOR = ",";

    /** データベースオブジェクト */
    protected DbConnection database = null;

    /** KTモード/連携モード */
    protected AndroidKtService.Mode mode = AndroidKtService.Mode.KT_MODE;

    /** メディアファクトリ */
    private MediaFactory mediaFactory = null;

    /** 端末設定情報 */
    private KtConfiguration configuration = null;

    /** NxKtFactoryで生成したKT */
    private Kt nxKt = null;

    /** ワンタッチ記録中のレコーダ(記録中以外はnull) */
    private volatile NxKtRecoder recoder = null;

    /** 会議種別 */
    private ConferenceType conferenceType = ConferenceType.NONE;

    /**
     * Androidで動作するNX専用KTクラスを構築します。
     *
     * @param connectionFactory ME接続ファクトリ
     * @param mediaFactory メディアファクトリ
     * @param database データベースオブジェクト
     * @param configuration 端末設定情報
     * @param account 連携アカウント(KTモードではnull)
     */
    NxAndroidKt(
            MeConnectionFactory connectionFactory,
            MediaFactory mediaFactory,
            DbConnection database,
            KtConfiguration configuration,
            CooperatedKtAccount account) {
        // These fields are assigned before the kt is built and this listener is registered,
        // because onInitialize and the key and conference queries read database, configuration and
        // mediaFactory.
        this.mediaFactory = mediaFactory;
        this.database = database;
        this.configuration = configuration;

        // The mode hook runs before getKt, because the factory copies mode and account into the
        // kt it builds.
        NxKtFactory ktFactory = new NxKtFactory();
        ktFactory.setDatabase(database);
        ktFactory.setConnectionFactory(connectionFactory);
        ktFactory.setMediaFactory(mediaFactory);
        ktFactory.setConfiguration(configuration);
        // setMode is overridable and is called from inside this constructor, so an override runs
        // before a subclass's own field initializers; it must set this.mode and pass the same
        // value to the factory.
        setMode(ktFactory);
        ktFactory.setAccount(account);
        // nxKt is assigned only here; kt() falls back to it whenever no recorder is active.
        this.nxKt = ktFactory.getKt();

        // The system data download runs on every (re)initialization of the kt.
        this.nxKt.addInitializerListener(this);
    }

    /**
     * KTモード/連携モードを設定します。
     *
     * @param ktFactory KTファクトリ
     */
    protected void setMode(NxKtFactory ktFactory) {
        // The base class always runs in KT mode; the field and the factory receive the same value
        // so they cannot disagree.
        this.mode = AndroidKtService.Mode.KT_MODE;
        ktFactory.setMode(this.mode);
    }

    /**
     * システムデータを読み込みます。<br>
     * WEB電話帳のユーザID/パスワードで認証し、取得できない場合はバックアップファイルから読み込みます。
     *
     * @param url システムデータのURL
     * @param localSystemFilePath バックアップファイルのパス(nullの場合はバックアップしない)
     * @param database データベースオブジェクト
     * @return 読み込み済みのローダ
     * @throws IOException 読み込みに失敗した場合
     */
    protected SystemDataLoader systemDataLoad(String url,
            String localSystemFilePath,
            DbConnection database) throws IOException {
        // Credentials come from row 1 of the web address book table, the only row it holds.
        WebAddressInformation web = database.getDaoFactory().getWebAddressInformationDao().read(1);
        // A null backup file means the loader neither writes nor falls back to a local copy; load
        // throws IOException when nothing could be read.
        return new SystemDataLoader()
                .userId(web.getUserId())
                .password(web.getPassword())
                .backupTo(Utils.isNull(localSystemFilePath) ? null : new File(localSystemFilePath))
                .load(url);
    }

    /**
     * 自端末のTENを取得します。
     *
     * @return TEN
     */
    protected int getSelfTen() {
        // Row 1 of the terminal configuration holds this terminal's own TEN.
        return database.getDaoFactory().getTerminalConfigurationDao().read(1).getTen();
    }

    /**
     * WEB電話帳サーバのエラーを確認します。<br>
     * 無視するエラー理由でなければ例外を送出します。
     *
     * @param errorReason サーバが返したエラー理由
     * @param e 発生した例外
     * @throws SystemDataDownloadFailedException 処理を継続できない場合
     */
    protected void checkWebAddressError(String errorReason,
            WebAddressBookServerAccessException e) throws SystemDataDownloadFailedException {
        // matches() requires the whole reason string to fit the ignore pattern; a reason that
        // merely contains an ignorable text still throws.
        if (!Constants.WEB_ADDRESS_SERVER_ERROR_IGNORE_REGEX.toPattern().matcher(errorReason).matches()) {
            LOGGER.warning(Messages.SYSTEM_DATA_LOAD_FAILED.toString(errorReason));
            // The exception carries the LCD message text and keeps the server exception as its
            // cause.
            throw new SystemDataDownloadFailedException(
                    Messages.LCD_SYSTEM_DATA_DOWNLOAD_FAILED.toString(), e);
        }
    }

    /**
     * システムデータをダウンロードし、データベースに格納します。
     */
    @Override
    public void onInitialize() throws KtException {
        // Every catch branch either returns or throws, so loader is non-null after the try.
        SystemDataLoader loader = null;
        try {
            // The server-error branch is tested before the general IOException branch, so a server
            // error reason can be let through while other read failures always abort.
            loader = systemDataLoad(configuration.getSystemDataDownloadUrl(),
                    backupFilePath(), database);
        } catch (WebAddressBookServerAccessException e) {
            // An ignored server error leaves the stored data as it is and lets the registration
            // go on.
            checkWebAddressError(e.getMessage(), e);
            // Reached only for an ignored reason, since checkWebAddressError throws for every
            // other one; nothing is stored this round.
            LOGGER.warning(Messages.LOG_SYSTEM_DATA_LOAD_FAILED_BUT_PROCESS_CONTINUE.toString(e.getMessage()));
            return;
        } catch (IOException e) {
            // Thrown out of the initializer hook, this skips the registration of this round. The
            // kt shows the message on the LCD and the service posts the data sync notification.
            LOGGER.warning(Messages.SYSTEM_DATA_LOAD_FAILED.toString(e.getMessage()));
            throw new SystemDataDownloadFailedException(
                    Messages.LCD_SYSTEM_DATA_DOWNLOAD_FAILED.toString(), e);
        }

        // A TEN mismatch is only logged; the downloaded data is still stored below.
        int selfTen = getSelfTen();
        // isSameTen trims and parses the text, e.g. " 123" matches TEN 123, while "12a" fails to
        // parse and counts as a mismatch.
        if (!isSameTen(selfTen, loader.getTen())) {
            LOGGER.warning(Messages.LOG_TEN_MISMATCH.toString(selfTen, loader.getTen()));
        }

        store(loader);
    }

    /**
     * 読み込んだシステムデータを1トランザクションでデータベースに格納します。
     *
     * @param loader 読み込み済みのローダ
     */
    private void store(SystemDataLoader loader) {
        DaoFactory daoFactory = database.getDaoFactory();
        // NxDatabase hands out no transaction object (null), so commit and rollback run only when
        // one was given.
        Transaction transaction = database.beginTransaction();
        // The try spans every write and the commit, so a RuntimeException at any step rolls back
        // all tables together and none is left half-updated.
        try {
            // ラインキー: line keys missing from the download are reset to the initial values.
            Map<Integer, LineKeyInformation> lineKeys = Utils.newHashMap();
            // Keyed by line key number; if the download repeats a number, the later entry
            // overwrites the earlier one.
            for (LineKeyInformation lineKey : loader.getLineKeyInformations()) {
                lineKeys.put(lineKey.getNumber(), lineKey);
            }
            LineKeyInformationDao lineKeyDao = daoFactory.getLineKeyInformationDao();
            int lineKeyMaxSize = Constants.LINE_KEY_MAX_SIZE.toInt();
            // Only numbers 1 to LINE_KEY_MAX_SIZE are written, so a downloaded key 0 or one above
            // the maximum is dropped. Example with a maximum of 40 and downloaded keys 1 and 3:
            // those two are stored and the other 38 are reset.
            for (int no = 1; no <= lineKeyMaxSize; no++) {
                LineKeyInformation lineKey = lineKeys.get(no);
                if (Utils.isNull(lineKey)) {
                    lineKey = new LineKeyInformation();
                    lineKey.setNumber(no);
                    lineKey.setType(0);
                    lineKey.setParameter1(0);
                    lineKey.setParameter2(0);
                    lineKey.setName("");
                }
                // Every number in range is rewritten each round, not only the downloaded ones.
                lineKeyDao.update(lineKey);
            }

            // 特殊番号
            SpecialDialDao specialDialDao = daoFactory.getSpecialDialDao();
            // The whole special dial set is replaced: old rows are removed first, then each
            // downloaded entry is created, duplicates included.
            specialDialDao.deleteAll();
            for (SpecialDial specialDial : loader.getSpecialDials()) {
                specialDialDao.create(specialDial);
            }

            // 着信音属性: patterns missing from the download keep their initial values.
            TonePatternDao tonePatternDao = daoFactory.getTonePatternDao();
            // The order matters: initAll after updateAll would wipe the downloaded patterns.
            tonePatternDao.initAll();
            tonePatternDao.updateAll(loader.getTonePatterns());

            // サービス区分: an absent ServiceClass element stores the default (conference allowed).
            daoFactory.getServiceClassDao().update(
                    Utils.replaceIfNull(loader.getServiceClass(), new ServiceClass()));

            // 内線番号
            TerminalConfigurationDao terminalConfigurationDao = daoFactory.getTerminalConfigurationDao();
            // Read-modify-write of row 1 changes only the extension number and keeps every other
            // terminal setting.
            TerminalConfiguration terminalConfiguration = terminalConfigurationDao.read(1);
            terminalConfiguration.setExtensionNo(loader.getExtensionNo());
            terminalConfigurationDao.update(terminalConfiguration);

            if (Utils.isNotNull(transaction)) {
                transaction.commit();
            }
        } catch (RuntimeException e) {
            if (Utils.isNotNull(transaction)) {
                transaction.rollback();
            }
            // The original exception is rethrown after the rollback, so the caller sees the real
            // failure.
            throw e;
        }
    }

    /**
     * バックアップファイルのパスを取得します。
     *
     * @return パス、キャッシュディレクトリがない場合はnull
     */
    private String backupFilePath() {
        // A null or empty cache directory yields a null path, which turns the backup off in
        // systemDataLoad.
        String directory = configuration.getCacheDirectoryPath();
        return Utils.isNullOrEmpty(directory)
                ? null
                : new File(directory, SYSTEM_DATA_BACKUP_FILE_NAME).getPath();
    }

    /**
     * TENが一致するかを判定します。
     *
     * @param ten 自端末のTEN
     * @param downloadedTen ダウンロードしたTEN
     * @return 一致する場合はtrue
     */
    private static boolean isSameTen(int ten, String downloadedTen) {
        try {
            // Compared as integers, so leading zeros do not matter: "0123" equals TEN 123.
            return Integer.parseInt(downloadedTen.trim()) == ten;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 現在の操作対象KT(ワンタッチ記録中はレコーダ)を取得します。
     *
     * @return KT
     */
    private Kt kt() {
        // The volatile field is read once, so the null test and the returned object agree even if
        // endRecord clears the field concurrently.
        NxKtRecoder currentRecoder = this.recoder;
        return Utils.isNotNull(currentRecoder) ? currentRecoder : this.nxKt;
    }

    /* ----- Kt ----- */

    @Override
    public void thrownException(Exception exception) {
        // Each Kt method forwards through kt(), so while recording, calls reach the recorder
        // instead of nxKt.
        kt().thrownException(exception);
    }

    @Override
    public KtStatus getStatus() {
        return kt().getStatus();
    }

    @Override
    public void start() {
        kt().start();
    }

    @Override
    public void stop() {
        kt().stop();
    }

    @Override
    public void click(KeyType type) {
        kt().click(type);
    }

    @Override
    public void longClick(KeyType type) {
        kt().longClick(type);
    }

    @Override
    public KeyType getCapturedKey() {
        return kt().getCapturedKey();
    }

    @Override
    public void onhook() {
        kt().onhook();
    }

    @Override
    public void offhook() {
        kt().offhook();
    }

    @Override
    public void clearQueue() {
        kt().clearQueue();
    }

    @Override
    public void outgoing(String dial, OrgInstrcution.Type type) throws UnsupportedOperationException {
        kt().outgoing(dial, type);
    }

    @Override
    public Key getKey(KeyType type) {
        return kt().getKey(type);
    }

    @Override
    public Map<KeyType, ? extends Key> getKeys() {
        return kt().getKeys();
    }

    @Override
    public void addStateListener(StateListener listener) {
        kt().addStateListener(listener);
    }

    @Override
    public void removeStateListener(StateListener listener) {
        kt().removeStateListener(listener);
    }

    @Override
    public void addInitializerListener(InitializerListener listener) {
        // A listener added during a recording goes to the recorder, not to nxKt.
        kt().addInitializerListener(listener);
    }

    @Override
    public void removeInitializerListener(InitializerListener listener) {
        kt().removeInitializerListener(listener);
    }

    @Override
    public Collection<? extends StateListener> getStateListener() {
        return kt().getStateListener();
    }

    @Override
    public boolean isActivate() {
        return kt().isActivate();
    }

    /* ----- キー種別 ----- */

    @Override
    public int getKeyType(KeyType keyType) {
        // LINE_KEY_01..LINE_KEY_40 follow NONE, so the ordinal is the line key number. Other
        // keys have no line key kind.
        if (keyType instanceof BasicKeyType && BasicKeyType.isLineKey((BasicKeyType) keyType)) {
            // The ordinal is used directly as the table key, e.g. LINE_KEY_01 reads row 1 and
            // LINE_KEY_40 reads row 40.
            return database.getDaoFactory().getLineKeyInformationDao()
                    .read(((BasicKeyType) keyType).ordinal()).getType();
        }
        // Keys that are not line keys, including non-BasicKeyType keys, report UNSPECIFIED instead
        // of touching the database.
        return LineKeyName.UNSPECIFIED.getKey();
    }

    @Override
    public boolean isServiceKey(KeyType keyType) {
        // A key counts as a service key when its stored kind is in the set of kinds the activity
        // shows as service keys.
        return AndroidKtActivityImpl.getVisibledSvkKind().contains(getKeyType(keyType));
    }

    @Override
    public boolean isTrunk(KeyType keyType) {
        return AndroidKtActivityImpl.getVisibledTrunkKind().contains(getKeyType(keyType));
    }

    @Override
    public boolean isParkKey(KeyType keyType) {
        return getKeyType(keyType) == LineKeyName.PHPHG.getKey();
    }

    @Override
    public boolean isDirectKey(KeyType keyType) {
        int type = getKeyType(keyType);
        // Any of the three direct-key kinds qualifies.
        return type == LineKeyName.DKWON.getKey()
                || type == LineKeyName.DKWOON.getKey()
                || type == LineKeyName.DKG.getKey();
    }

    @Override
    public boolean canMonitoring(KeyType keyType) {
        return getKeyType(keyType) == LineKeyName.MON.getKey();
    }

    /* ----- キー状態 ----- */

    @Override
    public boolean isKeyIncoming(KeyType keyType) {
        // A key type the kt does not have (null) is reported as not incoming instead of failing.
        Key key = kt().getKey(keyType);
        return Utils.isNotNull(key) && key.isIncoming();
    }

    @Override
    public boolean isIncoming() {
        // True when at least one key is ringing; shares the search used by captureIncoming.
        return Utils.isNotNull(findIncomingKey());
    }

    @Override
    public boolean isKeyOtherHold(KeyType keyType) {
        Key key = kt().getKey(keyType);
        return Utils.isNotNull(key) && key.isOtherHold();
    }

    @Override
    public boolean isOtherHold() {
        // Stops at the first held key; an empty key map gives false.
        for (Key key : kt().getKeys().values()) {
            if (key.isOtherHold()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isKeyIHold(KeyType keyType) {
        Key key = kt().getKey(keyType);
        return Utils.isNotNull(key) && key.isIHold();
    }

    @Override
    public boolean isIHold() {
        for (Key key : kt().getKeys().values()) {
            if (key.isIHold()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isHold(KeyType keyType) {
        Key key = kt().getKey(keyType);
        return Utils.isNotNull(key) && key.isHold();
    }

    @Override
    public boolean isHold() {
        for (Key key : kt().getKeys().values()) {
            if (key.isHold()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 着信中のキーを探します。
     *
     * @return 着信中のキー、ない場合はnull
     */
    private Key findIncomingKey() {
        // When several keys ring, the one returned depends on the iteration order of the kt's key
        // map.
        for (Key key : kt().getKeys().values()) {
            if (key.isIncoming()) {
                return key;
            }
        }
        return null;
    }

    /* ----- 操作 ----- */

    @Override
    public void captureIncoming() {
        // Pressing the flashing key answers its call. Without an incoming key nothing is sent.
        Key key = findIncomingKey();
        if (Utils.isNotNull(key)) {
            // Goes through click, so answering is recorded when a recording is active.
            click(key.getType());
        }
    }

    @Override
    public void outgoing(String number) {
        // A plain outgoing call seizes the line with the off-hook key before the digits.
        outgoing(number, BasicKeyType.OFF_HOOK_KEY);
    }

    @Override
    public void outgoing(String dial, KeyType keyType) {
        // The dial is converted first, so an unsupported character (IllegalArgumentException)
        // sends nothing.
        List<BasicKeyType> dialKeys = BasicKeyType.dialValues(dial);
        // The line key is pressed first, then each converted dial key in dial order.
        click(keyType);
        for (BasicKeyType dialKey : dialKeys) {
            click(dialKey);
        }
    }

    @Override
    public void transfer() {
        // Holds the call, then takes the extension line to dial the transfer target.
        click(BasicKeyType.HOLD_KEY);
        // The order matters: the hold must come first so the extension key opens a second line
        // instead of ending the call.
        click(BasicKeyType.EXTENSION_KEY);
    }

    @Override
    public void hold() {
        click(BasicKeyType.HOLD_KEY);
    }

    @Override
    public void endCall() {
        // Ending a call is the same as going on-hook; conference state is not reset here.
        onhook();
    }

    @Override
    public boolean isAudioMute() {
        // Mute is read from the audio of the factory's current media, not stored in this object.
        return mediaFactory.getMedia().getAudio().isMute();
    }

    @Override
    public void setAudioMute(boolean isMute) {
        mediaFactory.getMedia().getAudio().setMute(isMute);
    }

    /* ----- 会議 ----- */

    @Override
    public ConferenceType getConferenceType() {
        return conferenceType;
    }

    @Override
    public List<ConferenceType> getConferenceTypes() {
        // The list is ordered DIAL then ORALLY, and contains a type only when its special dial
        // exists; it is empty when conference calls are denied.
        List<ConferenceType> conferenceTypes = Utils.newArrayList();
        for (ConferenceType type : new ConferenceType[] { ConferenceType.DIAL, ConferenceType.ORALLY }) {
            if (Utils.isNotNull(conferenceDialOf(type))) {
                conferenceTypes.add(type);
            }
        }
        return conferenceTypes;
    }

    @Override
    public void setConferenceType(ConferenceType conferenceType) {
        // This only records the type; no keys are sent.
        this.conferenceType = conferenceType;
    }

    @Override
    public void beginConference(ConferenceType conferenceType) {
        SpecialDial specialDial = conferenceDialOf(conferenceType);
        if (Utils.isNull(specialDial)) {
            // Thrown before any click, so an unavailable conference type sends nothing.
            throw new UnsupportedOperationException(
                    Messages.UNSUPPORTED_INSTRUCTION.toString(conferenceType));
        }
        // In-call functions are the function key followed by the function's special dial.
        List<BasicKeyType> dialKeys = BasicKeyType.dialValues(specialDial.getNumber());
        click(BasicKeyType.FUNCTION_KEY);
        for (BasicKeyType dialKey : dialKeys) {
            click(dialKey);
        }
        // The type is recorded only after all clicks succeed; if a click throws, the previous type
        // stays.
        this.conferenceType = conferenceType;
    }

    @Override
    public void endConference() {
        // Only the SM orally conference has a release code; the other conferences end with the
        // call.
        if (Utils.isEqual(conferenceType, ConferenceType.ORALLY) && isSm()) {
            // The release code's dial keys are clicked without the function key.
            for (BasicKeyType dialKey
                    : BasicKeyType.dialValues(SpecialDial.DIAL_CODE_SM_ORALLY_CONFERENCE_RELEASE)) {
                click(dialKey);
            }
        }
        // Reset in every case, so a later endConference sends nothing.
        this.conferenceType = ConferenceType.NONE;
    }

    /**
     * 会議種別に対応する特殊番号を取得します。
     *
     * @param type 会議種別
     * @return 特殊番号、同時通話不可または未定義の場合はnull
     */
    private SpecialDial conferenceDialOf(ConferenceType type) {
        DaoFactory daoFactory = database.getDaoFactory();
        // A denied service class hides every conference type, whatever special dials exist.
        if (daoFactory.getServiceClassDao().read(1).getConferenceCall() == ServiceClass.CONFERENCE_CALL_DENY) {
            return null;
        }
        // An SM main unit uses separate analyze-type codes for both conference kinds.
        boolean isSm = isSm();
        int function;
        if (Utils.isEqual(type, ConferenceType.DIAL)) {
            function = isSm ? SpecialDial.DIAL_FUNCTION_SM_DIAL_CONFERENCE
                    : SpecialDial.DIAL_FUNCTION_DIAL_CONFERENCE;
        } else if (Utils.isEqual(type, ConferenceType.ORALLY)) {
            function = isSm ? SpecialDial.DIAL_FUNCTION_SM_ORALLY_CONFERENCE
                    : SpecialDial.DIAL_FUNCTION_ORALLY_CONFERENCE;
        } else {
            return null;
        }
        // The first special dial whose analyze type matches wins; later duplicates are ignored.
        for (SpecialDial specialDial : daoFactory.getSpecialDialDao().find()) {
            if (specialDial.getAnalyzeType() == function) {
                return specialDial;
            }
        }
        return null;
    }

    /**
     * 主装置がSMかを判定します。
     *
     * @return SMの場合はtrue
     */
    private boolean isSm() {
        // ME type 1 marks the SM main unit in the terminal configuration.
        return database.getDaoFactory().getTerminalConfigurationDao().read(1).getMeType() == ME_TYPE_SM;
    }

    /* ----- ワンタッチ ----- */

    @Override
    public void beginRecord() {
        // Starting twice keeps the first recorder, so nothing already recorded is lost.
        if (Utils.isNull(this.recoder)) {
            this.recoder = new NxKtRecoder(this.nxKt);
        }
    }

    @Override
    public List<? extends OneTouchDial> endRecord() {
        NxKtRecoder currentRecoder = this.recoder;
        if (Utils.isNull(currentRecoder)) {
            return Collections.emptyList();
        }
        // The field is cleared before the recorder finishes, so kt() returns to nxKt at once.
        this.recoder = null;
        return currentRecoder.endRecord();
    }

    @Override
    public void playbackByOneTouch(List<? extends OneTouchDial> oneTouchDials) {
        // Played through this object, so the mode's key rules apply to the replayed keys.
        new BasicOnetouchPlaybacker().playback(this, oneTouchDials);
    }

    /* ----- 発信規制 ----- */

    @Override
    public Set<String> getRegulationDials() {
        Set<String> dials = Utils.newHashSet();
        // Entries are comma separated, trimmed, and blank ones skipped, e.g. "1, ,2" gives {"1",
        // "2"}.
        for (String number : Constants.EMERGENCY_NUMBERS.toString().split(LIST_SEPARATOR)) {
            if (!Utils.isNullOrEmpty(number.trim())) {
                dials.add(number.trim());
            }
        }
        Set<Integer> functions = Utils.newHashSet();
        for (String function : Constants.REGULATED_SPECIAL_DIAL_FUNCTIONS.toString().split(LIST_SEPARATOR)) {
            if (!Utils.isNullOrEmpty(function.trim())) {
                // Integer.decode also accepts hex and octal, so "0x10" is 16 and "010" is 8; a
                // malformed entry throws NumberFormatException.
                functions.add(Integer.decode(function.trim()));
            }
        }
        // Numbers of special dials with a regulated function are added to the emergency numbers;
        // the set drops duplicates.
        for (SpecialDial specialDial : database.getDaoFactory().getSpecialDialDao().find()) {
            if (functions.contains(specialDial.getAnalyzeType())) {
                dials.add(specialDial.getNumber());
            }
        }
        return dials;
    }

}
