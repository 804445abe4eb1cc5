/*
 * Persists one terminal configuration record in the terminal_setting table, holding identity,
 * network and audio tuning settings. Writes use newContentValues, which names 39 columns and turns
 * nine boolean flags into integers with Utils.booleanToInteger. read selects all columns, takes
 * them back by position 0 to 38, and turns the same nine flags back with Utils.integerToBoolean.
 * The table is treated as a single-row store: update always writes rowid 1 and delete clears the
 * whole table, while read accepts any rowid. Adding a setting therefore means adding it to both
 * methods at the same position.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.util.Utils;

class SqliteTerminalConfigurationDao implements TerminalConfigurationDao {

    DbName dbName = new DbName();

    public SQLiteDatabase sqLiteDatabase;

    public SqliteTerminalConfigurationDao(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }
    
    @Override
    public Integer create(TerminalConfiguration object) {
        final long rowId;
        final String tableName = "terminal_setting";
        // Built before the insert, so a null object fails here with a NullPointerException inside
        // newContentValues.
        final ContentValues values = newContentValues(object);
        // Returns the new rowid, or -1 if SQLiteDatabase.insert fails, narrowed from long to int.
        rowId = sqLiteDatabase.insert(tableName, "", values);
        return (int) rowId;
    } // create()
    
    @Override
    public TerminalConfiguration read(Integer pk) {
        
        final String tableName = "terminal_setting";
        // A null column list selects every column in table order, which is what the positional
        // getInt and getString calls below rely on.
        final String columns[] = null;
        final String where = "rowid = ?";
        final String[] whereArgs = new String[] { pk.toString() };
        final String groupBy = null;
        final String having = null;
        final String orderBy = null;

        TerminalConfiguration terminalConfiguration = null;
        Cursor cursor = sqLiteDatabase.query(tableName, columns, where,
                whereArgs, groupBy, having, orderBy);
        try {
            // Only the first row is used. An empty result takes the else branch and throws, and
            // the finally block closes the cursor either way.
            boolean moveResult = cursor.moveToFirst();

            if (moveResult == true) {
                terminalConfiguration = new TerminalConfiguration();
                // Indices 0 to 11 match the first twelve columns written by newContentValues,
                // terminal_setting_terminal_number through terminal_setting_jitter_buffer_size.
                // Shifting one index would load a neighbouring column's value into the wrong
                // field.
                terminalConfiguration.setTen(cursor.getInt(0));
                terminalConfiguration.setExtensionNo(cursor.getString(1));
                terminalConfiguration.setMac(cursor.getString(2));
                terminalConfiguration.setMyNetworkAddress(cursor.getString(3));

                // Indices 4 to 7 carry device type, system IP address, system IP kind and user id;
                // 5 and 7 are strings, 4 and 6 are ints.
                terminalConfiguration.setDeviceType(cursor.getInt(4));
                terminalConfiguration.setMeIpAddress(cursor.getString(5));
                terminalConfiguration.setMeType(cursor.getInt(6));
                terminalConfiguration.setUserId(cursor.getString(7));

                terminalConfiguration.setRetryInterval(cursor.getInt(8));
                terminalConfiguration.setTcpPort(cursor.getInt(9));
                terminalConfiguration.setRtpRtcpTos(cursor.getInt(10));
                terminalConfiguration.setJitterBufferSize(cursor.getInt(11));

                // 音声設定
                terminalConfiguration.setIsUseEchoCanceler(Utils.integerToBoolean(cursor.getInt(12))); 
                // From index 12 the audio settings start. Indices 12, 17, 18, 21, 24, 29, 31, 34
                // and 36 hold flags stored as integers and converted through
                // Utils.integerToBoolean, while the others are plain ints.
                terminalConfiguration.setEchoCancelerTail(cursor.getInt(13));
                terminalConfiguration.setJitterBufferMin(cursor.getInt(14));
                terminalConfiguration.setJitterBufferMax(cursor.getInt(15));
                terminalConfiguration.setNoiseSuppress(cursor.getInt(16));
                terminalConfiguration.setDereverb(Utils.integerToBoolean(cursor.getInt(17)));  
                terminalConfiguration.setVad(Utils.integerToBoolean(cursor.getInt(18)));  
                terminalConfiguration.setVadProbStart(cursor.getInt(19));
                terminalConfiguration.setVadProbContinue(cursor.getInt(20));
                terminalConfiguration.setEchoSuppress(Utils.integerToBoolean(cursor.getInt(21)));  
                terminalConfiguration.setEchoSuppressInactive(cursor.getInt(22));
                terminalConfiguration.setEchoSuppressActive(cursor.getInt(23));
                terminalConfiguration.setAgc(Utils.integerToBoolean(cursor.getInt(24)));  
                terminalConfiguration.setAgcIncrement(cursor.getInt(25));
                terminalConfiguration.setAgcDecrement(cursor.getInt(26));
                terminalConfiguration.setAgcMaxGain(cursor.getInt(27));
                terminalConfiguration.setAgcTargetLevel(cursor.getInt(28));
                // Index 29 is the terminal_setting_plc flag. Indices 30 to 35 give gain,
                // equalizer-enabled flag and equalizer type, first for receive, then for transmit.
                terminalConfiguration.setPlc(Utils.integerToBoolean(cursor.getInt(29)));
                terminalConfiguration.setRxGain(cursor.getInt(30));
                terminalConfiguration.setIsRxEqlEnabled(Utils.integerToBoolean(cursor.getInt(31)));
                terminalConfiguration.setRxEqlType(cursor.getInt(32));
                terminalConfiguration.setTxGain(cursor.getInt(33));
                terminalConfiguration.setIsTxEqlEnabled(Utils.integerToBoolean(cursor.getInt(34)));
                terminalConfiguration.setTxEqlType(cursor.getInt(35));
                terminalConfiguration.setAudioAutoConfig(Utils.integerToBoolean(cursor.getInt(36)));  
                terminalConfiguration.setRtpPort(cursor.getInt(37));
                
                // Index 38, the last column, is the only text field after index 7; it pairs with
                // terminal_setting_application_version in newContentValues.
                terminalConfiguration.setVersion(cursor.getString(38));

            } else {
                // A missing row is reported as RecordNotFoundException, so this method never
                // returns null.
                throw new RecordNotFoundException("terminal_setting");
            }
        } finally {
            cursor.close();
        }

        return terminalConfiguration;
    } // read()

    /**
     * 更新処理。ROWIDは"1"固定。
     */
    @Override
    public void update(TerminalConfiguration object) {
        final String tableName = "terminal_setting";
        final String where = "ROWID = ?";
        // read(pk) can fetch any rowid, but update only ever rewrites rowid 1. A configuration
        // stored under another rowid is left untouched, and if rowid 1 is absent nothing is
        // written.
        final String[] whereArgs = new String[] { "1" };
        final ContentValues values = newContentValues(object);
        sqLiteDatabase.update(tableName, values, where, whereArgs);
    }// update()
    
    /**
     * テーブルの全レコードを削除する。
     */
    @Override
    public void delete(TerminalConfiguration object) {
        
        // The passed object is ignored, and every row is removed with a raw DELETE.
        final String sql = "DELETE FROM terminal_setting";
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * ContentValues生成。
     */
    private ContentValues newContentValues(TerminalConfiguration terminalConfiguration) {
        final ContentValues values;

        values = new ContentValues();

        // Column names are explicit here, so the order of put calls does not affect the insert or
        // update. It does, however, line up one-to-one with read's indices 0 to 38, which is the
        // easiest way to check both methods after a change.
        values.put("terminal_setting_terminal_number", terminalConfiguration.getTen());
        values.put("terminal_setting_extension_line_number",
                terminalConfiguration.getExtensionNo());
        values.put("terminal_setting_my_mac_address",
                terminalConfiguration.getMac());
        values.put("terminal_setting_my_networkaddress",
                terminalConfiguration.getMyNetworkAddress());

        values.put("terminal_setting_terminal_type",
                terminalConfiguration.getDeviceType());
        values.put("terminal_setting_system_ip_address",
                terminalConfiguration.getMeIpAddress());
        values.put("terminal_setting_system_ip_kind",
                terminalConfiguration.getMeType());
        values.put("terminal_setting_user_id",
                terminalConfiguration.getUserId());
        values.put("terminal_setting_retry_interval",
                terminalConfiguration.getRetryInterval());
        values.put("terminal_setting_tcp_port_number",
                terminalConfiguration.getTcpPort());
        values.put("terminal_setting_rtp_rtcp_tos",
                terminalConfiguration.getRtpRtcpTos());
        values.put("terminal_setting_jitter_buffer_size",
                terminalConfiguration.getJitterBufferSize());

        // 音声設定
        values.put("terminal_setting_echo_canceler",
                Utils.booleanToInteger(terminalConfiguration.isUseEchoCanceler()));
        // The echo canceler flag just above is written as an integer via Utils.booleanToInteger,
        // mirroring read's integerToBoolean calls. So are the dereverb, vad, echo_suppress, agc,
        // plc, rx and tx equalizer-enabled, and audio_auto_config flags below.
        values.put("terminal_setting_echo_canceler_tail",
                terminalConfiguration.getEchoCancelerTail());
        values.put("terminal_setting_jitter_buffer_min",
                terminalConfiguration.getJitterBufferMin());
        values.put("terminal_setting_jitter_buffer_max",
                terminalConfiguration.getJitterBufferMax());
        values.put("terminal_setting_noise_suppress",
                terminalConfiguration.getNoiseSuppress());
        values.put("terminal_setting_dereverb",
                Utils.booleanToInteger(terminalConfiguration.isDereverb()));
        values.put("terminal_setting_vad",
                Utils.booleanToInteger(terminalConfiguration.isVad()));
        values.put("terminal_setting_vad_prob_start",
                terminalConfiguration.getVadProbStart());
        values.put("terminal_setting_vad_prob_continue",
                terminalConfiguration.getVadProbContinue());
        values.put("terminal_setting_echo_suppress",
                Utils.booleanToInteger(terminalConfiguration.isEchoSuppress()));
        values.put("terminal_setting_echo_suppress_inactive",
                terminalConfiguration.getEchoSuppressInactive());
        values.put("terminal_setting_echo_suppress_active",
                terminalConfiguration.getEchoSuppressActive());
        values.put("terminal_setting_agc",
                Utils.booleanToInteger(terminalConfiguration.isAgc()));
        values.put("terminal_setting_agc_increment",
                terminalConfiguration.getAgcIncrement());
        values.put("terminal_setting_agc_decrement",
                terminalConfiguration.getAgcDecrement());
        values.put("terminal_setting_agc_max_gain",
                terminalConfiguration.getAgcMaxGain());
        values.put("terminal_setting_agc_target_level",
                terminalConfiguration.getAgcTargetLevel());
        values.put("terminal_setting_plc",
                Utils.booleanToInteger(terminalConfiguration.isPlc()));
        values.put("terminal_setting_rx_gain",
                terminalConfiguration.getRxGain());
        values.put("terminal_setting_is_rx_eql_enabled",
                Utils.booleanToInteger(terminalConfiguration.isRxEqlEnabled()));
        values.put("terminal_setting_rx_eql_type",
                terminalConfiguration.getRxEqlType());
        values.put("terminal_setting_tx_gain",
                terminalConfiguration.getTxGain());
        values.put("terminal_setting_is_tx_eql_enabled",
                Utils.booleanToInteger(terminalConfiguration.isTxEqlEnabled()));
        values.put("terminal_setting_tx_eql_type",
                terminalConfiguration.getTxEqlType());
        values.put("terminal_setting_audio_auto_config",
                Utils.booleanToInteger(terminalConfiguration.isAudioAutoConfig()));
        values.put("terminal_setting_rtp_port",
                terminalConfiguration.getRtpPort());
        
        // Version is stored as text and occupies the final column, index 38 in read.
        values.put("terminal_setting_application_version",
                terminalConfiguration.getVersion());
        return values;
    }
}
