/*
 * Decodes a duration-timer command into a DurationTimerControl that holds a start/stop action and
 * an up/down count mode, which callers read through the getters. toByteBuffer only throws, so this
 * instruction can only be received.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

public class DurationTimerControl implements Instruction {

	/** アクション：開始 */
	public static final int ACTION_START = 0x00;

	/** アクション：停止 */
	public static final int ACTION_STOP = 0x01;

	/** カウントモード：UP */
	public static final int COUNT_MODE_UP = 0x00;

	/** カウントモード：DOWN */
	public static final int COUNT_MODE_DOWN = 0x01;

	/** アクション */
	private int action = 0;

	/** カウントモード */
	private int countMode = 0;

	/**
	 * コンストラクタ
	 * 
	 * @param action
	 *            アクション
	 * @param countMode
	 *            カウントモード
	 */
	public DurationTimerControl(int action, int countMode) {
		this.action = action;
		this.countMode = countMode;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	/**
	 * アクションを取得します。
	 * 
	 * @return アクション
	 */
	public int getAction() {
		return this.action;
	}

	/**
	 * カウントモードを取得します。
	 * 
	 * @return カウントモード
	 */
	public int getCountMode() {
		return this.countMode;
	}

	public static class Creator implements Instruction.Creator {

		/**
		 * Reads exactly four bytes: the command code, the parameter count, the action and the
		 * count mode.
		 */
		@Override
		public Instruction create(ByteBuffer buffer) {
			// コマンドコードを読み飛ばす
			buffer.get();
			// パラメータ数を読み飛ばす
			buffer.get();
			// アクションを読み出す
			final int action = buffer.get() & 0xff;
			// カウントモードを読み出す
			final int countMode = buffer.get() & 0xff;

			// Keeps only bit 0 of each byte, so the values always equal one of the constants; for
			// example, action byte 0x03 becomes 1, which is ACTION_STOP.
			final DurationTimerControl durationTimerControl = new DurationTimerControl(
					action & 0x01, countMode & 0x01);

			return durationTimerControl;
		}

	}
}
