/*
 * Activity screen that shows audio settings from terminal configuration row 1, lets the user edit
 * them in popup dialogs, and writes each accepted change back through TerminalConfigurationDao.
 * Each DbParam constant bundles a label, a minimum Permission, a getter and a setter on the shared
 * terminalConf field, a dialog launcher and a value check. The visible list is the dbParams entry
 * for the current permission, so row positions differ from enum ordinals and are recovered by
 * scanning that list. A click opens either a numeric text dialog checked by AudioGetInputData or
 * an ON/OFF radio dialog handled by AudioDialogListener; each one validates, sets, persists and
 * then redraws its single row. The options menu can raise the permission by password or apply a
 * per-model preset, and both rebuild the whole list.
 */
package jp.co.renviza.kt.ui.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.database.AudioAutoConfig;
import jp.co.renviza.kt.database.DbConnection;
import jp.co.renviza.kt.database.TerminalConfigurationDao;
import jp.co.renviza.kt.ui.widget.DbPopupDialog;
import jp.co.renviza.kt.ui.widget.GetInputData;
import jp.co.renviza.kt.util.Mappable;
import jp.co.renviza.kt.util.SimpleListItem2Adapter;
import jp.co.renviza.kt.util.Utils;

/**
 * Relies on onCreate building dbParams, listItems and the adapter before onDatabaseBind fills the
 * list. db and terminalConf are set there, and every DbParam getter and setter reloads
 * terminalConf.
 */
public class AudioControlSetting extends AbstractAndroidKtActivity {
	/**
	 * Per-setting contract: getter and setter translate between one TerminalConfiguration field
	 * and an int, with booleans as 1 or 0. addListener opens the edit dialog. errorCheck returns a
	 * string resource id to show, or null when the value is acceptable.
	 */
	interface DbParamIntf {
		void setter(AudioControlSetting app, int val);

		int getter(AudioControlSetting app);

		/** パラメータ変更処理 */
		void addListener(AudioControlSetting app);

		/**
		 * 値にエラーがある場合は、エラーメッセージを帰す。
		 *
		 * @return エラーメッセージ
		 */
		Integer errorCheck(AudioControlSetting app, int val);
	}

	/**
	 * Hex SHA-256 digest that authentication compares with the hash of the typed password; a match
	 * grants DEVELOPER permission.
	 */
	private static final String DEVELOPER_PASSWORD = "8f6b539d37474b2c51da7e049bf943578ec518d9701951b06f8610dbf9a02ec9";
	/**
	 * Passed into Utils.hash together with the typed password, so a stored digest matches only
	 * when the input is combined with this same value.
	 */
	private static final String KEYWORD = "iijeuxmoslqq";
	/**
	 * Checked before DEVELOPER_PASSWORD; a match grants MAINTENANCE permission.
	 */
	private static final String MAINTENANCE_PASSWORD = "e48ee13b9ee49e649ff97a7089dd0defa6d2b3436f31e2e3e2e6beb9598e8925";

	/**
	 * Input longer than this is rejected with the failure toast before any hashing takes place.
	 */
	private static final int PASSWORD_MAX_LENGTH = 16;

	/**
	 * The declaration order of the constants sets the listItems indexes and the order of rows in
	 * each permission's list. ITEM_TERMINATE must stay last, because listItems is sized by its
	 * ordinal and every loop stops at it or skips it.
	 */
	enum DbParam implements DbParamIntf {
		ITEM_RTP_PORT("RTP port", Permission.USER) {
			@Override
			public void setter(AudioControlSetting app, int val) {
				// Setters reread row 1 so the change lands on a fresh copy. The caller must still
				// pass app.terminalConf to the DAO update, or the new value exists only in memory.
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setRtpPort(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				// Getters also replace app.terminalConf with a fresh read, so calling any getter
				// discards unsaved edits to the shared object.
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getRtpPort();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				// AudioGetInputData checks the range 1 to 65535 before errorCheck runs. ordinal()
				// lets the callback find this constant again in the visible list.
				AudioGetInputData getInputData = app.new AudioGetInputData(
						ordinal(), 1, 65535);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER, getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				// Only even ports pass: 5004 returns null, while 5005 returns the not-even message
				// id.
				return val % 2 == 0 ? null
						: R.string.text_input_error_not_even;
			}
		},

		ITEM_ECHO_CANCELER("Echo Canceler") {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setIsUseEchoCanceler(val != 0);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.isUseEchoCanceler() ? 1 : 0;
			}

			@Override
			public void addListener(AudioControlSetting app) {
				// The AudioDialogListener constructor fills dbValueBooleanList and dbNameList, so
				// the listener must exist before those maps are handed to the dialog on the next
				// line.
				OnClickListener listener = app.new AudioDialogListener(ordinal());
				// The current radio choice is ON whenever the stored value is nonzero. The title
				// is name, which holds the same label that onCreate copies into listItems.
				app.dbPopup.radioButtonDialog(app, name, getter(app) != 0,
						app.dbValueBooleanList, app.dbNameList, listener);
			}

			@Override
			String toValueString(AudioControlSetting impl) {
				// Boolean items show ON or OFF instead of the raw 1 or 0 that the default
				// toValueString would give.
				return toOnOff(getter(impl));
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}
		},

