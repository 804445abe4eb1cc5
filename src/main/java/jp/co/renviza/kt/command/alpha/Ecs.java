/*
 * Decodes a received ECS command into an EcsInstruction that carries either a functional status or
 * a call state tied to a scope and a key; unrecognised values are logged and give NullInstruction.
 * Creator reads four bytes and branches on the first data byte: 0xFF means the second byte is a
 * functional-status code, while any other value is looked up as a call state and the second byte
 * is split into a 2-bit scope and a 6-bit key identifier. Four static tables hold the accepted
 * codes, and toByteBuffer only throws.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alphanx.NullInstruction;
import jp.co.renviza.kt.command.softphone.CallStatus;
import jp.co.renviza.kt.command.softphone.EcsInstruction;
import jp.co.renviza.kt.command.softphone.Scope;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.FunctionalStatus;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.common.MeetingKeyType;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * ECS
 * 
 */
public class Ecs implements Instruction {

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	/**
	 * ECSCreatorクラス
	 * 
	 */
	public static class Creator implements Instruction.Creator {

		/** 機能状態確認通知 */
		private static final int FUNCTIONAL_STATUS_NOTIFICATION = 0xFF;

		/** ログ：無効な呼状態 */
		private static final String LOG_INVALID_CALL_STATUS = "無効な呼状態です。";

		/** ログ：無効なスコープ識別子 */
		private static final String LOG_INVALID_SCOPE_ID = "無効なスコープ識別子です。";

		/** ログ：無効なキー識別子 */
		private static final String LOG_INVALID_KEY_ID = "無効なキー識別子です。";

		/** 呼状態Map */
		private static final Map<Integer, CallStatus> CALL_STATUS_MAP;
		static {
			/* マップの生成 */
			final Map<Integer, CallStatus> map = new HashMap<Integer, CallStatus>();

			// Call-state codes are sparse: 2, 5, 12 and anything above 18 are absent, so create
			// turns them into NullInstruction.
			map.put(0, CallStatus.LINECALLSTATE_IDLE);
			map.put(1, CallStatus.LINECALLSTATE_OFFERING);
			map.put(3, CallStatus.LINEDIALTONEMODE_INTERNAL);
			map.put(4, CallStatus.LINEDIALTONEMODE_EXTERNAL);
			map.put(6, CallStatus.LINECALLSTATE_RINGBACK);
			map.put(7, CallStatus.LINEBUSYMODE_STATION);
			map.put(8, CallStatus.LINEBUSYMODE_TRUNK);
			map.put(9, CallStatus.LINEBUSYMODE_UNAVAIL);
			map.put(10, CallStatus.LINECALLSTATE_SPECIALINFO);
			map.put(11, CallStatus.LINECALLSTATE_CONNECTED);
			map.put(13, CallStatus.LINECALLSTATE_ONHOLD);
			map.put(14, CallStatus.LINECALLSTATE_CONFERENCED);
			map.put(15, CallStatus.LINECALLSTATE_ONHOLDPENDCONF);
			map.put(16, CallStatus.LINECALLSTATE_ONHOLDPENDTRANSF);
			map.put(17, CallStatus.LINEDISCONNECTMODE_NORMAL);
			map.put(18, CallStatus.LINEDISCONNECTMODE_UNKNOWN);

			CALL_STATUS_MAP = map;
		}

