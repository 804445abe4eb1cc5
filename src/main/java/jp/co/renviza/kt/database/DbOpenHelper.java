/*
 * Builds the app's SQLite schema and fills it with default rows the first time the database file
 * is created. SQLiteOpenHelper calls onCreate, which wraps the new database in a SqliteDaoFactory
 * and runs sqliteTableCreateQuery to issue the CREATE TABLE statements. It then inserts one
 * default row each into terminal_setting, web_address_book, display and sound, forty rows each
 * into linekey and linekey_user, and forty names into onetouch_dial. Each overloaded initialValue
 * fills a fresh bean with defaults before the matching DAO writes it. Five more tables are created
 * at the end of onCreate by their own DAOs' createTable calls.
 */
package jp.co.renviza.kt.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import jp.co.renviza.kt.bean.AudioConfiguration;
import jp.co.renviza.kt.bean.DisplayInformation;
import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.bean.WebAddressInformation;

/**
 * データーベース(SQLite)接続を生成するクラス
 * 
 */
class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * ラインキーの数
     */
    private static final int LINE_KEY_NUMBER_MAX_NUMBER = 40;
    /**
     * ワンタッチダイヤルの最大登録数
     */
    private static final int ONE_TOUCH_REGISTRY_NUMBER_MAX_NUMBER = 40;

    /**
     * コンテキスト
     */
    private Context context = null;

    /**
     * SQLITE DATABASE
     */
    public SQLiteDatabase sqlitedatabase;

    /**
     * terminal_setting(端末設定)テーブルの初期値を設定する
     * 
     * @param bean
     *            端末設定データオブジェクト
     * @return 端末設定データ
     */
    private static TerminalConfiguration initialValue(TerminalConfiguration bean) {
        // 端末番号
        bean.setTen(0);
        // 内線番号
        bean.setExtensionNo("");
        // MACアドレス
        bean.setMac("");
        // 自ネットワークアドレス
        bean.setMyNetworkAddress("10.0.0.0");
        // 端末種別
        bean.setDeviceType(180);
        // 収容システムのIPアドレス
        bean.setMeIpAddress("10.0.0.254");
        // 収容システム種別
        bean.setMeType(0);
        // ユーザID
        bean.setUserId("000000000000");
        // リトライタイマー
        bean.setRetryInterval(60);
        // TCPポート番号
        bean.setTcpPort(50000);
        // RTP/RTCPパケットのToSフィールドの設定値
        bean.setRtpRtcpTos(184);
        // ジッタバッファ
        bean.setJitterBufferSize(0);
        // エコーキャンセラーを有効にする
        bean.setIsUseEchoCanceler(true);
        // アプリケーションバージョン
        bean.setVersion("02.00.06.0000");
        // 音声自動設定を使うか
        bean.setAudioAutoConfig(true);

        // Runs after the fixed defaults above and is passed the device model string, so anything
        // it sets on the bean replaces those defaults.
        AudioAutoConfig.update(bean, Build.MODEL);

        // Runs last, so its model-based RTP/RTCP ToS value replaces both the 184 set above and
        // whatever value AudioAutoConfig left in that field; on a model matching the best-effort
        // pattern the stored value becomes 0.
        DeviceDependentDataUpdator.updateTerminalConfiguration(bean);

        // The same bean instance is returned, so the call can be nested directly inside the DAO's
        // create call in onCreate.
        return bean;
    }

    /**
     * linekey(ラインキー)テーブルの初期値を設定する
     * 
     * @param bean
     *            ラインキーオブジェクト
     * @param lkNo
     *            ラインキー番号
     * @return ラインキー情報
     */
    private static LineKeyInformation initialValue(LineKeyInformation bean,
            int lkNo) {
        // ラインキー番号
        bean.setNumber(lkNo);
        // ラインキー種別設定情報
        bean.setType(0);
        // パラメータその１
        bean.setParameter1(0);
        // パラメータその２
        bean.setParameter2(0);
        // 表示名称
        bean.setName("");
        // Every line key starts with type 0, both parameters 0 and an empty name, so the forty
        // seeded rows differ only in their number.
        return bean;
    }

    /**
     * linekey_user(ユーザ定義ラインキー)テーブルの初期値を設定する
     * 
     * @param bean
     *            ユーザ定義ラインキーデータオブジェクト
     * @param lkNo
     *            ラインキー番号
     * @return ユーザ定義ラインキーデータ
     */
    private static LineKeyDisplayInformation initialValue(
            LineKeyDisplayInformation bean, int lkNo) {
        // ラインキー番号
        bean.setNumber(lkNo);
        // ラインキーユーザ定義名称
        bean.setName("");
        // Only keys 1 to 24 get a place on screen, eight per face across three faces; keys 25 to
        // 40 fall to the else branch and get face 0 and position 0.
        if (lkNo <= 24) {
            // 1面あたり8個のラインキーを順に配置する
            bean.setFace((lkNo + 8 - 1)
                    / 8);
            // Position is the key's slot within its face, from 1 to 8: lkNo % 8 gives 1 to 7 for
            // the first seven keys of a face and 0 for the eighth, which is turned into 8. For
            // example, key 16 gives face (16 + 7) / 8 = 2 and position 0, which becomes 8, while
            // key 17 gives face 24 / 8 = 3 and position 1.
            int position = lkNo % 8;
            if (position == 0) {
                position = 8;
            }
            bean.setPosition(position);
        } else {
            // ラインキー面番号
            bean.setFace(0);
            // ラインキーポジション番号
            bean.setPosition(0);
        }
        // ラインキー非表示設定
        bean.setInvisible(true);
        // All forty keys start hidden, including the 24 that were given a face and position.
        return bean;
    }

    /**
     * web_address_book(Webアドレス帳)テーブルの初期値を設定する
     * 
     * @param bean
     *            Webアドレス帳データオブジェクト
     * @return Webアドレス帳データ
     */
    private static WebAddressInformation initialValue(
            WebAddressInformation bean) {
        // 3Gアクセスポイントアドレス
        bean.setIpAddressFor3g("0.0.0.0");
        // LANアクセスポイントアドレス
        bean.setIpAddressForLan("0.0.0.0");
        // ユーザID
        bean.setUserId("");
        // パスワード
        bean.setPassword("");
        // This bean becomes the single row of web_address_book that onCreate inserts.
        return bean;
    }

    /**
     * display(表示)テーブルの初期値を設定する
     * 
     * @param bean
     *            表示データオブジェクト
     * @return 表示データ
     */
    private static DisplayInformation initialValue(DisplayInformation bean) {
        // 文字色
        bean.setCharacterColor(0);
        // 壁紙有無
        bean.setIsWallpaper(false);
        return bean;
    }

    /**
     * sound(サウンド)テーブルの初期値を設定する
     * 
     * @param bean
     *            サウンドデータオブジェクト
     * @return サウンドデータ
     */
    private static AudioConfiguration initialValue(AudioConfiguration bean) {
        // Mic Gain(dB)
        bean.setMicGain(0);
        // MUTE
        bean.setMute(false);
        return bean;
    }

    /**
     * コンストラクタ
     * @param context
     * @param name
     * @param factory
     * @param version
     */
    public DbOpenHelper(final Context context, final String name,
            final SQLiteDatabase.CursorFactory factory, final int version) {
        // The superclass constructor only records the file name, factory and version; the database
        // is opened later, on the first getWritableDatabase or getReadableDatabase call, and that
        // is when onCreate runs.
        super(context, name, factory, version);
        // Kept for newDaoFactory. onCreate can only run after construction, so the context is
        // always set by the time it is needed.
        this.context = context;
    }

    /**
     * SQLiteOpenHelper calls this inside its own transaction, and only when the file has no schema
     * version yet. As a result, the tables here are created and seeded once per fresh database. If
     * any step throws, the transaction is not committed and the version is not recorded.
     */
    @Override
    public void onCreate(final SQLiteDatabase sqlitedatabase0) {
        // The factory is built from the parameter rather than the field, because the field is only
        // assigned on the next line; every DAO taken from it writes to this same database.
        SqliteDaoFactory daoFactory = newDaoFactory(sqlitedatabase0);
        // This class assigns the public field only here, so it stays null on a helper that opened
        // an already existing database.
        sqlitedatabase = sqlitedatabase0;

        // テーブルの作成
        sqliteTableCreateQuery(sqlitedatabase);

        // 端末設定の登録
        TerminalConfigurationDao terminalConfigurationDao = daoFactory.getTerminalConfigurationDao();
        // Table creation must come before this and every later create, because each DAO inserts
        // into a table made by sqliteTableCreateQuery. terminal_setting receives this single row.
        terminalConfigurationDao.create(initialValue(new TerminalConfiguration()));

        // 各ラインキーの表示設定情報の登録
        LineKeyDisplayInformationDao lineKeyDisplayInformationDao = daoFactory.getLineKeyDisplayInformationDao();
        // ラインキー情報の登録
        LineKeyInformationDao lineKeyInformationDao = daoFactory.getLineKeyInformationDao();
        // Numbers run from 1 to 40 inclusive and become the primary keys of both linekey_user and
        // linekey, so each number appears once in each table.
        for (int i=1; i<=LINE_KEY_NUMBER_MAX_NUMBER; i++) {
            lineKeyDisplayInformationDao.create(initialValue(new LineKeyDisplayInformation(), i));
            lineKeyInformationDao.create(initialValue(new LineKeyInformation(), i));
        }

        // ワンタッチダイヤル名称の登録
        SqliteOneTouchDialDao oneTouchDialDao = (SqliteOneTouchDialDao) daoFactory.getOneTouchDialDao();
        // createNameRecord is reached through the cast to SqliteOneTouchDialDao above, so the
        // factory must return that class or the cast throws ClassCastException.
        for (int i=1; i<=ONE_TOUCH_REGISTRY_NUMBER_MAX_NUMBER; i++) {
            // Each of the forty registry numbers gets the same fixed name string;
            // onetouch_dial_operation gets no rows here.
            oneTouchDialDao.createNameRecord(i, "\u672a\u767b\u9332");
        }

        // Webアドレス帳の登録
        WebAddressInformationDao webAddressInformationDao = daoFactory.getWebAddressInformationDao();
        webAddressInformationDao.create(initialValue(new WebAddressInformation()));

        // 表示設定(表示)
        DisplayInformationDao displayInformationDao = daoFactory.getDisplayInformationDao();
        displayInformationDao.create(initialValue(new DisplayInformation()));

        // 音量設定(サウンド)
        AudioConfigurationDao audioConfigurationDao = daoFactory.getAudioConfigurationDao();
        // With the table empty, SQLite gives this first sound row ROWID 1, which is the row that
        // SqliteAudioConfigurationDao.update and delete address. The display row above is inserted
        // the same way.
        audioConfigurationDao.create(initialValue(new AudioConfiguration()));

        //着メロファイルのタブル作成
        SqliteIncomingMelodyDao incomingMelodyDao = daoFactory.getIncomingMelodyDao();
        // This table and the four after it are not in sqliteTableCreateQuery; each DAO creates its
        // own table, and none of them gets rows from this method.
        incomingMelodyDao.createTable();

        //トーンパターンテーブルの作成
        SqliteTonePatternDao tonePatternDao = daoFactory.getTonePatternDao();
        tonePatternDao.createTable();

        //サービスクラステーブルの作成
        SqliteServiceClassDao serviceClassDao = daoFactory.getServiceClassDao();
        serviceClassDao.createTable();

        //通知設定テーブルの作成
        SqliteNotificationSettingInformationDao notificationSettingInformationDao = daoFactory.getNotificationSettingInformationDao();
        notificationSettingInformationDao.createTable();

        //セキュリティに関する設定ファイルのテーブルの作成
        SqliteSecurityConfigurationDao securityConfigurationDao = daoFactory.getSecurityConfigurationDao();
        securityConfigurationDao.createTable();
    }

    /**
     * DAOファクトリを生成する
     *
     * @param sqlitedatabase0
     *            データベース(SQLite)接続
     *
     * @return DAOファクトリ
     */
    SqliteDaoFactory newDaoFactory(final SQLiteDatabase sqlitedatabase0) {
        // onCreate gets its factory only through this method, so overriding it changes which DAOs
        // create and seed the new database.
        return new SqliteDaoFactory(sqlitedatabase0, context);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqlitedatabase1,
            final int headerVersion, final int servoceVersion) {
    }

    /**
     * SQLiteテーブル作成 SQL生成メソッド
     * 
     * @param sqlitedatabase2
     */
    public void sqliteTableCreateQuery(
            final SQLiteDatabase sqlitedatabase2) {
        // The one sql variable is reassigned for each statement, and each statement runs at once
        // through execSQL, in this order. A plain CREATE TABLE throws SQLException when the table
        // already exists, so calling this on a database that already has these tables fails at the
        // first statement.
        String sql = "";
        
        // terminal_setting(端末設定)テーブル作成
        sql = "CREATE TABLE terminal_setting (" +
              "terminal_setting_terminal_number INTEGER NOT NULL," +
              "terminal_setting_extension_line_number TEXT NOT NULL," +
              "terminal_setting_my_mac_address TEXT NOT NULL," +
              "terminal_setting_my_networkaddress TEXT NOT NULL," +
              "terminal_setting_terminal_type INTEGER NOT NULL," +
              "terminal_setting_system_ip_address TEXT NOT NULL," +
              "terminal_setting_system_ip_kind INTEGER NOT NULL," +
              "terminal_setting_user_id TEXT NOT NULL," +
              "terminal_setting_retry_interval INTEGER NOT NULL," +
              "terminal_setting_tcp_port_number INTEGER NOT NULL," +
              "terminal_setting_rtp_rtcp_tos INTEGER NOT NULL," +
              "terminal_setting_jitter_buffer_size INTEGER NOT NULL," +
              "terminal_setting_echo_canceler INTEGER NOT NULL," +
              "terminal_setting_echo_canceler_tail INTEGER NOT NULL, " +
              "terminal_setting_jitter_buffer_min INTEGER NOT NULL, " +
              "terminal_setting_jitter_buffer_max INTEGER NOT NULL, " +
              "terminal_setting_noise_suppress INTEGER NOT NULL, " +
              "terminal_setting_dereverb INTEGER NOT NULL, " +
              "terminal_setting_vad INTEGER NOT NULL, " +
              "terminal_setting_vad_prob_start INTEGER NOT NULL, " +
              "terminal_setting_vad_prob_continue INTEGER NOT NULL, " +
              "terminal_setting_echo_suppress INTEGER NOT NULL, " +
              "terminal_setting_echo_suppress_inactive INTEGER NOT NULL, " +
              "terminal_setting_echo_suppress_active INTEGER NOT NULL, " +
              "terminal_setting_agc INTEGER NOT NULL, " +
              "terminal_setting_agc_increment INTEGER NOT NULL, " +
              "terminal_setting_agc_decrement INTEGER NOT NULL, " +
              "terminal_setting_agc_max_gain INTEGER NOT NULL, " +
              "terminal_setting_agc_target_level INTEGER NOT NULL, " +
              "terminal_setting_plc INTEGER NOT NULL, " +
              "terminal_setting_rx_gain INTEGER NOT NULL, " +
              "terminal_setting_is_rx_eql_enabled INTEGER NOT NULL, " +
              "terminal_setting_rx_eql_type INTEGER NOT NULL, " +
              "terminal_setting_tx_gain INTEGER NOT NULL, " +
              "terminal_setting_is_tx_eql_enabled INTEGER NOT NULL, " +
              "terminal_setting_tx_eql_type INTEGER NOT NULL, " +
              "terminal_setting_audio_auto_config INTEGER NOT NULL, " +
              "terminal_setting_rtp_port INTEGER NOT NULL, " +
              "terminal_setting_application_version TEXT NOT NULL" +
              ");";
        // Every terminal_setting column is NOT NULL with no default, so an insert must supply all
        // of them or SQLite rejects the row.
        sqlitedatabase2.execSQL(sql);
        
        // linekey(ラインキー)テーブル作成
        sql = "CREATE TABLE linekey (" +
              "linekey_linekey_number INTEGER PRIMARY KEY NOT NULL," +
              "linekey_linekey_type INTEGER NOT NULL," +
              "linekey_linekey_parameter1 INTEGER NOT NULL," +
              "linekey_linekey_parameter2 INTEGER NOT NULL," +
              "linekey_linekey_name TEXT NOT NULL" +
              ");";
        // linekey_linekey_number is the primary key, so the line key numbers 1 to 40 seeded in
        // onCreate cannot repeat in this table.
        sqlitedatabase2.execSQL(sql);
        
        // linekey_user(ユーザ定義ラインキー)テーブル作成
        sql = "CREATE TABLE linekey_user (" +
              "linekey_user_linekey_number INTEGER PRIMARY KEY NOT NULL," +
              "linekey_user_linekey_name TEXT NOT NULL," +
              "linekey_user_linekey_layout_face INTEGER NOT NULL," +
              "linekey_user_linekey_layout_position INTEGER NOT NULL," +
              "linekey_user_linekey_hidden_setting INTEGER NOT NULL" +
              ");";
        // linekey_user is keyed on the same line key numbers as linekey, giving one display row
        // per line key.
        sqlitedatabase2.execSQL(sql);

        // special_dial(特殊番号変換)テーブル作成
        sql = "CREATE TABLE special_dial (" +
              "special_dial_dial_analisys_result INTEGER NOT NULL," +
              "special_dial_dial_number TEXT NOT NULL," +
              "special_dial_dial_parameter INTEGER NOT NULL" +
              ");";
        // special_dial has no primary key, and onCreate seeds no rows into it.
        sqlitedatabase2.execSQL(sql);

        // onetouch_dial(ワンタッチダイアル)テーブル作成
        sql = "CREATE TABLE onetouch_dial (" +
              "onetouch_dial_registry_number INTEGER PRIMARY KEY NOT NULL," +
              "onetouch_dial_name TEXT NOT NULL" +
              ");";
        // onetouch_dial is keyed on the registry number; onCreate fills in numbers 1 to 40.
        sqlitedatabase2.execSQL(sql);

        // onetouch_dial_operation(ワンタッチダイヤルオペレーション)テーブル作成
        sql = "CREATE TABLE onetouch_dial_operation (" +
              "onetouch_dial_operation_onetouch_dial_registry_number INTEGER NOT NULL," +
              "onetouch_dial_operation_event TEXT NOT NULL," +
              "onetouch_dial_operation_interval INTEGER NOT NULL," +
              "onetouch_dial_operation_order INTEGER NOT NULL" +
              ");";
        // onetouch_dial_operation has no primary key, so several rows may share one registry
        // number, with a separate order column alongside.
        sqlitedatabase2.execSQL(sql);

        // incoming_history(着信履歴)テーブル作成
        sql = "CREATE TABLE incoming_history (" +
              "incoming_history_data_type INTEGER NOT NULL," +
              "incoming_history_notice_dial TEXT NOT NULL," +
              "incoming_history_caller_name TEXT NOT NULL, " +
              "incoming_history_answering_type INTEGER NOT NULL," +
              "incoming_history_time_and_date TEXT NOT NULL," +
              "incoming_history_call_id INTEGER NOT NULL" +
              ");";
        // The date and time are stored as TEXT; this table and outgoing_history start empty.
        sqlitedatabase2.execSQL(sql);
        
        // outgoing_history(発信履歴)テーブル作成
        sql = "CREATE TABLE outgoing_history (" +
              "outgoing_history_line_type INTEGER NOT NULL," +
              "outgoing_history_party_type TEXT NOT NULL," +
              "outgoing_history_party_name TEXT NOT NULL, " +
              "outgoing_history_time_and_date TEXT NOT NULL" +
              ");";
        sqlitedatabase2.execSQL(sql);

        // web_address_book(Webアドレス帳)テーブル作成
        sql = "CREATE TABLE web_address_book (" +
              "web_address_book_access_point_3g TEXT NOT NULL," +
              "web_address_book_access_point_lan TEXT NOT NULL," +
              "web_address_book_user_id TEXT NOT NULL," +
              "web_address_book_password TEXT NOT NULL" +
              ");";
        // The four columns match the four fields set by the WebAddressInformation initialValue.
        sqlitedatabase2.execSQL(sql);

        // display(表示)テーブル作成
        sql = "CREATE TABLE display (" +
              "display_letter_color INTEGER NOT NULL," +
              "display_wallpaper_with_or_without INTEGER NOT NULL" +
              ");";
        // display and sound declare no key column, so rows can only be picked out by SQLite's
        // implicit ROWID.
        sqlitedatabase2.execSQL(sql);
        
        // sound(サウンド)テーブル作成
        sql = "CREATE TABLE sound (" +
              "sound_mic_gain INTEGER NOT NULL," +
              "sound_mute_setting INTEGER NOT NULL" +
              ");";
        sqlitedatabase2.execSQL(sql);
    }

}
