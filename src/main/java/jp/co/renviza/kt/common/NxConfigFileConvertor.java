/*
 * Converts phone-terminal settings between bean objects and a flat java.util.Properties map, and
 * saves that map to a file encrypted with AES. toProperties flattens the beans into keys; indexed
 * keys are built with String.format from the templates below that contain %d. storeProperties
 * serializes the map, encrypts it with the class key and writes it to a file. convertToProperties
 * reads the file back, decrypts it with the same key and loads a Properties, which the parse
 * methods turn back into beans. Every member is static, and the only state they share is the
 * constant key names and the key bytes.
 */
package jp.co.renviza.kt.common;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.bean.DisplayInformation;
import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.bean.LineKeyGroupInformation;
import jp.co.renviza.kt.bean.OneTouchDial;
import jp.co.renviza.kt.bean.SecurityConfiguration;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.bean.WebAddressInformation;
import jp.co.renviza.kt.util.Utils;

/**
 * Stateless utility: each method works only on its arguments and the constants below, so calls may
 * come in any order, except that a file must be written by storeProperties before
 * convertToProperties can read it.
 */
public class NxConfigFileConvertor {
//--------------------------------------------------------------------
//---------------------------------------------------->DATA MEMBERS
//--------------------------------------------------------------------
	//Terminal data
	private static final String PARAM_NAME_TERMINAL_NUMBER				= "terminal_number";
	private static final String PRAM_NAME_EXTENSTION_LINE_NUMBER		= "extenstion_terminal_number";
	private static final String PARAM_NAME_MY_MAC_ADDR					= "my_mac_address";
	private static final String PARAM_NAME_MY_NETWORK_ADDR				= "my_network_address";
	private static final String PARAM_NAME_TERMINAL_TYPE				= "terminal_type";
	private static final String PARAM_NAME_SYSTEM_IP_ADDR				= "system_ip_address";
	private static final String PARAM_NAME_SYSTEM_KIND					= "system_kind";
	private static final String PARAM_NAME_USER_ID						= "user_id";
	private static final String PARAM_NAME_RETRY_INTERVAL				= "retry_interval";
	private static final String PARAM_NAME_TCP_PORT						= "tcp_port";
	private static final String PARAM_NAME_RTP_PORT						= "rtp_port";
	private static final String PARAM_NAME_RTP_RTCP_TOS					= "rtp_rcpt_tos";
	private static final String PARAM_NAME_ECHO_CANCELER				= "echo_canceler";
	private static final String PARAM_NAME_ECHO_CANCELER_TAIL			= "echo_canceler_tail";
	private static final String PARAM_NAME_JITTER_BUFFER_MIN			= "jitter_buffer_min";
	private static final String PARAM_NAME_JITTER_BUFFER_MAX			= "jitter_buffer_max";
	private static final String PARAM_NAME_NOISE_SUPPRESS				= "noise_suppress";
	private static final String PARAM_NAME_DEREVERB						= "dereverb";
	private static final String PARAM_NAME_VAD							= "vad";
	private static final String PARAM_NAME_VAD_PROB_START				= "vad_probability_start";
	private static final String PARAM_NAME_VAD_PROB_CONTINUE			= "vad_probability_continue";
	private static final String PARAM_NAME_ECHO_SUPPRESS				= "echo_suppress";
	private static final String PARAM_NAME_ECHO_SUPPRESS_INACTIVE		= "echo_suppress_inactive";
	private static final String PARAM_NAME_ECHO_SUPPRESS_ACTIVE			= "echo_suppress_active";
	private static final String PARAM_NAME_AGC							= "agc";
	private static final String PARAM_NAME_AGC_INCREMENT				= "agc_increment";
	private static final String PARAM_NAME_AGC_DECREMENT				= "agc_decrement";
	private static final String PARAM_NAME_AGC_MAX_GAIN					= "agc_max_gain";
	private static final String PARAM_NAME_AGC_TERGET_LEVEL				= "agc_terget_level";
	private static final String PARAM_NAME_PLC							= "plc";

	private static final String PARAM_NAME_RX_GAIN						= "rx_gain";
	private static final String PARAM_NAME_IS_RX_EQL_ENABLED			= "is_rx_eql_enabled";
	private static final String PARAM_NAME_RX_EQL_TYPE					= "rx_eql_type";

	private static final String PARAM_NAME_TX_GAIN						= "tx_gain";
	private static final String PARAM_NAME_IS_TX_EQL_ENABLED			= "is_tx_eql_enabled";
	private static final String PARAM_NAME_TX_EQL_TYPE					= "tx_eql_type";

	//Incoming call history
	private static final String PARAM_NAME_INCOMING_HISTORY_NUM					= "incoming_history_num";
	/**
	 * Per-entry templates take the zero-based entry index, so entry 2 is stored under
	 * "incoming_history_id2"; the count key above says how many indexes, 0 to count-1, exist.
	 */
	private static final String PARAM_NAME_INCOMING_HISTORY_ID					= "incoming_history_id%d";
	private static final String PARAM_NAME_INCOMING_HISTORY_CALL_ID				= "incoming_history_call_id%d";
	private static final String PARAM_NAME_INCOMING_HISTORY_TYPE				= "incoming_history_type%d";
	private static final String PARAM_NAME_INCOMING_HISTORY_DATA_TYPE			= "incoming_history_data_type%d";
	private static final String PARAM_NAME_INCOMING_HISTORY_NOTICE_DIAL			= "incoming_history_notice_dial%d";
	private static final String PARAM_NAME_INCOMING_HISTORY_CALLER_NAME			= "incoming_history_caller_name%d";
	private static final String PARAM_NAME_INCOMING_HISTORY_ANSWERING_TYPE		= "incoming_history_answering_type%d";
	private static final String PARAM_NAME_INCOMING_HISTORY_DATE				= "incoming_history_date%d";

