package jp.co.renviza.kt.database;

/**
 * <p>
 * The names to be used for the database.
 * </p>
 * 
 *
 */
class DbName {

    /** (Common) Filename for sound settings file. */
    public static final String SONUD_USER_SETTING_FILE = "sonud_user_setting_file";

    /** Web address book table. */
    public static final String WEB_ADDRESS_BOOK_TABLE = "web_address_book";

    /** Use 3G network as Web access point. */
    public static final String WEB_ADDRESS_BOOK_ACCESS_POINT_3G_COLUMN = "web_address_book_access_point_3g";

    /** Use LAN network as Web access point. */
    public static final String WEB_ADDRESS_BOOK_ACCESS_POINT_LAN_COLUMN = "web_address_book_access_point_lan";

    /** User ID */
    public static final String WEB_ADDRESS_BOOK_USER_ID_COLUMN = "web_address_book_user_id";

    /** Password */
    public static final String WEB_ADDRESS_BOOK_PASSWORD_COLUMN = "web_address_book_password";

    /** (Common) Display table. */
    public static final String DISPLAY_TABLE = "display";

    /** Wallpaper. */
    public static final String DISPLAY_WALLPAPER = "display_wallpaper";

    /** Photo setting. */
    public static final String DISPLAY_WALLPAPER_WITH_OR_WITHOUT = "display_wallpaper_with_or_without";

    /** Color setting. */
    public static final String DISPLAY_LETTER_COLOR = "display_letter_color";

    /** (Common) LineKey table. */
    public static final String LINEKEY_TABLE = "linekey";

    /** LineKey type. */
    public static final String LINEKEY_LINEKEY_TYPE = "linekey_linekey_type";

    /** LineKey parameter 1. */
    public static final String LINEKEY_LINEKEY_PARAMETER1 = "linekey_linekey_parameter1";

    /** LineKey parameter 2. */
    public static final String LINEKEY_LINEKEY_PARAMETER2 = "linekey_linekey_parameter2";

    /** LineKey number. */
    public static final String LINEKEY_LINEKEY_NUMBER = "linekey_linekey_number";

    /** LineKey Custom name. */
    public static final String LINEKEY_LINEKEY_NAME = "linekey_linekey_name";

    /** (Common) LineKey for User Set table. */
    public static final String LINEKEY_USER_TABLE = "linekey_user";

    /** LineKey number for User. */
    public static final String LINEKEY_USER_LINEKEY_NUMBER = "linekey_user_linekey_number";

    /** LineKey Custom name for User. */
    public static final String LINEKEY_USER_LINEKEY_NAME = "linekey_user_linekey_name";

    /** Show/Hide setting for LineKey for User. */
    public static final String LINEKEY_USER_LINEKEY_HIDDEN_SETTING = "linekey_user_linekey_hidden_setting";

    /** Face setting for LineKey for User. */
    public static final String LINEKEY_USER_LINEKEY_LAYOUT_FACE = "linekey_user_linekey_layout_face";

    /** Position setting for LineKey for User. */
    public static final String LINEKEY_USER_LINEKEY_LAYOUT_POSITION = "linekey_user_linekey_layout_position";

    /** (Common) Regular Call History table. (KT) */
    public static final String INCOMING_HISTORY_TABLE = "incoming_history";

    /** (Common) Sound table. */
    public static final String SOUND_TABLE = "sound";

    /** Microphone volume (smartphone). */
    public static final String SOUND_MIC_GAIN = "sound_mic_gain";

    /** Mute setting mode. */
    public static final String SOUND_MUTE_SETTING = "sound_mute_setting";

    /** Hold sound setting mode. */
    public static final String SOUND_HOLD_SOUND_PRESET_SETTING = "sound_hold_sound_preset_setting";

    /** (Common) Terminal Sound Configuration table. */
    public static final String TERMINAL_SETTING_TABLE = "terminal_setting";

