package jp.co.renviza.kt.core.nx;

import java.awt.font.TextAttribute;
import java.io.UnsupportedEncodingException;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alpha.LcdInstruction;
import jp.co.renviza.kt.common.LcdAttribute;
import jp.co.renviza.kt.common.LcdString;
import jp.co.renviza.kt.core.LcdChangeListener;
import jp.co.renviza.kt.util.Mappable;
import jp.co.renviza.kt.util.Range;
import jp.co.renviza.kt.util.Utils;

/**
 * Handles LCD instructions.
 */
class NxLcdInstructionHandler implements InstructionHandler {

	//################################ Enums ####################################

	/**
	 * The Enum Handler.<br/>
	 * LCD属性ごとのハンドラー
	 */
	static enum Handler implements Mappable<LcdAttribute> {
		// #######################################################
		// #　Definition of enumeration
		// #######################################################

		/** The blink handler. */
		BLINK_HANDLER(LcdAttribute.BLINK) {
			@Override
			void handle(NxKt kt, NxLcdInstructionHandler impl, LcdString lcdString) {
				impl.blinkMode =  modeOf(lcdString);

				Integer times = (Integer) lcdString.getAttributeValue();
				// -1 turns blinking off, 0 blinks without end, n > 0 runs n toggles 500 ms apart;
				// for example, 4 ends after about 2 seconds, when the fifth run cancels the task and
				// draws the range plain.
				impl.blinkMode.value = times;
				impl.blinkMode.isOn = times != -1;

				// The old task is cancelled before a new one is made, so at most one blink timer
				// runs.
				taskCancel(impl.blinkTask);
				impl.blinkTask = null;
				if (impl.blinkMode.isOn == false) {
					impl.blinkMode = new Mode();
					impl.fireLcdChangeAll(kt);
				} else {
					final boolean infinite = (times == 0);
					impl.blinkTask = new TimerTask() {
						int remain = times;

						@Override
						public void run() {
							// Locks the handler because this timer thread flips isOn and redraws
							// while instructions are handled under the same lock.
							synchronized (impl) {
								if (infinite) {
									impl.fireLcdChangeAll(kt);
									// Each run redraws, then flips isOn, so frames alternate
									// between the range drawn swapped and drawn plain.
									impl.blinkMode.isOn = !impl.blinkMode.isOn;
								} else {
									if (remain <= 0) {
										this.cancel();
										impl.blinkMode = new Mode();
										impl.fireLcdChangeAll(kt);
									} else {
										impl.fireLcdChangeAll(kt);
										impl.blinkMode.isOn = !impl.blinkMode.isOn;
										--remain;
									}
								}
							}
						}
					};
					kt.getTimer().schedule(impl.blinkTask, 0l, BLINK_UPDATE_TIME);
				}
			}
		},

		/** The calendar handler. */
		CALENDAR_HANDLER(LcdAttribute.CALENDAR) {
			@Override
			void handle(NxKt kt, NxLcdInstructionHandler impl, LcdString lcdString) {
				// New content on the error line ends error mode first; clearError redraws too.
				if (isTarget(impl.errorMode, lcdString.getLineNo())) {
					impl.clearError();
				}
				impl.calendarMode = modeOf(lcdString);

				Boolean isOn = (Boolean) lcdString.getAttributeValue();
				impl.calendarMode.isOn = isOn;

				taskCancel(impl.calendarTask);
				impl.calendarTask = null;
				if (impl.calendarMode.isOn) {
					impl.calendarTask = new TimerTask() {
						@Override
						public void run() {
							// Redraws every second so the clock text, rebuilt on each draw, stays
							// current.
							impl.fireLcdChangeAll(kt);
						}
					};
					kt.getTimer().schedule(impl.calendarTask, 0l, CALENDAR_UPDATE_TIME);
				} else {
					impl.fireLcdChangeAll(kt);
				}
			}
		},

		/** The call time handler. */
		CALL_TIME_HANDLER(LcdAttribute.CALL_TIME) {
			@Override
			void handle(NxKt kt, NxLcdInstructionHandler impl, LcdString lcdString) {
				if (isTarget(impl.errorMode, lcdString.getLineNo())) {
					impl.clearError();
				}
				impl.callTimeMode = modeOf(lcdString);
				// Call time is shown only while the value is non-null; otherwise the mode is
				// reset.
				impl.callTimeMode.isOn = Utils.isNotNull(impl.callTimeMode.value);
				if (impl.callTimeMode.isOn == false) {
					impl.callTimeMode = new Mode();
				}
				impl.fireLcdChangeAll(kt);
			}
		},