	//Outgoing call history
	private static final String PARAM_NAME_OUTGOING_HISTORY_NUM					= "outgoing_history_num";
	/**
	 * Outgoing templates follow the same zero-based indexing as the incoming ones, under their own
	 * prefix, so the two histories never overwrite each other's keys.
	 */
	private static final String PARAM_NAME_OUTGOING_HISTORY_ID					= "outgoing_history_id%d";
	private static final String PARAM_NAME_OUTGOING_HISTORY_CALL_ID				= "outgoing_history_call_id%d";
	private static final String PARAM_NAME_OUTGOING_HISTORY_TYPE				= "outgoing_history_type%d";
	private static final String PARAM_NAME_OUTGOING_HISTORY_DATA_TYPE			= "outgoing_history_data_type%d";
	private static final String PARAM_NAME_OUTGOING_HISTORY_NOTICE_DIAL			= "outgoing_history_notice_dial%d";
	private static final String PARAM_NAME_OUTGOING_HISTORY_CALLER_NAME			= "outgoing_history_caller_name%d";
	private static final String PARAM_NAME_OUTGOING_HISTORY_ANSWERING_TYPE		= "outgoing_history_answering_type%d";
	private static final String PARAM_NAME_OUTGOING_HISTORY_DATE				= "outgoing_history_date%d";

	//LineKeyDisplayInformation
	private static final String PARAM_NAME_LK_NO			= "lk_no%d";
	/**
	 * Line-key templates are filled with indexes 0 to 23 by both parseLineKeyDisplayInformation
	 * and toProperties; no count key is stored for them.
	 */
	private static final String PARAM_NAME_LK_NAME			= "lk_name%d";
	private static final String PARAM_NAME_LK_FACE			= "lk_face%d";
	private static final String PARAM_NAME_LK_POSITION		= "lk_position%d";

	//OneTouchDial
	private static final String PARAM_NAME_ONETOUCH_REGIST_NUM		= "onetouch_regist_num";
	private static final String PARAM_NAME_ONETOUCH_NAME			= "onetouch_name%d";
	private static final String PARAM_NAME_ONETOUCH_EVENT_NUM		= "onetouch_event_num%d";
	/**
	 * Two-index templates take the registration index first and the event index second, so event 0
	 * of registration 1 is stored under "onetouch_no1_0".
	 */
	private static final String PARAM_NAME_ONETOUCH_NO	= "onetouch_no%d_%d";
	private static final String PARAM_NAME_ONETOUCH_EVENT	= "onetouch_event%d_%d";
	private static final String PARAM_NAME_ONETOUCH_INTERVAL	= "onetouch_interval%d_%d";
	private static final String PARAM_NAME_ONETOUCH_ORDER		= "onetouch_order%d_%d";

	//Web address bock in formation
	private static final String PARAM_NAME_WEB_ADDR_BOOK_AP_3G		= "web_addr_book_ap_3g";
	/**
	 * Web address book values are stored as plain strings and are written and read without any
	 * conversion.
	 */
	private static final String PARAM_NAME_WEB_ADDR_BOOK_AP_LAN		= "web_addr_book_ap_lan";
	private static final String PARAM_NAME_WEB_ADDR_BOOK_USER_ID	= "web_addr_book_user_id";
	private static final String PARAM_NAME_WEB_ADDR_BOOK_PASSWORD	= "web_addr_book_password";

	//Display information
	private static final String PARAM_NAME_TEXT_COLOR	= "text_color";

	//Security configratuion data
	private static final String PARAM_NAME_SECURE_LOCK_CALL_HISTORY	= "secure_lock_call_history";

	//NONE PREFERENCE PARAM
	private static final String PARAM_NAME_LINE_KEY_GROUP_INFORMATION_IS_SORT	= "line_key_group_information_is_sort";

	//Max file read size
	private static final int FILE_READ_MAX_SIZE = 4 * 1024;

	//Encryption
	private static final int ENCRYPT_KEY_SIZE = 16;
	/**
	 * Only the algorithm name is given, so Cipher.getInstance applies the provider's default mode
	 * and padding for "AES"; encrypt and dencrypt both use this name, which keeps them symmetric.
	 */
	private static final String ENCRYPT_ALGORISM_AES = "AES";
	/**
	 * The single key used by storeProperties and convertToProperties; a file can only be read back
	 * with the same key bytes that wrote it.
	 */
	private static final byte[] ENCRYPT_KEY = new byte[]{
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
	};

//--------------------------------------------------------------------
//---------------------------------------------------->METHODS
//--------------------------------------------------------------------
	public static TerminalConfiguration parseTerminalConfiguration(
			Properties properties,
			TerminalConfiguration terminalConfiguraion) {

		//Terminal number
		String param = properties.getProperty(PARAM_NAME_TERMINAL_NUMBER);
		// Integer.valueOf throws NumberFormatException if the key is missing (null) or not a
		// decimal integer, which stops the parse at that field. The method fills only the fields
		// set here, in the caller's object; every other field keeps the value it already had.
		terminalConfiguraion.setTen(Integer.valueOf(param));
		//My address
		param = properties.getProperty(PARAM_NAME_SYSTEM_IP_ADDR);
		// The system_ip_address key is read into the "me" IP address, the same field toProperties
		// writes it from.
		terminalConfiguraion.setMeIpAddress(param);
		//My type
		terminalConfiguraion.setMeType(
				Integer.valueOf(properties.getProperty(PARAM_NAME_SYSTEM_KIND)));
		//User id
		param = properties.getProperty(PARAM_NAME_USER_ID);
		terminalConfiguraion.setUserId(param);
		//Retry interval
		terminalConfiguraion.setRetryInterval(
				Integer.valueOf(
						properties.getProperty(PARAM_NAME_RETRY_INTERVAL)
				));

		// Port numbers are parsed without range checks, so any int in the file is accepted as is.
		terminalConfiguraion.setTcpPort(
				Integer.valueOf(
						properties.getProperty(PARAM_NAME_TCP_PORT)
				));

		terminalConfiguraion.setRtpPort(
				Integer.valueOf(
						properties.getProperty(PARAM_NAME_RTP_PORT)
				));

		//RTP RTCP TOS
		terminalConfiguraion.setRtpRtcpTos(
				Integer.valueOf(
						properties.getProperty(PARAM_NAME_RTP_RTCP_TOS)
				));

		// Returns the same instance it was given, so the caller may use either reference.
		return terminalConfiguraion;

	}

