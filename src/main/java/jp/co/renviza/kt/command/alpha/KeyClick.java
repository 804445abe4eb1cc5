/*
 * Turns a pressed key into the wire encoding of one of four notice commands. The static tables,
 * built once and then only read, decide which one. toByteBuffer checks the dial, line-key,
 * function-key and hook tables in that order, builds a DialNotice, LineKeyNotice,
 * FunctionKeyNotice or Hook from the first table that holds the key, and lets that object fill the
 * buffer. The long-click flag matters only for function keys. A key that is in none of the tables
 * is logged and rejected with UnsupportedOperationException.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * キー押下通知。
 * 
 */
public class KeyClick implements Instruction {

	private static final String LOG_UNSUPPORTED_KEY_INFOMATION = "サポートされていないキー情報です。";

	/**
	 * Click information passed to FunctionKeyNotice when isLongClick is true; NORMAL_CLICK is
	 * passed otherwise.
	 */
	private static final int LONG_CLICK = 0xFF;

	private static final int NORMAL_CLICK = 0x00;

	/**
	 * Dial keys 1 to 9 map to codes 1 to 9. Key 0 follows them as 0x0A, then asterisk as 0x0B and
	 * sharp as 0x0C.
	 */
	private static final Map<KeyType, Integer> DAIL_MAP = new HashMap<KeyType, Integer>();

	/**
	 * The extension key is 0x00 and line keys 01 to 40 map to 0x01 to 0x28; for example,
	 * LINE_KEY_40 gives 40 = 0x28.
	 */
	private static final Map<KeyType, Integer> LK_MAP;

	/**
	 * Values become the key code argument of FunctionKeyNotice.
	 */
	private static final Map<KeyType, Integer> FUNCTION_KEY_MAP;

	/**
	 * The on-hook key maps to true and the off-hook key to false; the Boolean is passed straight
	 * to the Hook constructor.
	 */
	private static final Map<KeyType, Boolean> HOOK_MAP;

	/**
	 * HashMap accepts a null key and none of the tables holds one, so a null key type falls
	 * through to the unsupported-key branch and throws.
	 */
	private KeyType keyType = null;

	private boolean isLongClick = false;