		/** The default handler. */
		DEFAULT_HANDLER(LcdAttribute.NONE),

		/** The display handler. */
		DISPLAY_HANDLER(LcdAttribute.DISPLAY) {
			@Override
			void handle(NxKt kt, NxLcdInstructionHandler impl, LcdString lcdString) {
				if (isTarget(impl.errorMode, lcdString.getLineNo())) {
					impl.clearError();
				}
				String str = (String) lcdString.getAttributeValue();
				int lineNo = lcdString.getLineNo();
				// While shift mode is on for this line, text goes to the shift region and the
				// instruction's begin index is ignored.
				if (isTarget(impl.shiftMode, lcdString.getLineNo())) {
					impl.shiftAssign(lineNo, impl.shiftMode.begin, impl.shiftMode.byteLength, str);
				} else {
					impl.assign(lineNo, lcdString.getBeginIndex(), str);
				}
				impl.fireLcdChangeAll(kt);
			}
		},

		/** The erase handler. */
		ERASE_HANDLER(LcdAttribute.ERASE) {
			@Override
			void handle(NxKt kt, NxLcdInstructionHandler impl, LcdString lcdString) {
				BitSet erases = (BitSet) lcdString.getAttributeValue();
				// Bits 0 to 3 select lines. Modes anchored on a selected line are reset and its
				// buffer cleared; calendar and shift modes are kept.
				for (int i = 0; i < 4; i++) {
					if (erases.get(i) == false) {
						continue;
					} else {
						if (isTarget(impl.errorMode, i)) {
							impl.clearError();
						}
						if (isTarget(impl.noticeMode, i)) {
							impl.noticeMode = new Mode();
						}
						if (isTarget(impl.blinkMode, i)) {
							impl.blinkMode = new Mode();
						}
						if (isTarget(impl.swapColorMode, i)) {
							impl.swapColorMode = new Mode();
						}
						if (isTarget(impl.callTimeMode, i)) {
							impl.callTimeMode = new Mode();
						}
						impl.buffer.clear(i);
					}
				}
				impl.fireLcdChangeAll(kt);
			}
		},

		/** The error handle. */
		ERROR_HANDLE(LcdAttribute.ERROR) {
			@Override
			void handle(NxKt kt, NxLcdInstructionHandler impl, LcdString lcdString) {
				// すでにエラーモードだったら無視
				if (isTarget(impl.errorMode, lcdString.getLineNo()) == false) {
					impl.errorMode = modeOf(lcdString);
					impl.errorMode.isOn = true;
					impl.buffer.clear();
					impl.fireLcdChangeAll(kt);
				}
			}
		},

		/** The pict handler. */
		PICT_HANDLER(LcdAttribute.PICT) {
			@Override
			void handle(NxKt kt, NxLcdInstructionHandler impl, LcdString lcdString) {
				if (isTarget(impl.errorMode, lcdString.getLineNo())) {
					impl.clearError();
				}
				String str = (String) lcdString.getAttributeValue();
				int lineNo = lcdString.getLineNo();
				// A picture replaces the whole line from index 0.
				impl.buffer.clear(lineNo);
				impl.assign(lineNo, 0, str);
				impl.fireLcdChangeAll(kt);
			}
		},

		/** The shift handler. */
		SHIFT_MODE_HANDLER(LcdAttribute.SHIFT_MODE) {
			@Override
			void handle(NxKt kt, NxLcdInstructionHandler impl, LcdString lcdString) {
				// Only records the region; the next DISPLAY on this line uses it. No redraw here.
				impl.shiftMode = modeOf(lcdString);
				Boolean isOn = (Boolean) lcdString.getAttributeValue();
				impl.shiftMode.isOn = isOn;
			}
		},

		/** The swap colors handler. */
		SWAP_COLORS_HANDLER(LcdAttribute.SWAP_COLORS) {
			@Override
			void handle(NxKt kt, NxLcdInstructionHandler impl, LcdString lcdString) {
				impl.swapColorMode = modeOf(lcdString);
				Boolean isOn = (Boolean) lcdString.getAttributeValue();
				impl.swapColorMode.isOn = isOn;
				impl.fireLcdChangeAll(kt);
			}
		},

