/*
 * Applies each kind of bus instruction to an NxKt, one enum constant per instruction class; getKey
 * returns that class so a caller can pick the constant by instruction type. Key and LCD updates
 * change the phone's displayed state and notify listeners or the LCD handler. The initial-data
 * notice drives the initializer differently in KT and cooperation mode. Tone instructions start or
 * stop playback and are always passed on to the call manager. The two timer instructions share the
 * call-time value: one sets it, the other runs a once-per-second task that shows and steps it. A
 * terminal check is answered at once with a response.
 */
package jp.co.renviza.kt.core.nx;

import java.io.IOException;
import java.util.EnumSet;
import java.util.TimerTask;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alpha.DurationTimerControl;
import jp.co.renviza.kt.command.alpha.KeyInstruction;
import jp.co.renviza.kt.command.alpha.LcdInstruction;
import jp.co.renviza.kt.command.alpha.NxToneId;
import jp.co.renviza.kt.command.alpha.ReqResponse;
import jp.co.renviza.kt.command.alpha.TalkingTimerInitialNotice;
import jp.co.renviza.kt.command.alpha.TerminalCheck;
import jp.co.renviza.kt.command.alpha.TerminalInitialDataStartStopNotice;
import jp.co.renviza.kt.command.alpha.ToneInstruction;
import jp.co.renviza.kt.common.LcdAttribute;
import jp.co.renviza.kt.common.LcdString;
import jp.co.renviza.kt.common.Tone;
import jp.co.renviza.kt.media.TonePlayer;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * BusCによるInstructionを処理するハンドラー。
 */
enum BusCommandHandler implements InstructionHandler {

	/** KeyInstruction */
	KEY_UPDATE(KeyInstruction.class) {
		public void handle(final NxKt kt, final Instruction instruction) {
			KeyInstruction keyInst = KeyInstruction.class.cast(instruction);
			NxKey key = kt.getNxKeys().get(keyInst.getType());
			// A key not seen before is created from the instruction and stored; color and pattern
			// are then set and listeners notified in both cases.
			if (!Utils.isNotNull(key)) {
				key = new NxKey(keyInst.getType(), keyInst.getColor(), keyInst.getPattern());
				kt.getNxKeys().put(key.getType(), key);
			}
			key.setColor(keyInst.getColor());
			key.setPattern(keyInst.getPattern());
			
			kt.getMultipleListener().onKeyChange(key);
		}
	},

	/** LcdInstruction */
	LCD_UPDATE(LcdInstruction.class) {
		public void handle(final NxKt kt, final Instruction instruction) throws Exception {
			kt.getLcdInstructionHandler().handle(kt, instruction);
		}
	},

	/** TerminalInitialDataStartStopNotice */
	TERMINAL_INITIAL_DATA_START_STOP_NOTICE(TerminalInitialDataStartStopNotice.class) {
		public void handle(final NxKt kt, final Instruction instruction) {
			if (kt.isKtMode()) {
				handleAtKtMode(kt, instruction);
			} else {
				handleAtCooperationMode(kt, instruction);
			}
		}

		void handleAtKtMode(final NxKt kt, final Instruction instruction) {
			int startStopFlag = TerminalInitialDataStartStopNotice.class.cast(instruction).getStartFlag();
			// Only the low eight bits are compared; other flag values are ignored. In KT mode the
			// stop also marks initialization as activated.
			if ((startStopFlag & 0xFF) == TERMINAL_INITIAL_DATA_STOP) {
				kt.getInitializer().receivedINCStop();
				kt.getInitializer().activated();
			}
		}

		void handleAtCooperationMode(final NxKt kt, final Instruction instruction) {
			int startStopFlag = TerminalInitialDataStartStopNotice.class.cast(instruction).getStartFlag();
			if ((startStopFlag & 0xFF) == TERMINAL_INITIAL_DATA_STOP) {
				// In cooperation mode the stop is only recorded; activation is left to other code.
				kt.getInitializer().receivedINCStop();
			}
		}
	},

	/** ToneInstruction */
	TONE_UPDATE(ToneInstruction.class) {
		public void handle(final NxKt kt, final Instruction instruction) throws IOException {
			KtComponent component = kt.getComponent();
			ToneInstruction toneInstruction = ToneInstruction.class.cast(instruction);

			Tone tone = toneInstruction.getTone();
			TonePlayer tonePlayer = component.getMedia().getTone();
			if (toneInstruction.isStart()) {
				// In KT mode every tone is started; in cooperation mode only the PGC and RGC tones
				// are, and others are logged. Stop requests are applied in any mode.
				if(kt.isKtMode()) {
					tonePlayer.start(toneInstruction.getId(), tone);
				} else if (kt.isCooperationMode() && EnumSet.of(NxToneId.PGC_TONE, NxToneId.RGC_TONE).contains(toneInstruction.getId())) {
					tonePlayer.start(toneInstruction.getId(), tone);
				} else {
					LoggerManager.getLogger("kt.core.nx").info(Messages.LOG_IGNORE_TONE.toString(toneInstruction.getId()));
				}
			} else {
				tonePlayer.stop(toneInstruction.getId());
			}
			kt.getCallManager().handleTone(kt, toneInstruction);
		}
	},