	static {
		DAIL_MAP.put(BasicKeyType.DIAL_KEY_1, 0x01);
		DAIL_MAP.put(BasicKeyType.DIAL_KEY_2, 0x02);
		DAIL_MAP.put(BasicKeyType.DIAL_KEY_3, 0x03);
		DAIL_MAP.put(BasicKeyType.DIAL_KEY_4, 0x04);
		DAIL_MAP.put(BasicKeyType.DIAL_KEY_5, 0x05);
		DAIL_MAP.put(BasicKeyType.DIAL_KEY_6, 0x06);
		DAIL_MAP.put(BasicKeyType.DIAL_KEY_7, 0x07);
		DAIL_MAP.put(BasicKeyType.DIAL_KEY_8, 0x08);
		DAIL_MAP.put(BasicKeyType.DIAL_KEY_9, 0x09);
		DAIL_MAP.put(BasicKeyType.DIAL_KEY_0, 0x0A);
		DAIL_MAP.put(BasicKeyType.DIAL_KEY_ASTERISK, 0x0B);
		DAIL_MAP.put(BasicKeyType.DIAL_KEY_SHARP, 0x0C);
		
		LK_MAP = new HashMap<KeyType, Integer>();
		LK_MAP.put(BasicKeyType.EXTENSION_KEY, 0x00);
		LK_MAP.put(BasicKeyType.LINE_KEY_01, 0x01);
		LK_MAP.put(BasicKeyType.LINE_KEY_02, 0x02);
		LK_MAP.put(BasicKeyType.LINE_KEY_03, 0x03);
		LK_MAP.put(BasicKeyType.LINE_KEY_04, 0x04);
		LK_MAP.put(BasicKeyType.LINE_KEY_05, 0x05);
		LK_MAP.put(BasicKeyType.LINE_KEY_06, 0x06);
		LK_MAP.put(BasicKeyType.LINE_KEY_07, 0x07);
		LK_MAP.put(BasicKeyType.LINE_KEY_08, 0x08);
		LK_MAP.put(BasicKeyType.LINE_KEY_09, 0x09);
		LK_MAP.put(BasicKeyType.LINE_KEY_10, 0x0A);
		LK_MAP.put(BasicKeyType.LINE_KEY_11, 0x0B);
		LK_MAP.put(BasicKeyType.LINE_KEY_12, 0x0C);
		LK_MAP.put(BasicKeyType.LINE_KEY_13, 0x0D);
		LK_MAP.put(BasicKeyType.LINE_KEY_14, 0x0E);
		LK_MAP.put(BasicKeyType.LINE_KEY_15, 0x0F);
		LK_MAP.put(BasicKeyType.LINE_KEY_16, 0x10);
		LK_MAP.put(BasicKeyType.LINE_KEY_17, 0x11);
		LK_MAP.put(BasicKeyType.LINE_KEY_18, 0x12);
		LK_MAP.put(BasicKeyType.LINE_KEY_19, 0x13);
		LK_MAP.put(BasicKeyType.LINE_KEY_20, 0x14);
		LK_MAP.put(BasicKeyType.LINE_KEY_21, 0x15);
		LK_MAP.put(BasicKeyType.LINE_KEY_22, 0x16);
		LK_MAP.put(BasicKeyType.LINE_KEY_23, 0x17);
		LK_MAP.put(BasicKeyType.LINE_KEY_24, 0x18);
		LK_MAP.put(BasicKeyType.LINE_KEY_25, 0x19);
		LK_MAP.put(BasicKeyType.LINE_KEY_26, 0x1A);
		LK_MAP.put(BasicKeyType.LINE_KEY_27, 0x1B);
		LK_MAP.put(BasicKeyType.LINE_KEY_28, 0x1C);
		LK_MAP.put(BasicKeyType.LINE_KEY_29, 0x1D);
		LK_MAP.put(BasicKeyType.LINE_KEY_30, 0x1E);
		LK_MAP.put(BasicKeyType.LINE_KEY_31, 0x1F);
		LK_MAP.put(BasicKeyType.LINE_KEY_32, 0x20);
		LK_MAP.put(BasicKeyType.LINE_KEY_33, 0x21);
		LK_MAP.put(BasicKeyType.LINE_KEY_34, 0x22);
		LK_MAP.put(BasicKeyType.LINE_KEY_35, 0x23);
		LK_MAP.put(BasicKeyType.LINE_KEY_36, 0x24);
		LK_MAP.put(BasicKeyType.LINE_KEY_37, 0x25);
		LK_MAP.put(BasicKeyType.LINE_KEY_38, 0x26);
		LK_MAP.put(BasicKeyType.LINE_KEY_39, 0x27);
		LK_MAP.put(BasicKeyType.LINE_KEY_40, 0x28);

		FUNCTION_KEY_MAP = new HashMap<KeyType, Integer>();
		FUNCTION_KEY_MAP.put(BasicKeyType.SPEAKER_KEY, 0x00);
		FUNCTION_KEY_MAP.put(BasicKeyType.MIC_KEY, 0x01);

		FUNCTION_KEY_MAP.put(BasicKeyType.ENTER_KEY, 0x03);
		FUNCTION_KEY_MAP.put(BasicKeyType.FUNCTION_KEY, 0x04);
		FUNCTION_KEY_MAP.put(BasicKeyType.HOLD_KEY, 0x05);
		FUNCTION_KEY_MAP.put(BasicKeyType.HOOK_KEY, 0x06);
		FUNCTION_KEY_MAP.put(BasicKeyType.CLEAR_KEY, 0x07);
		FUNCTION_KEY_MAP.put(BasicKeyType.UP_ARROW_KEY, 0x08);
		FUNCTION_KEY_MAP.put(BasicKeyType.DOWN_ARROW_KEY, 0x0F);
		FUNCTION_KEY_MAP.put(BasicKeyType.MENU_KEY, 0x0B);

		HOOK_MAP = new HashMap<KeyType, Boolean>();
		HOOK_MAP.put(BasicKeyType.ON_HOOK_KEY, true);
		HOOK_MAP.put(BasicKeyType.OFF_HOOK_KEY, false);
	}

	public KeyClick(KeyType keyType, boolean isLongClick) {
		this.keyType = keyType;
		this.isLongClick = isLongClick;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		ByteBuffer creatBuffer;
		// Every stored value is non-null, so a non-null get result works as a membership test; the
		// matching value is looked up a second time for the constructor.
		if (DAIL_MAP.get(keyType) != null) {
			DialNotice dialNotice = new DialNotice(DAIL_MAP.get(keyType));
			creatBuffer = dialNotice.toByteBuffer(buffer);
		} else if (LK_MAP.get(keyType) != null) {
			LineKeyNotice lineKeyNotice = new LineKeyNotice(LK_MAP.get(keyType));
			creatBuffer = lineKeyNotice.toByteBuffer(buffer);
		} else if (FUNCTION_KEY_MAP.get(keyType) != null) {
			int clickInfo;
			// This is the only place the long-click flag is read; dial, line and hook notices
			// ignore it.
			if (isLongClick) {
				clickInfo = LONG_CLICK;
			} else {
				clickInfo = NORMAL_CLICK;
			}
			FunctionKeyNotice functionKeyNotice = new FunctionKeyNotice(FUNCTION_KEY_MAP.get(keyType), clickInfo);
			creatBuffer = functionKeyNotice.toByteBuffer(buffer);
		} else if (HOOK_MAP.get(keyType) != null) {
			Hook hook = new Hook(HOOK_MAP.get(keyType));
			creatBuffer = hook.toByteBuffer(buffer);
		} else {
			LoggerManager.getLogger("kt.command.alpha").warning(LOG_UNSUPPORTED_KEY_INFOMATION);
			// Nothing is written to the buffer before this throw, so callers must handle
			// UnsupportedOperationException for keys outside the tables.
			throw new UnsupportedOperationException();
		}
		return creatBuffer;
	}

	public KeyType getKeyType() {
		return keyType;
	}

	public boolean isLongClick() {
		return isLongClick;
	}
}