		ITEM_ECHO_CANCELER_TAIL("Echo Canceler Tail Length [ms]") {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setEchoCancelerTail(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getEchoCancelerTail();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				// The tail length is accepted from 0 to 60000 with no further check.
				GetInputData getInputData = app.new AudioGetInputData(
						ordinal(), 0, 60000);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER, getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}
		},

		ITEM_JITTER_BUFFER_MIN("Jitter Buffer Min [packets]") {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setJitterBufferMin(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getJitterBufferMin();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				GetInputData getInputData = app.new AudioGetInputData(
						ordinal(), 0, 100);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER, getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				// Compares against the stored maximum, not an unsaved one. With max 10 in the
				// database, entering 12 returns the range message and entering 10 is accepted.
				int jitterBuferMax = DbParam.ITEM_JITTER_BUFFER_MAX.getter(app);
				return val <= jitterBuferMax ? null
						: R.string.text_input_error_range;
			}
		},

		ITEM_JITTER_BUFFER_MAX("Jitter Buffer Max [packets]") {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setJitterBufferMax(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getJitterBufferMax();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				GetInputData getInputData = app.new AudioGetInputData(
						ordinal(), 0, 1000);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER, getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				// Mirror of the minimum check. With min 3 stored, entering 2 fails and 3 passes,
				// so neither edit can leave min above max.
				int jitterBuferMin = DbParam.ITEM_JITTER_BUFFER_MIN.getter(app);
				return val >= jitterBuferMin ? null
						: R.string.text_input_error_range;
			}
		},

		/**
		 * Visible from MAINTENANCE upward. Constants built without a Permission argument are
		 * DEVELOPER-only.
		 */
		ITEM_NOISE_SUPRESS("ノイズ抑圧 [dB]", Permission.MAINTENANCE) {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setNoiseSuppress(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getNoiseSuppress();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				// The range is -255 to 0, so the input type adds the signed flag to allow a minus
				// sign.
				GetInputData getInputData = app.new AudioGetInputData(
						ordinal(), -255, 0);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_SIGNED,
						getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}
		},

		ITEM_DEREVERB("Dereverb") {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setDereverb(val != 0);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.isDereverb() ? 1 : 0;
			}

			@Override
			public void addListener(AudioControlSetting app) {
				OnClickListener listener = app.new AudioDialogListener(ordinal());
				app.dbPopup.radioButtonDialog(app, name, getter(app) != 0,
						app.dbValueBooleanList, app.dbNameList, listener);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}

			@Override
			String toValueString(AudioControlSetting impl) {
				return toOnOff(getter(impl));
			}
		},

		ITEM_VAD("VAD") {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setVad(val != 0);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.isVad() ? 1 : 0;
			}

			@Override
			public void addListener(AudioControlSetting app) {
				// Same ON/OFF flow as the other boolean items: choosing ON stores 1 and choosing
				// OFF stores 0.
				AudioDialogListener listener = app.new AudioDialogListener(ordinal());
				app.dbPopup.radioButtonDialog(app, name, getter(app) != 0,
						app.dbValueBooleanList, app.dbNameList, listener);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}