    /** Audio auto configuration. */
    public static final String TERMINAL_SETTEING_AUDIO_AUTO_CONFIG = "terminal_setting_audio_auto_config";

    /** Jitter buffer setting value (Min). */
    public static final String TERMINAL_SETTING_JITTER_BUFFER_MIN = "terminal_setting_jitter_buffer_min";

    /** Jitter buffer setting value (Max). */
    public static final String TERMINAL_SETTING_JITTER_BUFFER_MAX = "terminal_setting_jitter_buffer_max";

    /** Jitter buffer setting (Length). */
    public static final String TERMINAL_SETTING_JITTER_BUFFER_SIZE = "terminal_setting_jitter_buffer_size";

    /** Echo canceler user setting value. */
    public static final String TERMINAL_SETTING_ECHO_CANCELER = "terminal_setting_echo_canceler";

    /** Echo canceler user setting value (strength). */
    public static final String TERMINAL_SETTING_ECHO_CANCELER_TAIL = "terminal_setting_echo_canceler_tail";

    /** PLC setting value. */
    public static final String TERMINAL_SETTING_PLC = "terminal_setting_plc";

    /** VAD setting value. */
    public static final String TERMINAL_SETTING_VAD = "terminal_setting_vad";

    /** VAD parameter (Continuous counter). */
    public static final String TERMINAL_SETTING_VAD_PROB_CONTINUE = "terminal_setting_vad_prob_continue";

    /** VAD parameter (Start counter). */
    public static final String TERMINAL_SETTING_VAD_PROB_START = "terminal_setting_vad_prob_start";

    /** Reception setting (electronic equalizer). */
    public static final String TERMINAL_SETTING_IS_RX_EQL_ENABLED = "terminal_setting_is_rx_eql_enabled";

    /** Reception setting type (electronic equalizer). */
    public static final String TERMINAL_SETTING_RX_EQL_TYPE = "terminal_setting_rx_eql_type";

    /** Sending setting (electronic equalizer). */
    public static final String TERMINAL_SETTING_IS_TX_EQL_ENABLED = "terminal_setting_is_tx_eql_enabled";

    /** Sending type (electronic equalizer). */
    public static final String TERMINAL_SETTING_TX_EQL_TYPE = "terminal_setting_tx_eql_type";

    /** Receiving gain setting. */
    public static final String TERMINAL_SETTING_RX_GAIN = "terminal_setting_rx_gain";

    /** Sending gain setting. */
    public static final String TERMINAL_SETTING_TX_GAIN = "terminal_setting_tx_gain";

    /** dereverb setting. */
    public static final String TERMINAL_SETTING_DEREVERB = "terminal_setting_dereverb";

    /** AGC setting. */
    public static final String TERMINAL_SETTING_AGC = "terminal_setting_agc";

    /** AGC target level setting. */
    public static final String TERMINAL_SETTING_AGC_TARGET_LEVEL = "terminal_setting_agc_target_level";

    /** AGC gain setting. */
    public static final String TERMINAL_SETTING_AGC_MAX_GAIN = "terminal_setting_agc_max_gain";

    /** AGC Gain setting value increment. */
    public static final String TERMINAL_SETTING_AGC_INCREMENT = "terminal_setting_agc_increment";

    /** AGC Gain setting value decrement. */
    public static final String TERMINAL_SETTING_AGC_DECREMENT = "terminal_setting_agc_decrement";

    /** Noise suppression setting value. */
    public static final String TERMINAL_SETTING_NOISE_SUPPRESS = "terminal_setting_noise_suppress";

    /** Echo suppression setting value. */
    public static final String TERMINAL_SETTING_ECHO_SUPPRESS = "terminal_setting_echo_suppress";

    /** Echo suppression parameter (Active). */
    public static final String TERMINAL_SETTING_ECHO_SUPPRESS_ACTIVE = "terminal_setting_echo_suppress_active";

    /** Echo suppression parameter (Inactive). */
    public static final String TERMINAL_SETTING_ECHO_SUPPRESS_INACTIVE = "terminal_setting_echo_suppress_inactive";