	/**
	 * Boolean.valueOf yields true only for "true" in any letter case; a missing key or any other
	 * text gives false, so this method never throws for bad input.
	 */
	public static SecurityConfiguration parseSecurityConfiguration(
			Properties properties,
			SecurityConfiguration securityConfiguration) {

		//Lock secure CallHistory
		securityConfiguration.setSecureLockCallHistory(
				Boolean.valueOf(
						properties.getProperty(
								PARAM_NAME_SECURE_LOCK_CALL_HISTORY)
				));

		return securityConfiguration;
	}


	/**
	 * Always reads exactly 24 line keys, at indexes 0 to 23, whatever else the file holds. The
	 * lk_no, lk_face and lk_position keys must all be numeric for each index, or
	 * NumberFormatException ends the parse. The list is built fresh and its order follows the
	 * index.
	 */
	public static List<? extends LineKeyDisplayInformation> parseLineKeyDisplayInformation(
			Properties properties) {

		//dest List
		List<LineKeyDisplayInformation> leneKeyDisplayList
			= new ArrayList<LineKeyDisplayInformation>();

		//Line key number
		int lineKeyNum =  24;

		for(int i = 0 ; i < lineKeyNum ; i ++) {

			//Line key data
			LineKeyDisplayInformation lineKeyDisplay
				= new LineKeyDisplayInformation();

			//Get data of me.
			lineKeyDisplay.setNumber(Integer.valueOf(
					properties.getProperty(
							String.format(
									PARAM_NAME_LK_NO, i)
					)));
			// The name is kept as raw text; a missing lk_name key leaves it null without raising
			// an error.
			String param = properties.getProperty(
					String.format(PARAM_NAME_LK_NAME, i));
			lineKeyDisplay.setName(param);
			lineKeyDisplay.setFace(Integer.valueOf(
					properties.getProperty(
							String.format(
									PARAM_NAME_LK_FACE, i)
					)));
			lineKeyDisplay.setPosition(Integer.valueOf(
					properties.getProperty(
							String.format(
									PARAM_NAME_LK_POSITION, i)
					)));

		    //Add data
			leneKeyDisplayList.add(lineKeyDisplay);
		}

		return leneKeyDisplayList;

	}

	/**
	 * Builds one inner list per registration, holding that registration's events in index order.
	 * For example, onetouch_regist_num=2 and onetouch_event_num0=3 give a first inner list of
	 * three dials read from onetouch_no0_0 to onetouch_no0_2. A zero or negative count gives an
	 * empty outer list, and a missing count throws NumberFormatException.
	 */
	public static List<? extends List<? extends OneTouchDial>>
		parseOneTouchDial(Properties properties) {

		List<ArrayList<OneTouchDial>> registOneTouchList =
			new ArrayList<ArrayList<OneTouchDial>>();

		//Get onetouch registered number
		String param = properties.getProperty(PARAM_NAME_ONETOUCH_REGIST_NUM);
		// This count drives the outer loop, so it must match the number of onetouch_event_num keys
		// present; a larger value fails on the first missing event count.
		int registOneTouchNum = Integer.valueOf(param);

		//Get onetouch data
		for(int i = 0 ; i < registOneTouchNum ; i ++) {

			//Get onetouch event number
			int eventNum = Integer.valueOf(
					properties.getProperty(
							String.format(
									PARAM_NAME_ONETOUCH_EVENT_NUM, i)
					));

			//Get onetouch name
			String oneTouchName = properties.getProperty(
					String.format(PARAM_NAME_ONETOUCH_NAME, i));

			//Create event list
			ArrayList<OneTouchDial> eventList =
				new ArrayList<OneTouchDial>();

			//Set data
			for(int j = 0 ; j < eventNum ; j ++) {

				//OneTouchDial data
				OneTouchDial oneTouchDial = new OneTouchDial();

				// The registry number is taken from the file for each event, not derived from i or
				// j.
				oneTouchDial.setRegistryNo(
						Integer.valueOf(
								properties.getProperty(
										String.format(
												PARAM_NAME_ONETOUCH_NO, i, j)
								)));
				// Every event of a registration gets the same name, read once before the inner
				// loop.
				oneTouchDial.setName(oneTouchName);
				param = properties.getProperty(
								 String.format(
										 PARAM_NAME_ONETOUCH_EVENT, i ,j)
				);
				oneTouchDial.setEvent(param);
				// The interval is parsed as a Long, unlike the other numeric fields, so values
				// beyond int range are accepted.
				oneTouchDial.setInterval(
						Long.valueOf(
								properties.getProperty(
										String.format(
												PARAM_NAME_ONETOUCH_INTERVAL, i ,j)
								)));
				oneTouchDial.setOrder(
						Integer.valueOf(
								properties.getProperty(
										String.format(
												PARAM_NAME_ONETOUCH_ORDER, i ,j)
								)));

				//Add one touch dial to list
				eventList.add(oneTouchDial);
			}

			//Add one touch list to one touch dial
			registOneTouchList.add(eventList);
		}
		return registOneTouchList;

	}

