/*
 * Decodes a received tone-control command into a ToneInstruction. Creator.create reads two
 * parameter bytes and splits the first into mute, timing and tone-type fields. It reads the second
 * as a frequency bit mask, or as a chime type when the tone type is the broadcast chime. Invalid
 * tone-type or timing values are logged and produce the shared NullInstruction instead. The
 * instruction itself can only be decoded; serialising it throws.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alphanx.NullInstruction;
import jp.co.renviza.kt.common.Chime;
import jp.co.renviza.kt.common.Tone;
import jp.co.renviza.kt.common.ToneFrequency;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 装飾音・呼出音鳴動制御。
 * <p>
 * NX: 2b-01H T→A 装飾音・呼出音鳴動制御 ICM:TNC
 * </p>
 * 
 */
public class ToneControl implements Instruction {
	public ByteBuffer toByteBuffer(ByteBuffer aByteBuffer) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@link ToneControl}を生成するファクトリクラス。
	 */
	public static class Creator implements Instruction.Creator {
		/**
		 * 周波数パターンの情報が無効である時のログ
		 */
		private static final String LOG_INVALID_FREQENCY_PATTERN = "無効な周波数パターンです。";
		/**
		 * タイミングパターンの値が無効である時のログ
		 */
		private static final String LOG_INVALID_TIMING = "無効なタイミングパターンです。";

		/**
		 * 周波数パターンの各ビットに対応する周波数。<br>
		 * 0ビット目はダミーとして定義しておく。
		 */
		private static final double cycleBitHz[] = { 0, 400, 500, 640, 800, 1000, 1280, 2000 };

		/**
		 * Consumes exactly four bytes from the current position: two skipped bytes, then the two
		 * parameter bytes. Example: a first parameter of 0x95 gives mute bit 1. It gives timing
		 * (0x95 & 0x70) >> 4 = 1, so cycle 3. It gives tone type 0x95 & 0x0f = 5, so TIM.
		 */
		public Instruction create(ByteBuffer aByteBuffer) {
			boolean isMute = false;
			boolean isStart = false;
			long cycle = 0;
			ToneFrequency frequencies;
			Tone.ToneType toneType;
			Chime chime = null;

			// 起動アドレス飛ばす。
			aByteBuffer.get();
			// データ単位飛ばす。
			aByteBuffer.get();
			// 制御機能のビットマスクパターン
			int parameter1 = aByteBuffer.get() & 0xff;
			// 周波数パターンもしくはチャイム種別のビットマスクパターン
			int parameter2 = aByteBuffer.get() & 0xff;

			// ミュート制御
			int mute = parameter1 >>> 7;
			// parameter1 is masked to 0..255, so the unsigned shift by 7 leaves only the top bit,
			// 0 or 1.
			if (mute == 1) {
				isMute = true;
			}

			// タイミングパターン
			int timing = (parameter1 & 0x70) >> 4;

			// トーン種別
			switch (parameter1 & 0x0f) {
			case 0:
				toneType = Tone.ToneType.OFF;
				break;
			case 1:
				toneType = Tone.ToneType.SPR_1;
				break;
			case 2:
				toneType = Tone.ToneType.SPR_2;
				break;
			case 3:
				toneType = Tone.ToneType.SPR_3;
				break;
			case 4:
				toneType = Tone.ToneType.LSP;
				break;
			case 5:
				toneType = Tone.ToneType.TIM;
				break;
			case 6:
				toneType = Tone.ToneType.SSA;
				break;
			case 7:
				toneType = Tone.ToneType.KBT;
				break;
			case 8:
				toneType = Tone.ToneType.SIR_1;
				break;
			case 9:
				toneType = Tone.ToneType.SIR_2;
				break;
			case 10:
				toneType = Tone.ToneType.CTL;
				break;
			case 11:
				toneType = Tone.ToneType.ERT;
				break;
			case 12:
				toneType = Tone.ToneType.OKT;
				break;
			case 13:
				toneType = Tone.ToneType.BC_CHIME;
				break;
			// Low-nibble values 14 and 15 have no tone type, so decoding stops here before timing
			// is checked.
			default:
				LoggerManager.getLogger("jp.co.renviza.kt.command.alpha").warning(LOG_INVALID_TIMING);
				return NullInstruction.getInstance();
			}

			// 停止情報か
			if (toneType.equals(Tone.ToneType.OFF)) {
				isStart = false;
			} else {
				isStart = true;
			}

			// トーン出力時間
			switch (timing) {
			case 0:
				// Timing 0 yields -1 rather than a count; timings 4 to 7 are rejected below.
				cycle = -1;
				break;
			case 1:
				cycle = 3;
				break;
			case 2:
				cycle = 6;
				break;
			case 3:
				cycle = 9;
				break;
			default:
				LoggerManager.getLogger("jp.co.renviza.kt.command.alpha").warning(LOG_INVALID_FREQENCY_PATTERN);
				return NullInstruction.getInstance();
			}

			// パターンは単一一つのみ
			int cycleCount = 1;
			double cycleValue[] = new double[cycleCount];
			if (toneType.equals(Tone.ToneType.BC_CHIME)) {
				Chime.BroadcastChimeType bcChimeType = Chime.BroadcastChimeType.getBroadcastChimeType(parameter2);
				// チャイム種別を設定する。
				chime = new Chime(Chime.ChimeType.UNDEFINED, bcChimeType, Chime.RingChimeMode.UNDEFINED, 0);
				// 周波数は関係なし。とりあえず０を返しておく。
				cycleValue[0] = 0;
			} else {
				// 周波数パターン
				int vIndex = 0;
				// Scans bits 1 to 7 upward and keeps only the lowest set bit, because the array
				// holds one value; bit 0 is ignored. Example: 0x18 sets bits 3 and 4 and gives 640
				// Hz. With no bit from 1 to 7 set, the value stays 0.
				for (int i = 0; i < cycleBitHz.length; i++) {
					if (((parameter2 >> i) & 1) == 1) {
						if (i != 0) {
							cycleValue[vIndex++] = cycleBitHz[i];
							if (vIndex >= cycleCount) {
								break;
							}
						}
					}
				}
			}

			// 無繰り返し（単一周波数）パターン
			frequencies = new ToneFrequency(cycleValue, ToneFrequency.Pattern.SINGLE);

			Tone tone;
			// The chime branch does not use the frequencies built above; other types take their
			// pattern from the tone type.
			if (toneType.equals(Tone.ToneType.BC_CHIME)) {
				tone = new Tone(toneType, chime, cycle, isMute);
			} else {
				tone = new Tone(toneType, frequencies, toneType.getPattern(), cycle, isMute);
			}

			return new ToneInstruction(NxToneId.TNC_TONE, tone, isStart);
		}
	}
}