    /** RTP setting parameter (Port number). */
    public static final String TERMINAL_SETTING_RTP_PORT = "terminal_setting_rtp_port";

    /** RTP setting parameter (TOS). */
    public static final String TERMINAL_SETTING_RTP_RTCP_TOS = "terminal_setting_rtp_rtcp_tos";

    /** Call history lock setting. */
    public static final String TERMINAL_SETTING_SECURE_LOCK_CALL_HISTORY = "terminal_setting_secure_lock_call_history";

    /** Extension line number. */
    public static final String TERMINAL_SETTING_EXTENSION_LINE_NUMBER = "terminal_setting_extension_line_number";

    /** IP address. */
    public static final String TERMINAL_SETTING_SYSTEM_IP_ADDRESS = "terminal_setting_system_ip_address";

    /** IP address (ME or No-ME). */
    public static final String TERMINAL_SETTING_SYSTEM_ME_KIND = "terminal_setting_system_ip_kind";

    /** KeepAlive: Retry interval. */
    public static final String TERMINAL_SETTING_RETRY_INTERVAL = "terminal_setting_retry_interval";

    /** Own network address. */
    public static final String TERMINAL_SETTING_MY_NETWORKADDRESS = "terminal_setting_my_networkaddress";

    /** Own MAC address. */
    public static final String TERMINAL_SETTING_MY_MAC_ADDRESS = "terminal_setting_my_mac_address";

    /** Terminal number. */
    public static final String TERMINAL_SETTING_TERMINAL_NUMBER = "terminal_setting_terminal_number";

    /** User ID setting items. */
    public static final String TERMINAL_SETTING_USER_ID = "terminal_setting_user_id";

    /** TCP port number. */
    public static final String TERMINAL_SETTING_TCP_PORT_NUMBER = "terminal_setting_tcp_port_number";

    /** Terminal type. */
    public static final String TERMINAL_SETTING_TERMINAL_TYPE = "terminal_setting_terminal_type";

    /** Application version. */
    public static final String TERMINAL_SETTING_APPLICATION_VERSION = "terminal_setting_application_version";

    /** Outgoing Call History table. (KT) */
    public static final String OUTGOING_HISTORY_TABLE = "outgoing_history";

    /** Line Type. */
    public static final String OUTGOING_HISTORY_LINE_TYPE = "outgoing_history_line_type";

    /** Callee type. */
    public static final String OUTGOING_HISTORY_PARTY_TYPE = "outgoing_history_party_type";

    /** Callee data. */
    public static final String OUTGOING_HISTORY_PARTY_NAME = "outgoing_history_party_name";

    /** Date and time of call. */
    public static final String OUTGOING_HISTORY_TIME_AND_DATE = "outgoing_history_time_and_date";


    /** One Touch Dial table. (KT) */
    public static final String ONETOUCH_DIAL_TABLE = "onetouch_dial";

    /** One Touch Dial registration number. */
    public static final String ONETOUCH_DIAL_REGISTRY_NUMBER = "onetouch_dial_registry_number";

    /** One Touch Dial Custom name. */
    public static final String ONETOUCH_DIAL_NAME = "onetouch_dial_name";

    /** One Touch Dial Operation Table. (KT) */
    public static final String ONETOUCH_DIAL_OPERATION_TABLE = "onetouch_dial_operation";

    /** One Touch Dial Operation - One Touch Dial registration number. */
    public static final String ONETOUCH_DIAL_OPERATION_REGISTRY_NUMBER =
            "onetouch_dial_operation_onetouch_dial_registry_number";

    /** One Touch Dial Operation - Operation sequence number. */
    public static final String ONETOUCH_DIAL_OPERATION_ORDER = "onetouch_dial_operation_order";

    /** One Touch Dial Operation - Event. */
    public static final String ONETOUCH_DIAL_OPERATION_EVENT = "onetouch_dial_operation_event";