	/**
	 * Maps registration index i to key i + 1, so names start at key 1; toProperties looks names up
	 * with get(i + 1) to reverse this. For example, onetouch_name0 becomes entry 1 of the map. A
	 * missing name is stored as a null value.
	 */
	public static Map<Integer, String> parseOneTouchDialNames(Properties properties) {

		Map<Integer, String> oneTouchNames = new HashMap<Integer, String>();

		//Get onetouch registered number
		String param = properties.getProperty(PARAM_NAME_ONETOUCH_REGIST_NUM);
		int registOneTouchNum = Integer.valueOf(param);

		//Get onetouch data
		for(int i = 0 ; i < registOneTouchNum ; i ++) {

			//Get registry no. from 1.
			int index = i + 1;

			//Get onetouch name
			String oneTouchName = properties.getProperty(
					String.format(PARAM_NAME_ONETOUCH_NAME, i));

			oneTouchNames.put(index, oneTouchName);
		}

		return oneTouchNames;

	}

	/**
	 * Creates a new bean on each call and copies four string keys into it; missing keys become
	 * null fields rather than errors.
	 */
	public static WebAddressInformation parseWebAddressInformation(
			Properties properties) {

		//Dest
		WebAddressInformation webaddress = new WebAddressInformation();

		//Get data
		String param = properties.getProperty(
				PARAM_NAME_WEB_ADDR_BOOK_AP_3G);
		webaddress.setIpAddressFor3g(param);

		param = properties.getProperty(
				PARAM_NAME_WEB_ADDR_BOOK_AP_LAN);
		webaddress.setIpAddressForLan(param);

		param = properties.getProperty(
				PARAM_NAME_WEB_ADDR_BOOK_USER_ID);
		webaddress.setUserId(param);

		param =  properties.getProperty(
				PARAM_NAME_WEB_ADDR_BOOK_PASSWORD);
		webaddress.setPassword(param);

		return webaddress;

	}

	/**
	 * Sets only the character color on the caller's object and returns that same object; a missing
	 * or non-numeric text_color throws NumberFormatException.
	 */
	public static DisplayInformation parseDisplayInformation(
			Properties properties, DisplayInformation displayInformation) {

		//Get dest
		String param = properties.getProperty(
				PARAM_NAME_TEXT_COLOR);
		displayInformation.setCharacterColor(Integer.valueOf(param));

		return displayInformation;
	}

	/**
	 * Reads incoming_history_num entries, indexes 0 to count-1, into a new list in index order.
	 * Every numeric key of each entry must be present, or Integer.valueOf throws
	 * NumberFormatException. The incoming_history_type key that toProperties writes is not read
	 * here: the type is always set to INCOMING.
	 */
	public static List<? extends CallHistory> parseIncomingCallHistory(
			Properties properties) {

		//Dest list
		List<CallHistory> callHistoryList =
			new ArrayList<CallHistory>();

		//History num
		String param =
			properties.getProperty(PARAM_NAME_INCOMING_HISTORY_NUM);
		int callHistoryNum = Integer.valueOf(param);

		//For loop
		for(int i = 0 ; i < callHistoryNum ; i ++) {

			//Call history data
			CallHistory callHistory = new CallHistory();

			//Set param
			//Set history id
			param = properties.getProperty(
					String.format(
							PARAM_NAME_INCOMING_HISTORY_ID, i));
			// The history id joins the fixed INCOMING type with the stored number, so equal
			// numbers in the two histories still give different ids as far as the type field is
			// concerned.
			CallHistory.Id historyId = new CallHistory.Id();
			historyId.setType(CallHistory.Type.INCOMING);
			historyId.setValue(Integer.valueOf(param));
			callHistory.setHistoryId(historyId);

			//Set call id
			callHistory.setCallId(
					Integer.valueOf(
							properties.getProperty(
									String.format(
											PARAM_NAME_INCOMING_HISTORY_CALL_ID, i))));
			//Type
			callHistory.setHistoryType(CallHistory.Type.INCOMING);

			//Data type
			callHistory.setDataType(
					Integer.valueOf(
							properties.getProperty(
									String.format(
											PARAM_NAME_INCOMING_HISTORY_DATA_TYPE, i))));

			//dial
			param = properties.getProperty(
					String.format(
							PARAM_NAME_INCOMING_HISTORY_NOTICE_DIAL, i));
			// Dial, caller name and date are kept as raw strings; a missing key leaves the field
			// null.
			callHistory.setDial(param);

			//Caller name
			param = properties.getProperty(
					String.format(
							PARAM_NAME_INCOMING_HISTORY_CALLER_NAME, i));
			callHistory.setName(param);

			//Response type
			callHistory.setResponseType(
					Integer.valueOf(
							properties.getProperty(
									String.format(
											PARAM_NAME_INCOMING_HISTORY_ANSWERING_TYPE, i))));

			//Date
			param = properties.getProperty(
					String.format(
							PARAM_NAME_INCOMING_HISTORY_DATE, i));
			callHistory.setDate(param);

			//Add call history
			callHistoryList.add(callHistory);
		}

		return callHistoryList;

	}