			@Override
			String toValueString(AudioControlSetting impl) {
				return toOnOff(getter(impl));
			}
		},

		ITEM_VAD_PROB_START("VAD probability(start) [%]") {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setVadProbStart(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getVadProbStart();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				// The start probability is a percentage limited to 0..100.
				GetInputData getInputData = app.new AudioGetInputData(
						ordinal(), 0, 100);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER, getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}
		},

		ITEM_VAD_PROB_CONTINUE("VAD probability(continue) [%]") {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setVadProbContinue(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getVadProbContinue();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				GetInputData getInputData = app.new AudioGetInputData(
						ordinal(), 0, 100);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER, getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}
		},

		ITEM_ECHO_SUPPRESS("エコー抑圧") {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setEchoSuppress(val != 0);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.isEchoSuppress() ? 1 : 0;
			}

			@Override
			public void addListener(AudioControlSetting app) {
				OnClickListener listener = app.new AudioDialogListener(ordinal());
				app.dbPopup.radioButtonDialog(app, name, getter(app) != 0,
						app.dbValueBooleanList, app.dbNameList, listener);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}

			@Override
			String toValueString(AudioControlSetting impl) {
				return toOnOff(getter(impl));
			}
		},

		ITEM_ECHO_SUPPRESS_INACTIVE("エコー抑圧量(非音声状態) [dB]") {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setEchoSuppressInactive(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getEchoSuppressInactive();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				GetInputData getInputData = app.new AudioGetInputData(
						ordinal(), -255, 0);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_SIGNED,
						getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}
		},

		ITEM_ECHO_SUPPRESS_ACTIVE("エコー抑圧量(音声状態) [dB]") {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setEchoSuppressActive(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getEchoSuppressActive();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				GetInputData getInputData = app.new AudioGetInputData(
						ordinal(), -255, 0);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_SIGNED,
						getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}
		},

		ITEM_AGC("AGC") {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setAgc(val != 0);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.isAgc() ? 1 : 0;
			}

			@Override
			public void addListener(AudioControlSetting app) {
				AudioDialogListener listener = app.new AudioDialogListener(ordinal());
				app.dbPopup.radioButtonDialog(app, name, getter(app) != 0,
						app.dbValueBooleanList, app.dbNameList, listener);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}

			@Override
			String toValueString(AudioControlSetting impl) {
				return toOnOff(getter(impl));
			}
		},

		ITEM_AGC_INCREMENT("AGC increment [dB/sec]") {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setAgcIncrement(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getAgcIncrement();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				GetInputData getInputData = app.new AudioGetInputData(
						ordinal(), 0, 255);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER, getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}
		},

		ITEM_AGC_DECREMENT("AGC decrement [dB/sec]") {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setAgcDecrement(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getAgcDecrement();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				// Unlike AGC increment, the decrement is entered as a non-positive number from
				// -255 to 0.
				GetInputData getInputData = app.new AudioGetInputData(
						ordinal(), -255, 0);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_SIGNED,
						getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}
		},

		ITEM_AGC_MAX_GAIN("AGC Max Gain [dB]", Permission.MAINTENANCE) {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setAgcMaxGain(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getAgcMaxGain();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				GetInputData getInputData = app.new AudioGetInputData(
						ordinal(), 0, 255);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER, getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}
		},

		ITEM_AGC_TARGET_LEVEL("AGC Target Level") {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setAgcTargetLevel(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getAgcTargetLevel();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				// The target level is accepted from 1 to 32768.
				GetInputData getInputData = app.new AudioGetInputData(
						ordinal(), 1, 32768);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER, getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}
		},

		ITEM_PLC("PLC") {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setPlc(val != 0);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.isPlc() ? 1 : 0;
			}

			@Override
			public void addListener(AudioControlSetting app) {
				OnClickListener listener = app.new AudioDialogListener(ordinal());
				app.dbPopup.radioButtonDialog(app, name, getter(app) != 0,
						app.dbValueBooleanList, app.dbNameList, listener);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}

			@Override
			String toValueString(AudioControlSetting impl) {
				return toOnOff(getter(impl));
			}
		},

		/**
		 * Labels from this item onward are not replaced in onCreate, so the constructor strings
		 * are what the list shows.
		 */
		ITEM_RX_GAIN("受話ゲイン[dB]", Permission.MAINTENANCE) {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setRxGain(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getRxGain();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				// Gain may range from -20 to 20, hence the signed input flag.
				GetInputData getInputData = app.new AudioGetInputData(
						ordinal(), -20, 20);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_SIGNED,
						getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}
		},

		ITEM_RX_EQL("受話イコライザ", Permission.MAINTENANCE) {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setIsRxEqlEnabled(val != 0);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.isRxEqlEnabled() ? 1 : 0;
			}

			@Override
			public void addListener(AudioControlSetting app) {
				OnClickListener listener = app.new AudioDialogListener(ordinal());
				app.dbPopup.radioButtonDialog(app, name, getter(app) != 0,
						app.dbValueBooleanList, app.dbNameList, listener);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}

			@Override
			String toValueString(AudioControlSetting impl) {
				return toOnOff(getter(impl));
			}
		},

		ITEM_RX_EQL_TYPE("受話イコライザ補正特性種別", Permission.MAINTENANCE) {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setRxEqlType(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getRxEqlType();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				// The correction type is a plain index from 0 to 3, typed as a number.
				GetInputData getInputData = app.new AudioGetInputData(
						ordinal(), 0, 3);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER, getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}
		},

		ITEM_TX_GAIN("送話ゲイン[dB]", Permission.MAINTENANCE) {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setTxGain(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getTxGain();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				GetInputData getInputData = app.new AudioGetInputData(
						ordinal(), -20, 20);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_SIGNED,
						getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}
		},

		ITEM_TX_EQL("送話イコライザ", Permission.MAINTENANCE) {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setIsTxEqlEnabled(val != 0);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.isTxEqlEnabled() ? 1 : 0;
			}

			@Override
			public void addListener(AudioControlSetting app) {
				OnClickListener listener = app.new AudioDialogListener(ordinal());
				app.dbPopup.radioButtonDialog(app, name, getter(app) != 0,
						app.dbValueBooleanList, app.dbNameList, listener);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}

			@Override
			String toValueString(AudioControlSetting impl) {
				return toOnOff(getter(impl));
			}
		},

		ITEM_TX_EQL_TYPE("送話イコライザ補正特性種別", Permission.MAINTENANCE) {
			@Override
			public void setter(AudioControlSetting app, int val) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				app.terminalConf.setTxEqlType(val);
			}

			@Override
			public int getter(AudioControlSetting app) {
				app.terminalConf = app.db.getDaoFactory()
						.getTerminalConfigurationDao().read(1);
				return app.terminalConf.getTxEqlType();
			}

			@Override
			public void addListener(AudioControlSetting app) {
				GetInputData getInputData = app.new AudioGetInputData(
						ordinal(), 0, 3);
				app.dbPopup.textInputDialog(app, app.listItems[ordinal()],
						getter(app), InputType.TYPE_CLASS_NUMBER, getInputData);
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}
		},

		/**
		 * Sentinel rather than a real setting. Its empty methods satisfy the interface, and the
		 * loops use it as the end marker.
		 */
		ITEM_TERMINATE("") {

			@Override
			public void setter(AudioControlSetting app, int val) {
			}

			@Override
			public int getter(AudioControlSetting app) {
				return 0;
			}

			@Override
			public void addListener(AudioControlSetting app) {
			}

			@Override
			public Integer errorCheck(AudioControlSetting app, int val) {
				return null;
			}
		};

		/**
		 * Maps 1 to ON, 0 to OFF and any other value to an empty string.
		 */
		static String toOnOff(int value) {
			return value == 1 ? "ON" : value == 0 ? "OFF" : "";
		}

		/**
		 * Mutable label. Enum constants are single instances, so this label is shared by every
		 * activity instance; onCreate overwrites it for most items.
		 */
		String name;

		/**
		 * Lowest Permission at which this item appears in the list.
		 */
		final Permission permission;

		void setName(String name) {
			this.name = name;
		}

		/**
		 * Without an explicit permission, the item is shown only at DEVELOPER level.
		 */
		DbParam(String name) {
			this.name = name;
			this.permission = Permission.DEVELOPER;
		}

		DbParam(String name, Permission permission) {
			this.name = name;
			this.permission = permission;
		}

		/**
		 * The default display is the decimal int from getter; the boolean items override it.
		 */
		String toValueString(AudioControlSetting impl) {
			return String.valueOf(getter(impl));
		}
	}

	/**
	 * Indexed by DbParam ordinal. Its length is 25, one slot for each constant before
	 * ITEM_TERMINATE; onCreate fills it.
	 */
	private String[] listItems = new String[DbParam.ITEM_TERMINATE.ordinal()];
	/**
	 * Set in onDatabaseBind and again on each list click; the DbParam methods reach the DAO
	 * through it.
	 */
	DbConnection db = null;
	/**
	 * Shared working copy of row 1. Every DbParam getter or setter call replaces it, and the
	 * dialog callbacks write it back.
	 */
	TerminalConfiguration terminalConf = null;
	/**
	 * Maps radio index to stored boolean. It stays null until the first AudioDialogListener is
	 * constructed.
	 */
	Map<Integer, Boolean> dbValueBooleanList = null;
	/**
	 * Maps radio index to the label shown in the radio dialog; the same constructor fills it.
	 */
	Map<Integer, String> dbNameList = null;

	/**
	 * Shared popup helper that opens the text, radio and error dialogs used throughout.
	 */
	DbPopupDialog dbPopup = new DbPopupDialog();

	/**
	 * Binds each options-menu id to an action. onCreate maps the handlers by getKey so that
	 * onOptionsItemSelected can dispatch on the item id.
	 */
	private static enum MenuHandler implements Mappable<Integer> {
		PASSWORD_INPUT(R.id.menu_audio_control_setting_password) {
			@Override
			void handle(final AudioControlSetting activity) {
				activity.authentication();
			}
		},
		AUTO_CONFIG_BY_DEVICE(R.id.menu_audio_control_setting_auto_config_by_device) {
			@Override
			void handle(final AudioControlSetting activity) {
				activity.autoConfig();
			}
		},
		;

		private final int itemId;

		MenuHandler(final int itemId) {
			this.itemId = itemId;
		}

		@Override
		public Integer getKey() {
			return itemId;
		}

		abstract void handle(AudioControlSetting activity);
	}

	private Map<Integer, MenuHandler> menuHandlers = null;

	/**
	 * Backing rows for the adapter. Its size equals the number of items visible at the current
	 * permission.
	 */
	private List<Map<String, Object>> listViewItems = Utils.newArrayList();

	private SimpleListItem2Adapter listItem2Adapter = null;

	/**
	 * 権限。
	 */
	private Permission permission = Permission.USER;

	/**
	 * Declaration order matters: onCreate compares levels with compareTo, so each level sees every
	 * item whose permission is at or below it.
	 */
	enum Permission {
		/** 一般ユーザ権限 */
		USER,

		/** 保守ユーザ権限 */
		MAINTENANCE,

		/** 開発者権限 */
		DEVELOPER,

		;
	}

	/**
	 * 権限ごとの設定可能パラメータのマップ。
	 */
	private EnumMap<Permission, List<DbParam>> dbParams = null;

	/**
	 * Rebuilds every row for the current permission. It first fills the list with placeholders so
	 * set(position) has a slot for each index, then writes each name and value, and notifies the
	 * adapter once.
	 */
	private void updateListItem() {
		listViewItems.clear();
		// A missing map entry becomes an empty list, which leaves the list empty instead of
		// throwing.
		List<DbParam> target = Utils.replaceIfNull(
				dbParams.get(permission), Collections.<DbParam> emptyList());
		listViewItems.addAll(Collections.nCopies(target.size(),
				SimpleListItem2Adapter.newItem("", "")));
		int index = 0;
		for (DbParam param : target) {
			// Passes false so the adapter is notified once after the loop rather than once per
			// row.
			updateListItem(index, param, false);
			index++;
		}
		listItem2Adapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the row at position, which is an index in the filtered list and not an ordinal. The
	 * value is freshly read, because toValueString goes through the getter and rereads row 1.
	 */
	private void updateListItem(int position, DbParam param, boolean isNotify) {
		// ITEM_TERMINATE has no slot in listItems, since index 25 is out of range, so it is
		// skipped.
		if (!param.equals(DbParam.ITEM_TERMINATE)) {
			String name = listItems[param.ordinal()];
			String value = param.toValueString(AudioControlSetting.this);
			listViewItems.set(position, SimpleListItem2Adapter.newItem(name, value));
			if (isNotify) {
				listItem2Adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDatabaseBind() {
		// The rows first get content here, using dbParams and the adapter that onCreate has
		// already built.
		super.onDatabaseBind();
		db = this.getDb();
		terminalConf = getDb().getDaoFactory()
				.getTerminalConfigurationDao().read(1);
		updateListItem();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminal_setting);

		// Builds the id-to-handler map that onOptionsItemSelected looks up.
		this.menuHandlers = Utils.mapping(MenuHandler.values());

		TextView displayTitle = (TextView) this
				.findViewById(R.id.terminal_setting_title);
		displayTitle
				.setText(getString(R.string.terminal_individual_setting_audio_control));

		ListView listView = (ListView) this
				.findViewById(R.id.terminal_setting_list);

		// These calls rename the shared enum constants with localized strings before the loop
		// below copies the names into listItems.
		DbParam.ITEM_RTP_PORT
				.setName(getString(R.string.setting_audio_control_rtp_port));
		DbParam.ITEM_ECHO_CANCELER
				.setName(getString(R.string.setting_audio_control_echo_canceler));
		DbParam.ITEM_ECHO_CANCELER_TAIL
				.setName(getString(R.string.setting_audio_control_echo_canceler_tail));
		DbParam.ITEM_JITTER_BUFFER_MIN
				.setName(getString(R.string.setting_audio_control_jitter_buffer_min));
		DbParam.ITEM_JITTER_BUFFER_MAX
				.setName(getString(R.string.setting_audio_control_jitter_buffer_max));
		DbParam.ITEM_NOISE_SUPRESS
				.setName(getString(R.string.setting_audio_control_noise_supress));
		DbParam.ITEM_DEREVERB
				.setName(getString(R.string.setting_audio_control_dereverb));
		DbParam.ITEM_VAD
				.setName(getString(R.string.setting_audio_control_vad));
		DbParam.ITEM_VAD_PROB_START
				.setName(getString(R.string.setting_audio_control_vad_prob_start));
		DbParam.ITEM_VAD_PROB_CONTINUE
				.setName(getString(R.string.setting_audio_control_vad_prob_continue));
		DbParam.ITEM_ECHO_SUPPRESS
				.setName(getString(R.string.setting_audio_control_echo_supress));
		DbParam.ITEM_ECHO_SUPPRESS_INACTIVE
				.setName(getString(R.string.setting_audio_control_echo_supress_inactive));
		DbParam.ITEM_ECHO_SUPPRESS_ACTIVE
				.setName(getString(R.string.setting_audio_control_echo_supress_active));
		DbParam.ITEM_AGC
				.setName(getString(R.string.setting_audio_control_agc));
		DbParam.ITEM_AGC_INCREMENT
				.setName(getString(R.string.setting_audio_control_agc_increment));
		DbParam.ITEM_AGC_DECREMENT
				.setName(getString(R.string.setting_audio_control_agc_decrement));
		DbParam.ITEM_AGC_MAX_GAIN
				.setName(getString(R.string.setting_audio_control_agc_max_gain));
		DbParam.ITEM_AGC_TARGET_LEVEL
				.setName(getString(R.string.setting_audio_control_agc_target_level));
		DbParam.ITEM_PLC
				.setName(getString(R.string.setting_audio_control_plc));

		// Copies each constant's current name into its ordinal slot and stops at the sentinel.
		for (DbParam param : DbParam.values()) {
			if (param == DbParam.ITEM_TERMINATE) {
				break;
			}
			listItems[param.ordinal()] = param.name;
		}

		// パラメータ権限を設定。
		dbParams = new EnumMap<Permission, List<DbParam>>(Permission.class);
		// Builds one list per level, in ordinal order. USER gets only ITEM_RTP_PORT, MAINTENANCE
		// adds the eight MAINTENANCE items for nine in all, and DEVELOPER gets all 25.
		for (Permission x : Permission.values()) {
			List<DbParam> params = Utils.newArrayList();
			for (DbParam y : DbParam.values()) {
				// An item is included when the level is at least its own.
				// MAINTENANCE.compareTo(DEVELOPER) is negative, so DEVELOPER items are left out at
				// MAINTENANCE.
				if (!y.equals(DbParam.ITEM_TERMINATE)
						&& x.compareTo(y.permission) >= 0) {
					params.add(y);
				}
			}
			dbParams.put(x, params);
		}

		listItem2Adapter = new SimpleListItem2Adapter(this, listViewItems);
		listView.setAdapter(listItem2Adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				// Resolves the clicked row to a DbParam through the same filtered list that built
				// the rows, so the positions line up.
				List<DbParam> target = Utils.replaceIfNull(
						dbParams.get(permission),
						Collections.<DbParam> emptyList());
				// Positions outside the visible list are ignored.
				if (position < 0 || position > target.size() - 1) {
					return;
				}
				DbParam param = target.get(position);
				db = getDb();
				// Writes the current value back into itself. The net effect is that terminalConf
				// is reloaded from row 1 before the dialog opens; nothing is persisted here.
				param.setter(AudioControlSetting.this, param.getter(AudioControlSetting.this));
				// Opens the item's dialog. Saving happens later, inside the dialog callback.
				param.addListener(AudioControlSetting.this);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.audio_control_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids without a handler look up as null and fall through to the superclass.
		MenuHandler handler = this.menuHandlers.get(item.getItemId());
		if (Utils.isNotNull(handler)) {
			handler.handle(this);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Callback for the ON/OFF radio dialogs. pos holds the DbParam ordinal, not the row position.
	 */
	class AudioDialogListener implements OnClickListener {
		int pos;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			DbParam param = null;
			List<DbParam> target = Utils.replaceIfNull(
					dbParams.get(permission),
					Collections.<DbParam> emptyList());

			// position表示のための変換
			int index = 0;
			// Scans the visible list for the ordinal, and index ends at the row position. For
			// example, at MAINTENANCE, ITEM_RX_EQL (ordinal 20) is row 4, after RTP port, noise
			// suppression, AGC max gain and RX gain.
			for (DbParam dbParam : target) {
				if (pos == dbParam.ordinal()) {
					param = dbParam;
					break;
				}
				index++;
			}
			// Radio index 0 stores 1 (ON) and index 1 stores 0 (OFF), following
			// dbValueBooleanList.
			param.setter(AudioControlSetting.this, dbValueBooleanList.get(which) ? 1 : 0);
			// The setter only changed the in-memory copy; this update persists it before the row
			// is redrawn.
			getDb().getDaoFactory().getTerminalConfigurationDao()
					.update(terminalConf);
			// Redraws just this row and notifies the adapter right away.
			updateListItem(index, param, true);
			dialog.cancel();
		}

		/**
		 * Rebuilds the shared index-to-value and index-to-label maps that addListener hands to the
		 * radio dialog, so constructing any listener resets them.
		 */
		AudioDialogListener(int pos) {
			AudioControlSetting.this.dbValueBooleanList = new HashMap<Integer, Boolean>();
			AudioControlSetting.this.dbValueBooleanList.put(0, true);
			AudioControlSetting.this.dbValueBooleanList.put(1, false);
			AudioControlSetting.this.dbNameList = new HashMap<Integer, String>();
			AudioControlSetting.this.dbNameList.put(0, "ON");
			AudioControlSetting.this.dbNameList.put(1, "OFF");
			this.pos = pos;
		}
	}

	/**
	 * Checks input from the numeric text dialogs in order: parse, then min..max, then the item's
	 * errorCheck. Only after all three does it set, persist and redraw. It returns false after
	 * showing an error popup and true once the value is saved.
	 */
	public class AudioGetInputData extends GetInputData {
		int pos;
		int min;
		int max;

		@Override
		public boolean getInputDataErrorCheck(String inputStr) {
			int intInputStr = 0;
			try {
				// Text that does not parse as an integer gets the same range message as an
				// out-of-range number.
				intInputStr = Integer.valueOf(inputStr);
			} catch (NumberFormatException e) {
				dbPopup.errorPopupDialog(AudioControlSetting.this,
						R.string.text_input_error_range);
				return false;
			}
			// Bounds are inclusive: for ITEM_RX_GAIN, -20 and 20 pass, while 21 falls through to
			// the range error below.
			if (intInputStr >= min && intInputStr <= max) {
				DbParam param = null;
				List<DbParam> target = Utils.replaceIfNull(
						dbParams.get(permission),
						Collections.<DbParam> emptyList());
				// position表示のための変換
				int index = 0;

				// Same ordinal-to-row scan as in AudioDialogListener; index becomes the row to
				// redraw.
				for (DbParam dbParam : target) {
					if (pos == dbParam.ordinal()) {
						param = dbParam;
						break;
					}
					index++;
				}
				// Parity and cross-field rules run only after the range check. The message id is
				// fetched a second time for the popup, which rereads the row again.
				if (Utils.isNotNull(param.errorCheck(AudioControlSetting.this, intInputStr))) {
					dbPopup.errorPopupDialog(AudioControlSetting.this, param
							.errorCheck(AudioControlSetting.this, intInputStr));
					return false;
				}
				// The setter reloads row 1 before applying the value, so the update below writes
				// this one change on top of the stored data.
				param.setter(AudioControlSetting.this, intInputStr);
				getDb().getDaoFactory().getTerminalConfigurationDao()
						.update(terminalConf);
				updateListItem(index, param, true);
			} else {
				dbPopup.errorPopupDialog(AudioControlSetting.this,
						R.string.text_input_error_range);
				return false;
			}
			return true;
		}

		AudioGetInputData(int pos, int min, int max) {
			this.pos = pos;
			this.min = min;
			this.max = max;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * On OFFERING, brings up the service's base activity in a new task; all other states are
	 * ignored.
	 */
	@Override
	public void onStateChange(final KtStatus status) {
		if (Utils.isEqual(status, KtStatus.OFFERING)) {
			Intent starter = service.getBaseActivity().setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(starter);
		}
	}

	/**
	 * SHA-256でハッシュ化された鍵と比較し、認証が成功したら保守または開発者権限に切り替える。
	 */
	private void authentication() {
		// Single-line field used for password entry.
		final EditText editText = new EditText(this);
		editText.setMaxLines(1);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		new AlertDialog.Builder(this)
				.setTitle(R.string.password_input_title)
				.setView(editText)
				.setPositiveButton(R.string.dialog_ok_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// ダイアログを閉じる。
								dialog.dismiss();
								// The dialog is already dismissed, so every outcome below is
								// reported by toast or by the redrawn list.
								String pass = editText.getText().toString();
								// 最大長チェック。
								if (pass.length() > PASSWORD_MAX_LENGTH) {
									// Input over 16 characters gets the same failure toast as a
									// wrong password, with no hashing.
									Toast.makeText(
											AudioControlSetting.this,
											getString(R.string.setting_audio_control_authentication_failed),
											Toast.LENGTH_LONG).show();
									return;
								} else {
									try {
										// Hashes the input together with KEYWORD using SHA-256 via
										// Utils.hash, then compares the result with the two stored
										// digests.
										String hash = Utils.hash(KEYWORD, pass, "SHA-256");
										// The maintenance digest is checked first. If neither
										// digest matches, the current permission is kept.
										if (Utils.isEqual(hash, MAINTENANCE_PASSWORD)) {
											permission = Permission.MAINTENANCE;
										} else if (Utils.isEqual(hash, DEVELOPER_PASSWORD)) {
											permission = Permission.DEVELOPER;
										} else {
											Toast.makeText(
													AudioControlSetting.this,
													getString(R.string.setting_audio_control_authentication_failed),
													Toast.LENGTH_LONG).show();
										}
										// Runs even after a failed match, so the list is redrawn
										// for whatever permission is now in effect.
										updateListItem();
									} catch (NoSuchAlgorithmException
											| UnsupportedEncodingException e) {
										// Missing algorithm or encoding support is logged and
										// reported with the same failure toast; the permission
										// stays unchanged.
										LOGGER.warning(Messages.LOG_SETTING_AUDIO_CONTROL_AUTHENTICATION_FAILED
												.toString());
										Toast.makeText(
												AudioControlSetting.this,
												getString(R.string.setting_audio_control_authentication_failed),
												Toast.LENGTH_LONG).show();
									}
								}
							}
						}).show();
	}

	private void autoConfig() {
		// Model names offered for selection. The chosen string itself is what
		// AudioAutoConfig.update receives.
		final String[] models = getResources().getStringArray(R.array.setting_audio_control_auto_setting_by_device_types);
		new AlertDialog.Builder(this)
			.setTitle(R.string.setting_audio_control_auto_config_by_device)
			.setSingleChoiceItems(models, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TerminalConfigurationDao dao = getDb().getDaoFactory().getTerminalConfigurationDao();
					// Reads a fresh copy so the preset starts from the current stored values. The
					// flag and the preset are then applied and saved in one update.
					terminalConf = dao.read(1);
					terminalConf.setAudioAutoConfig(true);
					AudioAutoConfig.update(terminalConf, models[which]);
					dao.update(terminalConf);
					// Rebuilds every row rather than one, since the whole configuration object was
					// passed to the preset call.
					updateListItem();
					dialog.dismiss();
				}
			}).show();

	}
}