    /** One Touch Dial Operation - Interval. */
    public static final String ONETOUCH_DIAL_OPERATION_INTERVAL = "onetouch_dial_operation_interval";

    /** Special dial table. */
    public static final String SPECIAL_DIAL_TABLE = "special_dial";

    /** Special dial dial number. */
    public static final String SPECIAL_DIAL_DIAL_NUMBER = "special_dial_dial_number";

    /** Special dial dial parameters. */
    public static final String SPECIAL_DIAL_DIAL_PARAMETER = "special_dial_dial_parameter";

    /** Special dial analysis result. */
    public static final String SPECIAL_DIAL_DIAL_ANALISYS_RESULT = "special_dial_dial_analisys_result";

    /** Cooperation configuration table. */
    public static final String COOPERATION_CONFIGURATION_TABLE = "cooperation_configuration";

    /** Cooperation terminal number. */
    public static final String COOPERATION_TERMINAL_NUMBER = "cooperation_terminal_number";

    /** Cooperation device type. */
    public static final String COOPERATION_DEVICE_TYPE = "cooperation_device_type";

    /** Prefix selectable. */
    public static final String IS_PREFIX_SELECTABLE = "is_prefix_selectable";

    /** Cooperated KT account information table. */
    public static final String COOPERATED_KT_ACCOUNT_TABLE = "cooperated_kt_account";

    /** Cooperated KT extension number. */
    public static final String COOPERATED_KT_EXTENSION_NUMBER = "cooperated_kt_extension_number";

    /** Cooperated KT password. */
    public static final String COOPERATED_KT_PASSWORD = "cooperated_kt_password";

    /** Timestamp. */
    public static final String COOPERATED_KT_TIMESTAMP = "cooperated_kt_timestamp";

    /** Quick button table. */
    public static final String QUICK_BUTTON_TABLE = "quick_button";

    /** Quick button name. */
    public static final String QUICK_BUTTON_NAME = "quick_button_name";

    /** Quick button type. */
    public static final String QUICK_BUTTON_TYPE = "quick_button_type";

    /** Quick button dials. */
    public static final String QUICK_BUTTON_DIALS = "quick_button_dials";

    /** Quick button column span. */
    public static final String QUICK_BUTTON_COLUMN_SPAN = "quick_button_column_span";

    /** Quick button row span. */
    public static final String QUICK_BUTTON_ROW_SPAN = "quick_button_row_span";

    /** Quick button layout face. */
    public static final String QUICK_BUTTON_LAYOUT_FACE = "quick_button_layout_face";

    /** Quick button layout column. */
    public static final String QUICK_BUTTON_LAYOUT_COLUMN = "quick_button_layout_column";

    /** Quick button layout row. */
    public static final String QUICK_BUTTON_LAYOUT_ROW = "quick_button_layout_row";

    /** Quick Button extension no. */
    public static final String QUICK_BUTTON_EXTENSION_NO = "quick_button_extension_no";

    /** Cooperation Incoming Call History table. */
    public static final String COOPERATION_INCOMING_HISTORY_TABLE = "cooperation_incoming_history";

    /** Data type. */
    public static final String INCOMING_HISTORY_DATA_TYPE = "incoming_history_data_type";

    /** Notice dial. */
    public static final String INCOMING_HISTORY_NOTICE_DIAL = "incoming_history_notice_dial";

    /** Caller name. */
    public static final String INCOMING_HISTORY_CALLER_NAME = "incoming_history_caller_name";

    /** Answering type. */
    public static final String INCOMING_HISTORY_ANSWERING_TYPE = "incoming_history_answering_type";

    /** Date and time of call. */
    public static final String INCOMING_HISTORY_TIME_AND_DATE = "incoming_history_time_and_date";

    /** Call Id. */
    public static final String INCOMING_HISTORY_CALL_ID = "incoming_history_call_id";

    /** Cooperation Outgoing Call History table. */
    public static final String COOPERATION_OUTGOING_HISTORY_TABLE = "cooperation_outgoing_history";
}