	/**
	 * Mirrors parseIncomingCallHistory but uses the outgoing keys and always sets the type to
	 * OUTGOING, so the same CallHistory bean serves both directions.
	 */
	public static List<? extends CallHistory> parseOutgoingCallHistory(
			Properties properties) {

		//Dest list
		List<CallHistory> callHistoryList =
			new ArrayList<CallHistory>();

		//History num
		String param =
			properties.getProperty(PARAM_NAME_OUTGOING_HISTORY_NUM);
		int callHistoryNum = Integer.valueOf(param);

		//For loop
		for(int i = 0 ; i < callHistoryNum ; i ++) {

			//Call history data
			CallHistory callHistory = new CallHistory();

			//Set param
			//Set history id
			param = properties.getProperty(
					String.format(PARAM_NAME_OUTGOING_HISTORY_ID, i));
			// Id type and history type are both fixed to OUTGOING here, so the stored
			// outgoing_history_type value has no effect on the result.
			CallHistory.Id historyId = new CallHistory.Id();
			historyId.setType(CallHistory.Type.OUTGOING);
			historyId.setValue(Integer.valueOf(param));
			callHistory.setHistoryId(historyId);

			//Set call id
			callHistory.setCallId(
					Integer.valueOf(
							properties.getProperty(
									String.format(
											PARAM_NAME_OUTGOING_HISTORY_CALL_ID, i))));
			//Type
			callHistory.setHistoryType(CallHistory.Type.OUTGOING);

			//Data type
			callHistory.setDataType(
					Integer.valueOf(
							properties.getProperty(
									String.format(
											PARAM_NAME_OUTGOING_HISTORY_DATA_TYPE, i))));

			//dial
			param = properties.getProperty(
					String.format(
							PARAM_NAME_OUTGOING_HISTORY_NOTICE_DIAL, i));
			// Dial, caller name and date stay as raw strings and may be null when their keys are
			// absent.
			callHistory.setDial(param);

			//Caller name
			param = properties.getProperty(
					String.format(
							PARAM_NAME_OUTGOING_HISTORY_CALLER_NAME, i));
			callHistory.setName(param);

			//Response type
			callHistory.setResponseType(
					Integer.valueOf(
							properties.getProperty(
									String.format(
											PARAM_NAME_OUTGOING_HISTORY_ANSWERING_TYPE, i))));

			//Date
			param = properties.getProperty(
					String.format(
							PARAM_NAME_OUTGOING_HISTORY_DATE, i));
			callHistory.setDate(param);

			//Add call history
			callHistoryList.add(callHistory);

		}

		return callHistoryList;

	}


	/**
	 * Unlike the other parse methods, this one tolerates a missing key: the default is the new
	 * bean's own isSort value, rendered as text, so the field then keeps its initial value.
	 */
	public static LineKeyGroupInformation parseLineKeyGroupInformation(Properties properties) {
		LineKeyGroupInformation lineKeyGroupInformation = new LineKeyGroupInformation();
		String value = properties.getProperty(PARAM_NAME_LINE_KEY_GROUP_INFORMATION_IS_SORT, String.valueOf(lineKeyGroupInformation.isSort()));
		lineKeyGroupInformation.setSort(Boolean.valueOf(value));
		return lineKeyGroupInformation;
	}

	/**
	 * Normalizes the key to exactly 16 bytes (AES-128) before use. A shorter key is copied in and
	 * the remaining bytes stay zero; a longer key is cut to its first 16 bytes. For example, a
	 * 10-byte key fills bytes 0 to 9 and leaves bytes 10 to 15 as zero. The whole plain text is
	 * encrypted in one doFinal call.
	 */
	private static byte[] encrypt(byte[] key, byte[] plainText) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

