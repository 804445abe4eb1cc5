/*
 * Decodes a received audible-sound command into a ToneInstruction that starts or stops a tone;
 * toByteBuffer only throws, so this instruction can only be received. Creator reads four bytes,
 * maps the sound-type byte to a ToneType and wraps it in a Tone with a fixed zero frequency.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alphanx.NullInstruction;
import jp.co.renviza.kt.common.Tone;
import jp.co.renviza.kt.common.Tone.ToneType;
import jp.co.renviza.kt.common.ToneFrequency;
import jp.co.renviza.kt.common.ToneFrequency.Pattern;
import jp.co.renviza.kt.util.logging.LoggerManager;

public class AudibleSoundControl implements Instruction {

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	public static class Creator implements Instruction.Creator {

		/** ログ：無効な可聴音種別 */
		private static final String LOG_INVALID_SOUND_TYPE = "無効な可聴音種別です。";

		/**
		 * This single zero frequency value is shared by every Tone that this creator builds.
		 */
		private static final double[] cycleValue = { 0d };

		/**
		 * Reads exactly four bytes from the buffer's current position, whichever branch is taken.
		 */
		@Override
		public Instruction create(ByteBuffer buffer) {
			// コマンドコードを読み飛ばす
			buffer.get();
			// パラメータ数を読み飛ばす
			buffer.get();
			// 音種別を読み出す
			final int soundType = buffer.get() & 0xff;
			// 未使用のパラメータを読み飛ばす
			buffer.get();

			final ToneType toneType;
			// Sound types 0 to 10 each map to exactly one ToneType; for example, byte 0x05 gives
			// RBT.
			switch (soundType) {
			case 0:
				toneType = ToneType.OFF;
				break;
			case 1:
				toneType = ToneType.CDT;
				break;
			case 2:
				toneType = ToneType.BT;
				break;
			case 3:
				toneType = ToneType.PDT;
				break;
			case 4:
				toneType = ToneType.SDT;
				break;
			case 5:
				toneType = ToneType.RBT;
				break;
			case 6:
				toneType = ToneType.HOLD;
				break;
			case 7:
				toneType = ToneType.ROT;
				break;
			case 8:
				toneType = ToneType.BT380;
				break;
			case 9:
				toneType = ToneType.SRBT;
				break;
			case 10:
				toneType = ToneType.CONGESTION;
				break;
			// Any other value, such as 11, is logged and yields NullInstruction instead of a tone.
			default:
				LoggerManager.getLogger("kt.command.alpha")
						.warning(LOG_INVALID_SOUND_TYPE);
				return NullInstruction.getInstance();
			}
			// Only type 0, OFF, stops the tone; every other accepted type starts it.
			final boolean isStart;
			if (toneType.equals(ToneType.OFF)) {
				isStart = false;
			} else {
				isStart = true;
			}

			final ToneFrequency toneFrequency = new ToneFrequency(cycleValue,
					Pattern.SINGLE);
			final Tone tone = new Tone(toneType, toneFrequency,
					toneType.getPattern(), 0l, false);

			// The tone always targets NxToneId.SGC_TONE, whatever the sound type.
			return new ToneInstruction(NxToneId.SGC_TONE, tone, isStart);
		}
	}
}