		/** スコープ情報Map */
		private static final Map<Integer, Scope> SCOPE_MAP;
		static {
			/* マップの生成 */
			final Map<Integer, Scope> map = new HashMap<Integer, Scope>();

			// The scope comes from the top two bits of the second ECS byte, which gives values 0
			// to 3.
			map.put(0, Scope.NEW);
			map.put(1, Scope.CAPTURED);
			map.put(2, Scope.INCOMING);
			map.put(3, Scope.HOLD);

			SCOPE_MAP = map;
		}
		/** キー識別子Map */
		private static final Map<Integer, KeyType> KEY_TYPE_MAP;
		static {
			/* マップの生成 */
			final Map<Integer, KeyType> map = new HashMap<Integer, KeyType>();

			/* ファンクションキー以外のものを登録する */
			map.put(0x00, BasicKeyType.EXTENSION_KEY);
			// Key identifiers 0x01 to 0x28 are line keys 1 to 40; for example, 0x0A is
			// LINE_KEY_10, and 0x00 is the extension key.
			map.put(0x01, BasicKeyType.LINE_KEY_01);
			map.put(0x02, BasicKeyType.LINE_KEY_02);
			map.put(0x03, BasicKeyType.LINE_KEY_03);
			map.put(0x04, BasicKeyType.LINE_KEY_04);
			map.put(0x05, BasicKeyType.LINE_KEY_05);
			map.put(0x06, BasicKeyType.LINE_KEY_06);
			map.put(0x07, BasicKeyType.LINE_KEY_07);
			map.put(0x08, BasicKeyType.LINE_KEY_08);
			map.put(0x09, BasicKeyType.LINE_KEY_09);
			map.put(0x0A, BasicKeyType.LINE_KEY_10);
			map.put(0x0B, BasicKeyType.LINE_KEY_11);
			map.put(0x0C, BasicKeyType.LINE_KEY_12);
			map.put(0x0D, BasicKeyType.LINE_KEY_13);
			map.put(0x0E, BasicKeyType.LINE_KEY_14);
			map.put(0x0F, BasicKeyType.LINE_KEY_15);

			map.put(0x10, BasicKeyType.LINE_KEY_16);
			map.put(0x11, BasicKeyType.LINE_KEY_17);
			map.put(0x12, BasicKeyType.LINE_KEY_18);
			map.put(0x13, BasicKeyType.LINE_KEY_19);
			map.put(0x14, BasicKeyType.LINE_KEY_20);
			map.put(0x15, BasicKeyType.LINE_KEY_21);
			map.put(0x16, BasicKeyType.LINE_KEY_22);
			map.put(0x17, BasicKeyType.LINE_KEY_23);
			map.put(0x18, BasicKeyType.LINE_KEY_24);
			map.put(0x19, BasicKeyType.LINE_KEY_25);

			map.put(0x1A, BasicKeyType.LINE_KEY_26);
			map.put(0x1B, BasicKeyType.LINE_KEY_27);
			map.put(0x1C, BasicKeyType.LINE_KEY_28);
			map.put(0x1D, BasicKeyType.LINE_KEY_29);
			map.put(0x1E, BasicKeyType.LINE_KEY_30);
			map.put(0x1F, BasicKeyType.LINE_KEY_31);
			map.put(0x20, BasicKeyType.LINE_KEY_32);
			map.put(0x21, BasicKeyType.LINE_KEY_33);
			map.put(0x22, BasicKeyType.LINE_KEY_34);
			map.put(0x23, BasicKeyType.LINE_KEY_35);

			map.put(0x24, BasicKeyType.LINE_KEY_36);
			map.put(0x25, BasicKeyType.LINE_KEY_37);
			map.put(0x26, BasicKeyType.LINE_KEY_38);
			map.put(0x27, BasicKeyType.LINE_KEY_39);
			map.put(0x28, BasicKeyType.LINE_KEY_40);

			// 0x3F, the largest 6-bit identifier, is the meeting key, while 0x29 to 0x3E are not
			// mapped and are logged as invalid keys.
			map.put(0x3F, MeetingKeyType.KEY);

			KEY_TYPE_MAP = map;
		}