		byte keyPadding[] = new byte[ENCRYPT_KEY_SIZE];
		if(key.length <= ENCRYPT_KEY_SIZE) {
			System.arraycopy(key, 0, keyPadding, 0, key.length);
		}else {
			System.arraycopy(key, 0, keyPadding, 0, ENCRYPT_KEY_SIZE);
		}
		// The offset-and-length constructor takes the same 16 bytes that dencrypt passes whole, so
		// both methods build equal keys.
		SecretKeySpec keySpec = new SecretKeySpec(keyPadding, 0, ENCRYPT_KEY_SIZE, ENCRYPT_ALGORISM_AES);
		Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORISM_AES);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		return cipher.doFinal(plainText);
	}

	/**
	 * Inverse of encrypt: it derives the key by the same pad-or-truncate rule, so data encrypted
	 * with a given key decrypts with that key. With a different key or altered data, doFinal
	 * usually throws BadPaddingException or IllegalBlockSizeException.
	 */
	private static byte[] dencrypt(byte[] key, byte[] encryptedData) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

		byte keyPadding[] = new byte[ENCRYPT_KEY_SIZE];
		if(key.length <= ENCRYPT_KEY_SIZE) {
			System.arraycopy(key, 0, keyPadding, 0, key.length);
		}else {
			System.arraycopy(key, 0, keyPadding, 0, ENCRYPT_KEY_SIZE);
		}
		SecretKeySpec keySpec = new SecretKeySpec(keyPadding, ENCRYPT_ALGORISM_AES);
		Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORISM_AES);
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		return cipher.doFinal(encryptedData);

	}

	/**
	 * Builds a new Properties from all the beans, using the same key names and indexes the parse
	 * methods read. Properties rejects null values with NullPointerException, so every string
	 * getter used here and every argument must be non-null. The line-key list must hold at least
	 * 24 entries, and oneTouchNames must have keys 1 to registOneTouchList.size().
	 */
	public static Properties toProperties(
			List<? extends CallHistory> incomingHistorList,
			List<? extends CallHistory> outgoingHistorList,
			TerminalConfiguration terminalConfiguration,
			List<? extends LineKeyDisplayInformation> lineKeyDisplayList,
			List<? extends List<? extends OneTouchDial>> registOneTouchList,
			Map<Integer,String> oneTouchNames,
			WebAddressInformation webAddress,
			DisplayInformation display,
			SecurityConfiguration securityConfiguration,
			LineKeyGroupInformation lineKeyGroupInformation) {

		//Dest
		Properties properties = new Properties();

		//Terminalconfiguration
		properties.setProperty(
				PARAM_NAME_TERMINAL_NUMBER,
				String.valueOf(terminalConfiguration.getTen()));
		// The extension number is written as a string directly, with no String.valueOf, so a null
		// value throws here.
		properties.setProperty(
				PRAM_NAME_EXTENSTION_LINE_NUMBER,
				terminalConfiguration.getExtensionNo());
		properties.setProperty(
				PARAM_NAME_MY_MAC_ADDR, terminalConfiguration.getMac());
		properties.setProperty(
				PARAM_NAME_MY_NETWORK_ADDR, terminalConfiguration.getMeIpAddress());
		// The device type is written here, but no parse method in this class reads it back.
		properties.setProperty(
				PARAM_NAME_TERMINAL_TYPE, String.valueOf(terminalConfiguration.getDeviceType()));
		// Both system_ip_address and my_network_address are written from getMeIpAddress;
		// parseTerminalConfiguration reads only system_ip_address back into that field.
		properties.setProperty(
				PARAM_NAME_SYSTEM_IP_ADDR,
				terminalConfiguration.getMeIpAddress());
		properties.setProperty(
				PARAM_NAME_SYSTEM_KIND,
				String.valueOf(terminalConfiguration.getMeType()));
		properties.setProperty(
				PARAM_NAME_USER_ID, terminalConfiguration.getUserId());
		properties.setProperty(
				PARAM_NAME_RETRY_INTERVAL,
				String.valueOf(terminalConfiguration.getRetryInterval()));
		properties.setProperty(
				PARAM_NAME_TCP_PORT,
				String.valueOf(terminalConfiguration.getTcpPort()));
		properties.setProperty(
				PARAM_NAME_RTP_RTCP_TOS,
				String.valueOf(terminalConfiguration.getRtpRtcpTos()));
		// Audio-processing flags are written as "true" or "false" through String.valueOf, and the
		// numeric settings as decimal text.
		properties.setProperty(
				PARAM_NAME_ECHO_CANCELER,
				String.valueOf(terminalConfiguration.isUseEchoCanceler()));
		properties.setProperty(
				PARAM_NAME_ECHO_CANCELER_TAIL,
				String.valueOf(terminalConfiguration.getEchoCancelerTail()));
		properties.setProperty(
				PARAM_NAME_JITTER_BUFFER_MIN,
				String.valueOf(terminalConfiguration.getJitterBufferMin()));
		properties.setProperty(
				PARAM_NAME_JITTER_BUFFER_MAX,
				String.valueOf(terminalConfiguration.getJitterBufferMax()));
		properties.setProperty(
				PARAM_NAME_NOISE_SUPPRESS,
				String.valueOf(terminalConfiguration.getNoiseSuppress()));
		properties.setProperty(
				PARAM_NAME_DEREVERB,
				String.valueOf(terminalConfiguration.isDereverb()));
		properties.setProperty(
				PARAM_NAME_VAD,
				String.valueOf(terminalConfiguration.isVad()));
		properties.setProperty(
				PARAM_NAME_VAD_PROB_START,
				String.valueOf(terminalConfiguration.getVadProbStart()));
		properties.setProperty(
				PARAM_NAME_VAD_PROB_CONTINUE,
				String.valueOf(terminalConfiguration.getVadProbContinue()));
		properties.setProperty(
				PARAM_NAME_ECHO_SUPPRESS,
				String.valueOf(terminalConfiguration.isEchoSuppress()));
		properties.setProperty(
				PARAM_NAME_ECHO_SUPPRESS_INACTIVE,
				String.valueOf(terminalConfiguration.getEchoSuppressInactive()));
		properties.setProperty(
				PARAM_NAME_ECHO_SUPPRESS_ACTIVE,
				String.valueOf(terminalConfiguration.getEchoSuppressActive()));
		properties.setProperty(
				PARAM_NAME_AGC,
				String.valueOf(terminalConfiguration.isAgc()));
		properties.setProperty(
				PARAM_NAME_AGC_INCREMENT,
				String.valueOf(terminalConfiguration.getAgcIncrement()));
		properties.setProperty(
				PARAM_NAME_AGC_DECREMENT,
				String.valueOf(terminalConfiguration.getAgcDecrement()));
		properties.setProperty(
				PARAM_NAME_AGC_MAX_GAIN,
				String.valueOf(terminalConfiguration.getAgcMaxGain()));
		properties.setProperty(
				PARAM_NAME_AGC_TERGET_LEVEL,
				String.valueOf(terminalConfiguration.getAgcTargetLevel()));
		// The RTP port is written here, after the audio settings; Properties keeps no order, so
		// the position of a setProperty call has no effect on the stored file.
		properties.setProperty(
				PARAM_NAME_RTP_PORT,
				String.valueOf(terminalConfiguration.getRtpPort()));
		properties.setProperty(
				PARAM_NAME_PLC,
				String.valueOf(terminalConfiguration.isPlc()));
		properties.setProperty(
				PARAM_NAME_RX_GAIN,
				String.valueOf(terminalConfiguration.getRxGain()));
		properties.setProperty(
				PARAM_NAME_IS_RX_EQL_ENABLED,
				String.valueOf(terminalConfiguration.isRxEqlEnabled()));
		properties.setProperty(
				PARAM_NAME_RX_EQL_TYPE,
				String.valueOf(terminalConfiguration.getRxEqlType()));
		properties.setProperty(
				PARAM_NAME_TX_GAIN,
				String.valueOf(terminalConfiguration.getTxGain()));
		properties.setProperty(
				PARAM_NAME_IS_TX_EQL_ENABLED,
				String.valueOf(terminalConfiguration.isTxEqlEnabled()));
		properties.setProperty(
				PARAM_NAME_TX_EQL_TYPE,
				String.valueOf(terminalConfiguration.getTxEqlType()));

		//Set incoming call history
		properties.setProperty(
				PARAM_NAME_INCOMING_HISTORY_NUM,
				String.valueOf(incomingHistorList.size()));

		// The count key is written before the loop, and entries use zero-based indexes, which
		// matches how parseIncomingCallHistory rebuilds them. getHistoryId() and getHistoryType()
		// are dereferenced, so each entry needs both set.
		for(int i = 0 ; i < incomingHistorList.size() ; i ++) {

			//Get call history
			CallHistory callHistory = incomingHistorList.get(i);

			//Set param
			//History id
			properties.setProperty(
				 String.format(PARAM_NAME_INCOMING_HISTORY_ID, i),
				 String.valueOf(callHistory.getHistoryId().getValue()));

			//Call id
			properties.setProperty(
				 String.format(PARAM_NAME_INCOMING_HISTORY_CALL_ID, i),
				 String.valueOf(callHistory.getCallId()));

			//History type
			properties.setProperty(
				 String.format(PARAM_NAME_INCOMING_HISTORY_TYPE, i),
				 callHistory.getHistoryType().toString());

			//Data type
			properties.setProperty(
				 String.format(PARAM_NAME_INCOMING_HISTORY_DATA_TYPE, i),
				 String.valueOf(callHistory.getDataType()));

			//Notice dial
			properties.setProperty(
				 String.format(PARAM_NAME_INCOMING_HISTORY_NOTICE_DIAL, i),
				 callHistory.getDial());

			//Caller name
			properties.setProperty(
				 String.format(PARAM_NAME_INCOMING_HISTORY_CALLER_NAME, i),
				 callHistory.getName());

			//Answere type
			properties.setProperty(
				 String.format(PARAM_NAME_INCOMING_HISTORY_ANSWERING_TYPE, i),
				 String.valueOf(callHistory.getResponseType()));

			//Date
			properties.setProperty(
				 String.format(PARAM_NAME_INCOMING_HISTORY_DATE, i),
				 callHistory.getDate());

		}


		//Set outgoing call history
		properties.setProperty(
				PARAM_NAME_OUTGOING_HISTORY_NUM,
				String.valueOf(outgoingHistorList.size()));

		// Same layout as the incoming loop under the outgoing keys; an empty list writes only
		// outgoing_history_num=0.
		for(int i = 0 ; i < outgoingHistorList.size() ; i ++) {

			//Get call history
			CallHistory callHistory = outgoingHistorList.get(i);

			//Set param
			//History id
			properties.setProperty(
				 String.format(PARAM_NAME_OUTGOING_HISTORY_ID, i),
				 String.valueOf(callHistory.getHistoryId().getValue()));

			//Call id
			properties.setProperty(
				 String.format(PARAM_NAME_OUTGOING_HISTORY_CALL_ID, i),
				 String.valueOf(callHistory.getCallId()));

			//History type
			properties.setProperty(
				 String.format(PARAM_NAME_OUTGOING_HISTORY_TYPE, i),
				 callHistory.getHistoryType().toString());

			//Data type
			properties.setProperty(
				 String.format(PARAM_NAME_OUTGOING_HISTORY_DATA_TYPE, i),
				 String.valueOf(callHistory.getDataType()));

			//Notice dial
			properties.setProperty(
				 String.format(PARAM_NAME_OUTGOING_HISTORY_NOTICE_DIAL, i),
				 callHistory.getDial());

			//Caller name
			properties.setProperty(
				 String.format(PARAM_NAME_OUTGOING_HISTORY_CALLER_NAME, i),
				 callHistory.getName());

			//Answere type
			properties.setProperty(
				 String.format(PARAM_NAME_OUTGOING_HISTORY_ANSWERING_TYPE, i),
				 String.valueOf(callHistory.getResponseType()));

			//Date
			properties.setProperty(
				 String.format(PARAM_NAME_OUTGOING_HISTORY_DATE, i),
				 callHistory.getDate());

		}

		//LineKeyDisplayInformation
		int lineKeyNum = 24;
		// Writes exactly 24 line keys. A shorter list throws IndexOutOfBoundsException, and
		// entries past index 23 are ignored.
		for(int i = 0 ; i < lineKeyNum ; i ++) {

			//Get line key display
			LineKeyDisplayInformation lineKeyDisplay = lineKeyDisplayList.get(i);

			//Number
			properties.setProperty(
				     String.format(PARAM_NAME_LK_NO, i),String.valueOf(lineKeyDisplay.getNumber()));

			//Name
			properties.setProperty(
				     String.format(PARAM_NAME_LK_NAME, i),lineKeyDisplay.getName());

			//Face
			properties.setProperty(
				     String.format(PARAM_NAME_LK_FACE, i),String.valueOf(lineKeyDisplay.getFace()));

			//Position
			properties.setProperty(
				     String.format(PARAM_NAME_LK_POSITION, i),String.valueOf(lineKeyDisplay.getPosition()));
		}

		//OneTouchDial
		//Regist num
		int registOneTouchNum = registOneTouchList.size();
		// The registration count is written once and must match the outer loop bound, so
		// parseOneTouchDial rebuilds the same number of inner lists.
		properties.setProperty(PARAM_NAME_ONETOUCH_REGIST_NUM,
				String.valueOf(registOneTouchNum));

		for(int i = 0 ; i < registOneTouchNum ; i ++) {

			//One touch event list
			List<? extends OneTouchDial> eventList = registOneTouchList.get(i);

			//One touch event name
			String oneTouchName = oneTouchNames.get(i + 1);
			// Name lookup is one-based, the reverse of parseOneTouchDialNames; registration 0 uses
			// map key 1. A missing key gives null, which setProperty rejects.
			properties.setProperty(
					String.format(PARAM_NAME_ONETOUCH_NAME, i), oneTouchName);

			//Event number
			int eventNum = eventList.size();
			// Each registration stores its own event count, so inner lists may differ in length.
			properties.setProperty(
					String.format(PARAM_NAME_ONETOUCH_EVENT_NUM,i),String.valueOf(eventNum));

			//Set event data
			for(int j = 0 ; j < eventNum ; j ++) {

				//Get one touch dial
				OneTouchDial oneTouchDial = eventList.get(j);

				// Event keys take the registration index i and the event index j, matching the
				// layout that parseOneTouchDial reads back.
				properties.setProperty(
				     String.format(PARAM_NAME_ONETOUCH_NO, i, j),
				    		 	   String.valueOf(oneTouchDial.getRegistryNo()));

				properties.setProperty(
					     String.format(PARAM_NAME_ONETOUCH_EVENT, i, j),
					              oneTouchDial.getEvent());

				properties.setProperty(
					     String.format(PARAM_NAME_ONETOUCH_INTERVAL, i, j),
					    		 	   String.valueOf(oneTouchDial.getInterval()));

				// The order value is written as stored in the bean; list position j and getOrder
				// are kept separately.
				properties.setProperty(
					     String.format(PARAM_NAME_ONETOUCH_ORDER, i, j),
					    		 	   String.valueOf(oneTouchDial.getOrder()));


			}

		}

		//Web address
		properties.setProperty(
				PARAM_NAME_WEB_ADDR_BOOK_AP_3G, webAddress.getIpAddressFor3g());

		// The four web address strings are written as given and must be non-null.
		properties.setProperty(
				PARAM_NAME_WEB_ADDR_BOOK_AP_LAN, webAddress.getIpAddressForLan());

		properties.setProperty(
				PARAM_NAME_WEB_ADDR_BOOK_USER_ID, webAddress.getUserId());

		properties.setProperty(
				PARAM_NAME_WEB_ADDR_BOOK_PASSWORD, webAddress.getPassword());

		//Display
		properties.setProperty(
				PARAM_NAME_TEXT_COLOR, String.valueOf(display.getCharacterColor()));

		//Security
		properties.setProperty(
				PARAM_NAME_SECURE_LOCK_CALL_HISTORY,
				String.valueOf(securityConfiguration.isSecureLockCallHistory()));

		//line key group information
		properties.setProperty(
				PARAM_NAME_LINE_KEY_GROUP_INFORMATION_IS_SORT,
				String.valueOf(lineKeyGroupInformation.isSort()));

		// The returned map is new and is not kept by this class; pass it to storeProperties to
		// persist it.
		return properties;

	}

	/**
	 * Serializes the map in memory with Properties.store, encrypts the bytes with the class key,
	 * and only then opens and overwrites the file. Because the file is opened after encryption, an
	 * encryption failure does not truncate an existing file through the stream.
	 */
	public static void storeProperties(
			Properties properties, File file)
		throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {

		BufferedOutputStream out = null;

		// IOException, InvalidKeyException and NoSuchAlgorithmException delete the file at this
		// path before being rethrown, even when raised before the file was opened.
		// NoSuchPaddingException, IllegalBlockSizeException and BadPaddingException propagate
		// without deleting it.
		try {

			//Write into output byte stream.
			ByteArrayOutputStream byteArrayStream =
				new ByteArrayOutputStream();
			properties.store(byteArrayStream, "");

			//Get byte array
			byte[] byteData = byteArrayStream.toByteArray();

			//Encrypt data
			byte[] encryptedData = encrypt(ENCRYPT_KEY, byteData);

			//Open stream
			out = new BufferedOutputStream(
					new FileOutputStream(file));

			//Write
			out.write(encryptedData, 0, encryptedData.length);
			// The buffered bytes are flushed here, inside the try, so a write error is still
			// caught as IOException and triggers the delete.
			out.flush();

		}catch (IOException e) {
			//Delete file
			file.delete();
			throw e;
		}catch (InvalidKeyException e) {
			//Delete file
			file.delete();
			throw e;
		} catch (NoSuchAlgorithmException e) {
			//Delete file
			file.delete();
			throw e;
		} finally {
			// Runs on success and on failure; on a failure before the stream was opened, out is
			// still null when passed.
			Utils.closeQuietly(out);
		}

	}

	/**
	 * Reads the whole file into memory, decrypts it with the class key and parses the result as a
	 * Properties. The file must have been written by storeProperties with the same key, or
	 * decryption throws. A missing file throws FileNotFoundException from the constructor, before
	 * the try, so nothing needs closing in that case.
	 */
	public static Properties convertToProperties(File file)
		throws IOException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {

		//Open stream
    	FileInputStream stream = new FileInputStream(file);

    	//Opne output stream
    	ByteArrayOutputStream byteArrayStream =
    		new ByteArrayOutputStream();


		//File buffer
		byte[] buff = new byte[FILE_READ_MAX_SIZE];

		// Reads in chunks of up to FILE_READ_MAX_SIZE bytes until read returns -1, so files larger
		// than the buffer are read in full over several passes.
		try {

			//Counter
	    	int r = 0;

	    	//Load config data
			while((r = stream.read(
					buff, 0, buff.length)) != -1) {
				// Only the r bytes filled in this pass are copied; a short read would otherwise
				// append stale buffer content.
				byteArrayStream.write(buff, 0, r);
			}

		} finally {
			// The input stream is closed before decryption starts, so decryption or parse failures
			// leave no file handle open.
			Utils.closeQuietly(stream);
		}

		//Get encriptdata
		byte[] encriptData = byteArrayStream.toByteArray();

		//Decrypt data
		byte[] dectyptedData = dencrypt(ENCRYPT_KEY, encriptData);

		//Set prop
		Properties prop = new Properties();
		// Properties.load reads the same escaped ISO-8859-1 text format that Properties.store
		// produced, so the keys and values match what toProperties wrote.
		prop.load(new ByteArrayInputStream(dectyptedData));

		// The returned map is ready for the parse methods, which read the keys they need from it.
		return prop;

	}

}