	/**
	 * {@link DurationTimerControl}
	 */
	DURATION_TIMER_CONTROL(DurationTimerControl.class) {
		public void handle(final NxKt kt, final Instruction instruction) throws Exception {
			DurationTimerControl control = DurationTimerControl.class.cast(instruction);
			TimerTask task = kt.getCallTimerTask();
			// Any running task is cancelled first, so at most one per-second task updates the call
			// time. Action 1 only stops; any other action starts a new task.
			if (Utils.isNotNull(task)) {
				task.cancel();
			}
			if (control.getAction() == 1) {
				kt.setCallTimerTask(null);
			} else {
				final int countMode = control.getCountMode();
				TimerTask t = new TimerTask() {
					public void run() {
						long currentTime = kt.getCallTime();
						// Under an hour, minutes and seconds are shown: 125 gives 2 and 5. From
						// 3600 on, hours, minutes and seconds are shown: 3725 gives 1, 2 and 5.
						if (currentTime < 60 * 60) {
							kt.getLcdInstructionHandler().handle(new LcdString(1, LcdAttribute.CALL_TIME, String.format(LCD_CALL_TIME_FORMAT, currentTime / 60, currentTime % 60)));
						} else {
							kt.getLcdInstructionHandler().handle(new LcdString(1, LcdAttribute.CALL_TIME, String.format(LCD_CALL_TIME_FORMAT_WITH_HOUR, currentTime / 60 / 60, currentTime / 60 % 60, currentTime % 60)));
						}
						// The value is shown before it is stepped, so the first run at delay 0
						// shows the starting value. Count mode 0 counts up to CALL_TIME_MAX and
						// mode 1 counts down to 0; other modes hold the value.
						if (countMode == 0 && currentTime < Constants.CALL_TIME_MAX.toInt()) {
							kt.setCallTime(currentTime + 1);
						} else if (countMode == 1 && currentTime > 0) {
							kt.setCallTime(currentTime - 1);
						}
					}
				};
				kt.setCallTimerTask(t);
				// Runs immediately, then every 1000 ms on the phone's shared timer.
				kt.getTimer().schedule(t, 0, 1000);
			}
		}
	},

	/**
	 * {@link TalkingTimerInitialNotice}
	 */
	TALKING_TIMER_INITIAL_NOTICE(TalkingTimerInitialNotice.class) {
		public void handle(final NxKt kt, final Instruction instruction) throws Exception {
			TalkingTimerInitialNotice notice = TalkingTimerInitialNotice.class.cast(instruction);
			// The action field is used directly as the call-time value that the duration timer
			// task shows and steps.
			kt.setCallTime(notice.getAction());
		}
	},

	/**
	 * {@link TerminalCheck}を受け取った場合、
	 * {@link ReqResponse}を返す。
	 */
	REQ(TerminalCheck.class) {
		public void handle(final NxKt kt, final Instruction instruction) throws Exception {
			final TerminalCheck terminalCheck = TerminalCheck.class.cast(instruction);
			// The response carries both parameters of the check back unchanged.
			kt.forceInstruction(new ReqResponse(
					terminalCheck.getParameter1(),
					terminalCheck.getParameter2()));
		}
	};

	/** {@link Constants#TERMINAL_INITIAL_DATA_STOP}を示す数値 */
	static final int TERMINAL_INITIAL_DATA_STOP = Constants.TERMINAL_INITIAL_DATA_STOP.toInt();

	/** LCDの通話時間表示時刻フォーマット文字列 - 分秒のみ */
	static final String LCD_CALL_TIME_FORMAT = Messages.LCD_CALL_TIME_FORMAT.toString();

	/** LCDの通話時間表示時刻フォーマット文字列 - 時分秒 */
	static final String LCD_CALL_TIME_FORMAT_WITH_HOUR = Messages.LCD_CALL_TIME_FORMAT_WITH_HOUR.toString();

	/**
	 * ハンドラ対象コマンド種類
	 */
	private final Class<? extends Instruction> instructionType;

	/**
	 * @param instructionType ハンドラ対象コマンド種別
	 */
	BusCommandHandler(final Class<? extends Instruction> instructionType) {
		this.instructionType = instructionType;
	}

	/** {@inheritDoc} */
	public Class<? extends Instruction> getKey() {
		return this.instructionType;
	}
}