		/** 機能状態 */
		private static final Map<Integer, FunctionalStatus> FUNCTIONAL_STATUS;
		static {
			// 機能状態マップ作成
			final Map<Integer, FunctionalStatus> map = new HashMap<Integer, FunctionalStatus>();

			// Codes 0x00 to 0x08 are the only functional statuses accepted after a first byte of
			// 0xFF.
			map.put(0x00, FunctionalStatus.DISABLED);
			map.put(0x01, FunctionalStatus.DISABLED_CLEAR);
			map.put(0x02, FunctionalStatus.LOGGED_ON);
			map.put(0x03, FunctionalStatus.LOGGED_OFF);
			map.put(0x04, FunctionalStatus.NOT_READY);
			map.put(0x05, FunctionalStatus.READY);
			map.put(0x06, FunctionalStatus.WORK_NOT_READY);
			map.put(0x07, FunctionalStatus.WORK_READY);
			map.put(0x08, FunctionalStatus.CALL_INITIAL);

			// マップをread only設定
			FUNCTIONAL_STATUS = Collections.unmodifiableMap(map);
		}

		/**
		 * Reads exactly four bytes from the buffer's current position, whatever the outcome.
		 */
		@Override
		public Instruction create(ByteBuffer buffer) {

			// Assigned exactly once on each branch; every rejected value gets
			// NullInstruction.getInstance() instead of an exception.
			Instruction instruction;

			// コマンドコードを読み飛ばす
			buffer.get();
			// パラメータ数を読み飛ばす
			buffer.get();
			// ECSセットを読み出す
			final int ecs1 = buffer.get() & 0xff;
			// ECSセットを読み出す
			final int ecs2 = buffer.get() & 0xff;

			// 上位2ビットがスコープ、下位6ビットがキー識別子
			final int scopeTmp = (ecs2 & 0xff) >>> 6;
			// For example, second byte 0x85 (binary 1000 0101) gives scope 2, INCOMING, and key
			// 0x05, LINE_KEY_05.
			final int keyId = ecs2 & 0x3F;

			// On this branch the whole second byte is a status code rather than a scope and key;
			// for example, bytes FF 05 give READY.
			if (ecs1 == FUNCTIONAL_STATUS_NOTIFICATION) {

				// 機能状態確認通知の場合、機能状態を取得する
				if (!FUNCTIONAL_STATUS.containsKey(ecs2)) {

					// 機能状態Mapに定義されていない値は無視する
					LoggerManager.getLogger("kt.command.alpha")
							.warning(LOG_INVALID_CALL_STATUS);

					instruction = NullInstruction.getInstance();
				} else {
					instruction = new EcsInstruction(
							FUNCTIONAL_STATUS.get(ecs2));
				}
			} else {

				// 機能状態確認通知以外の場合は呼状態を取得する

				// 呼状態を取得する
				final CallStatus callStatus = CALL_STATUS_MAP.get(ecs1);

				// A call-state code missing from the table, such as 2, is logged, and the scope
				// and key are then not looked up.
				if (callStatus == null) {

					// 呼状態Mapに定義されていない値は無視する
					LoggerManager.getLogger("kt.command.alpha")
							.warning(LOG_INVALID_CALL_STATUS);

					instruction = NullInstruction.getInstance();

				} else {

					// The lookups run in order (call state, then scope, then key), so the logged
					// warning names the first field that failed.
					final Scope scope = SCOPE_MAP.get(scopeTmp);
					if (scope == null) {

						// スコープMapに定義されていない値は無視する
						LoggerManager.getLogger("kt.command.alpha")
								.warning(LOG_INVALID_SCOPE_ID);

						instruction = NullInstruction.getInstance();

					} else {

						// A key outside the table, such as 0x30, is logged and dropped even when
						// the call state and scope are valid.
						final KeyType keyType = KEY_TYPE_MAP.get(keyId);
						if (keyType == null) {

							// キーIDMapに定義されていない値は無視する
							LoggerManager.getLogger("kt.command.alpha")
									.warning(LOG_INVALID_KEY_ID);

							instruction = NullInstruction.getInstance();

						} else {

							// For example, bytes 0B 85 give a CONNECTED call state on scope
							// INCOMING for LINE_KEY_05.
							instruction = new EcsInstruction(callStatus, scope,
									keyType);
						}
					}
				}
			}

			return instruction;
		}
	}
}