		/** The notice handler. */
		NOTICE_HANDLER(LcdAttribute.NOTICE) {
			@Override
			void handle(NxKt kt, NxLcdInstructionHandler impl, LcdString lcdString) {
				impl.noticeMode = modeOf(lcdString);
				impl.noticeMode.isOn = !Utils.isNullOrEmpty((String) impl.noticeMode.value);
				if (impl.noticeMode.isOn == false) {
					impl.noticeMode = new Mode();
					BLINK_HANDLER.handle(kt, impl, new LcdString(2, LcdAttribute.BLINK, -1));
				} else {
					try {
						int len = ((String) impl.noticeMode.value).getBytes("sjis").length;
						BLINK_HANDLER.handle(kt, impl, new LcdString(2, 0, len, LcdAttribute.BLINK, 0));
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
		};

		//################################ Constants ################################
		/** The Constant BLINK_UPDATE_TIME. */
		private static final long BLINK_UPDATE_TIME = 500L;

		/** The Constant CALENDAR_UPDATE_TIME. */
		private static final long CALENDAR_UPDATE_TIME = 1000L;

		//################################ Fields ###################################
		/** The key. */
		private final LcdAttribute key;

		//################################ Constructors####################################
		/**
		 * Instantiates a new handler.
		 *
		 * @param key the key
		 */
		Handler(LcdAttribute key) {
			this.key = key;
		}

		//################################ Override Methods####################################
		@Override
		public LcdAttribute getKey() {
			return this.key;
		}

		/**
		 * Handle.
		 *
		 * @param kt the kt
		 * @param impl the impl
		 * @param lcdString the lcd string
		 */
		void handle(NxKt kt, NxLcdInstructionHandler impl, LcdString lcdString) {
			impl.fireLcdChangeAll(kt);
		}
	}

	/**
	 * The Class Mode.<br/>
	 * 文字の属性モード.
	 */
	static class Mode {
		//################################ Fields ###################################
		int begin = -1;
		int byteLength = -1;
		boolean isOn = false;
		int lineNo = -1;
		Object value = null;

		//################################ Override Methods####################################
		@Override
		public String toString() {
			return "Mode [begin=" + this.begin + ", byteLength=" + this.byteLength + ", isOn="
					+ this.isOn + ", lineNo=" + this.lineNo + ", value=" + this.value + "]";
		}

		//################################ Constructors####################################
		/**
		 * Instantiates a new mode.
		 */
		private Mode(){}
	}

	//################################ Fields ####################################

	private static final String AM_STRING = "午前";

	/** The calendar format. */
	private static final String CALENDAR_FORMAT = "%2d月%2d日(%s) %s%2d:%02d";

	/** The Constant FRIDAY_STRING. */
	private static final String FRIDAY_STRING = "金";

	/** The Constant MONDAY_STRING. */
	private static final String MONDAY_STRING = "月";

	/** The Constant PM_STRING. */
	private static final String PM_STRING = "午後";

	/** The Constant SATURDAY_STRING. */
	private static final String SATURDAY_STRING = "土";

	/** The Constant SUNDAY_STRING. */
	private static final String SUNDAY_STRING = "日";

	/** The Constant THURSDAY_STRING. */
	private static final String THURSDAY_STRING = "木";

	/** The Constant TUESDAY_STRING. */
	private static final String TUESDAY_STRING = "火";

	/** The Constant WEDNESDAY_STRING. */
	private static final String WEDNESDAY_STRING = "水";

	/**
	 * To string for calendar.
	 *
	 * @return the string
	 */
	private static String calendarToString() {
		// HOUR runs 0 to 11, so 12:05 shows as the PM string with 0:05. %2d pads with a space:
		// month 3, day 5, Friday, 15:07 gives " 3月 5日(金) 午後 3:07".
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		String weekStr = null;
		String ampmStr;
		switch (week) {
		case Calendar.FRIDAY:
			weekStr = FRIDAY_STRING;
			break;
		case Calendar.MONDAY:
			weekStr = MONDAY_STRING;
			break;
		case Calendar.TUESDAY:
			weekStr = TUESDAY_STRING;
			break;
		case Calendar.WEDNESDAY:
			weekStr = WEDNESDAY_STRING;
			break;
		case Calendar.THURSDAY:
			weekStr = THURSDAY_STRING;
			break;
		case Calendar.SATURDAY:
			weekStr = SATURDAY_STRING;
			break;
		case Calendar.SUNDAY:
			weekStr = SUNDAY_STRING;
			break;
		default:
			weekStr = "  ";
			break;
		}

		int ampmInt = calendar.get(Calendar.AM_PM);
		if (ampmInt == Calendar.AM) {
			ampmStr = AM_STRING;
		} else {
			ampmStr = PM_STRING;
		}
		int hour = calendar.get(Calendar.HOUR);
		int minute = calendar.get(Calendar.MINUTE);
		return String.format(CALENDAR_FORMAT, month, day, weekStr, ampmStr, hour, minute);
	}

	/**
	 * Checks if is target.
	 *
	 * @param mode the mode
	 * @param lineNo the line no
	 * @return true, if is target
	 */
	private static boolean isTarget(Mode mode, int lineNo) {
		// Modes that are off never match, whatever their line.
		return (mode.isOn) && (mode.lineNo == lineNo);
	}

	/**
	 * Mode of.
	 *
	 * @param lcdString the lcd string
	 * @return the mode
	 */
	static Mode modeOf(LcdString lcdString) {
		Mode mode = new Mode();
		mode.begin = lcdString.getBeginIndex();
		mode.byteLength = lcdString.getByteLength();
		mode.lineNo = lcdString.getLineNo();
		mode.value = lcdString.getAttributeValue();
		return mode;
	}

	/**
	 * Task cancel.
	 *
	 * @param task the task
	 */
	static void taskCancel(TimerTask task) {
		if (!Utils.isNull(task)) {
			task.cancel();
		}
	}

	/**
	 * ブリンクモード ブリンクが変更されるたびにブリンクタイマーを停止して新たに起動する．
	 * さらにブリンクが変更されるたびにモードをリセットする．
	 */
	Mode blinkMode = new Mode();
	/** The blink timer. */
	private TimerTask blinkTask = null;
	/**
	 * 時間モード
	 */
	private Mode calendarMode = new Mode();
	/** The calendar timer. */
	private TimerTask calendarTask = null;
	/** The call time mode. */
	private Mode callTimeMode = new Mode();
	/** 画面文字バッファ. */
	private LcdBuffer buffer = new LcdBuffer();
	/** エラーモード. */
	private Mode errorMode = new Mode();

	/** The attribute handle map. */
	private Map<LcdAttribute, Handler> inners = null;

	/** The kt. */
	private NxKt kt = null;
	/** The shift mode. */
	private Mode shiftMode = new Mode();

	/** The swap color mode. */
	private Mode swapColorMode = new Mode();

	/**
	 * 通知モード
	 */
	private Mode noticeMode = new Mode();
	
	//################################ Constructors####################################

	/**
	 * Instantiates a new nx lcd instruction handler.
	 *
	 * @param kt the kt
	 */
	NxLcdInstructionHandler(NxKt kt) {
		this.kt = kt;
		// The map must exist before the first handle call below, which looks handlers up in it.
		inners = Utils.mapping(Handler.values());
		buffer.clear();
		handle(new LcdString(2, LcdAttribute.NOTICE, Messages.LCD_PLEASE_WAIT.toString()));
	}

	//################################ Override Methods####################################
	@Override
	public Class<? extends Instruction> getKey() {
		return LcdInstruction.class;
	}

	@Override
	public synchronized void handle(NxKt kt, Instruction instruction) {
		LcdInstruction lcdInstruction = LcdInstruction.class.cast(instruction);
		LcdString lcdString = lcdInstruction.getLcdString();
		handle(lcdString);
	}

	//################################ Instance Methods####################################
	/**
	 * Creates the string.
	 *
	 * @param lineNo the line no
	 * @return the attributed string
	 */
	private synchronized AttributedString createString(int lineNo) {
		String text;
		AttributedString as;
		// Priority per line: notice, error, calendar, call time, then buffer text. Blink and swap
		// overlays apply only to non-empty text.
		if (isTarget(noticeMode, lineNo)) {
			text = Utils.emptyIfNull((String) noticeMode.value);
			as = new AttributedString(text);
		} else if (isTarget(errorMode, lineNo)) {
			// エラーモードか？
			text = Utils.emptyIfNull((String) errorMode.value);
			as = new AttributedString(text);
		} else if (isTarget(calendarMode, lineNo)) {
			// 時間表示モードか？
			text = calendarToString();
			as = new AttributedString(text);
		} else if (isTarget(callTimeMode, lineNo)) {
			// 通話時間表示モードか？
			text = Utils.emptyIfNull((String) callTimeMode.value);
			as = new AttributedString(text);
		} else {
			// 何も属性指定されていない場合
			text = buffer.toString(lineNo);
			as = new AttributedString(text);
		}
	
		if (!Utils.isNullOrEmpty(text)) {
			// 点滅モードか？
			if (isTarget(blinkMode, lineNo)) {
				if (blinkMode.byteLength > 0) {
					// Converts Shift_JIS byte offsets to char indices. end is the char holding the
					// last byte, hence end + 1 as exclusive bound; begin 2 with length 4 covers
					// bytes 2 to 5. The overlay is skipped if either index is out of range.
					int begin = LcdBuffer.stringIndex(text, blinkMode.begin, "sjis");
					int end = LcdBuffer.stringIndex(text, blinkMode.begin + blinkMode.byteLength - 1, "sjis");
					if (Range.contains(0, text.length(), begin)
							&& Range.contains(0, text.length(), end)) {
						as.addAttribute(TextAttribute.SWAP_COLORS, TextAttribute.SWAP_COLORS_ON, begin,
								end + 1);
					}
				}
			}
	
			if (isTarget(swapColorMode, lineNo)) {
				if (swapColorMode.byteLength > 0) {
					int begin = LcdBuffer.stringIndex(text, swapColorMode.begin, "sjis");
					int end = LcdBuffer.stringIndex(text, swapColorMode.begin + swapColorMode.byteLength - 1, "sjis");
					if (Range.contains(0, text.length(), begin)
							&& Range.contains(0, text.length(), end)) {
						as.addAttribute(TextAttribute.SWAP_COLORS, TextAttribute.SWAP_COLORS_ON, begin,
								end + 1);
					}
				}
			}
		}
		return as;
	}
	
	/**
	 * 現在の状態のままKtを更新する. 
	 *
	 * @param kt the kt
	 */
	final void fireLcdChangeAll(NxKt kt) {
		fireLcdChange(kt.getMultipleListener());
	}
	
	/**
	 * Assign.
	 *
	 * @param lineNo the line no
	 * @param beginIndex the begin index
	 * @param displayData the display data
	 */
	void assign(int lineNo, int beginIndex, String displayData) {
		buffer.assign(lineNo, beginIndex, displayData);
	}
	
	/**
	 * エラー表示をオフにする.
	 */
	synchronized void clearError() {
		errorMode = new Mode();
		fireLcdChangeAll(kt);
	}
	
	/**
	 * 画面を更新する.
	 *
	 * @param listener the listener
	 */
	synchronized void fireLcdChange(LcdChangeListener listener) {
		// The display always has four lines, 0 to 3.
		List<AttributedString> list = new ArrayList<AttributedString>(4);
		for (int i = 0; i < 4; i++) {
			list.add(createString(i));
		}
		listener.onLcdChange(list);
	}
	
	/**
	 * LcdStringをもとに文字を更新する.
	 *
	 * @param lcdString the lcd string
	 */
	synchronized void handle(LcdString lcdString) {
		LcdAttribute attribute = lcdString.getAttribute();
		// Attributes without a handler fall back to DEFAULT_HANDLER, which only redraws.
		Handler handler = Utils.replaceIfNull(inners.get(attribute), Handler.DEFAULT_HANDLER);
		handler.handle(kt, this, lcdString);
	}
	
	/**
	 * shiftモードの場合の文字設定をする.
	 *
	 * @param lineNo the line no
	 * @param beginIndex the begin index
	 * @param len the len
	 * @param str the str
	 */
	void shiftAssign(int lineNo, int beginIndex, int len, String str) {
		buffer.shiftAssign(lineNo, beginIndex, len, str);
	}
	
	/**
	 * Cancel timer.
	 */
	void cancel() {
		// Stops both timers; the modes keep their values.
		taskCancel(blinkTask);
		blinkTask = null;
		taskCancel(calendarTask);
		calendarTask = null;
	}
}
