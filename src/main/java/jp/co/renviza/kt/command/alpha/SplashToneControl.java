/*
 * Decodes a four-byte splash tone command into a ToneInstruction under NxToneId.STC_TONE, or into
 * the NullInstruction singleton on bad input. PB1 supplies the mute flag, a duration code and the
 * tone type. PB2 is read whole as a broadcast chime type for BC_CHIME. For other types, PB2
 * supplies a single frequency taken from its lowest usable set bit. The result always carries a
 * SINGLE frequency pattern, and the outer class's serialisation always throws.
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
 * SPR-TONE-CONTROL<br>
 * <br>
 * PB1:<br>
 * bit7:ミュート(1:ミュート)<br>
 * bit6-bit4:持続(0:デフォルト 1:3 2:6 3:9 それ以外:無効)<br>
 * bit3-bit0:スプラッシュトーン種別<br>
 * ===<br>
 * 0H 無鳴動<br>
 * 1H - 3H SPR-1 - SPR-3<br>
 * 4H LSP<br>
 * 5H TIM<br>
 * 6H SSA<br>
 * 7H KBT<br>
 * 8H - 9H SIR-1 - SIR-2<br>
 * AH CTL<br>
 * BH ERT<br>
 * CH OKT<br>
 * DH BC-CHIME<br>
 * EH-FH 無効<br>
 * ===<br>
 * PB2:（DHの場合）<br>
 * bit7-bit0:放送チャイム種別<br>
 * （その他の場合）スプラッシュトーンの周波数（最下位の有効ビットのみ使用）<br>
 * bit7:2000Hz<br>
 * bit6:1280Hz<br>
 * bit5:1000Hz<br>
 * bit4:800Hz<br>
 * bit3:640Hz<br>
 * bit2:500Hz<br>
 * bit1:400Hz<br>
 * bit0:無効<br>
 * <br>
 */

public class SplashToneControl implements Instruction {


	/**
	 * Frequency in Hz indexed by PB2 bit position. It sits on the outer class and the nested
	 * Creator reads it directly. Entry 0 is never chosen.
	 */
	private static final double[] cycleBitHz = {
		0, 400, 500, 640, 800, 1000, 1280, 2000,
	};


	/**
	 * インスタンス生成
	 *
	 */
	public static class Creator implements Instruction.Creator {

		private static final String LOG_INVALID_TIMING = "無効なタイミングパターンです。";
		private static final String LOG_INVALID_FREQENCY_PATTERN = "無効な周波数パターンです。";

		/**
		 * Validation happens in order: the tone type is checked before the duration. An unknown
		 * type (0x0E-0x0F) or a duration code of 4-7 therefore returns NullInstruction, even when
		 * the type is OFF.
		 */
		@Override
		public Instruction create(ByteBuffer buffer) {

			Tone.ToneType toneType = null;
			boolean isMute = false;
			boolean isStart = false;
			ToneFrequency frequencies = null;
			Chime chime = null;
			long cycle = 0;

			//
			// 先頭2バイトはskip
			//
			buffer.get();
			buffer.get();

			int parameter1 = buffer.get() & 0xFF;
			int parameter2 = buffer.get() & 0xFF;

			int mute = parameter1 >>> 7;

			if (mute == 1) {
				isMute = true;
			}

			int cyclePattern = (parameter1 & 0x70) >> 4;
			int ringToneId = parameter1 & 0x0F;

			switch (ringToneId) {
				case 0x00:
					toneType = Tone.ToneType.OFF;
					break;
				case 0x01:
					toneType = Tone.ToneType.SPR_1;
					break;
				case 0x02:
					toneType = Tone.ToneType.SPR_2;
					break;
				case 0x03:
					toneType = Tone.ToneType.SPR_3;
					break;
				case 0x04:
					toneType = Tone.ToneType.LSP;
					break;
				case 0x05:
					toneType = Tone.ToneType.TIM;
					break;
				case 0x06:
					toneType = Tone.ToneType.SSA;
					break;
				case 0x07:
					toneType = Tone.ToneType.KBT;
					break;
				case 0x08:
					toneType = Tone.ToneType.SIR_1;
					break;
				case 0x09:
					toneType = Tone.ToneType.SIR_2;
					break;
				case 0x0A:
					toneType = Tone.ToneType.CTL;
					break;
				case 0x0B:
					toneType = Tone.ToneType.ERT;
					break;
				case 0x0C:
					toneType = Tone.ToneType.OKT;
					break;
				case 0x0D:
					toneType = Tone.ToneType.BC_CHIME;
					break;
				default:
					LoggerManager.getLogger("jp.co.renviza.kt.command.alpha").warning(LOG_INVALID_TIMING);
					return NullInstruction.getInstance();
			}

			//
			// 無鳴動以外は鳴動開始とする
			//
			if (toneType.equals(Tone.ToneType.OFF)) {
				isStart = false;
			} else {
				isStart = true;
			}

			//
			// 音パターンから持続を取得
			//
			switch(cyclePattern) {

			// Duration codes 0-3 map to -1, 3, 6 and 9. For example, PB1 0x23 gives duration 6
			// with SPR_3.
			case 0:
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

			// 音の高さ

			int cycleCount = 1;

			// The array always holds exactly one entry. If PB2 has none of bits 1-7 set, that
			// entry stays 0.
			double[] cycleValue = new double[cycleCount];

			//
			// チャイムならば
			//
			if (toneType.equals(Tone.ToneType.BC_CHIME)) {

				// The whole PB2 byte, 0-255, is passed to the broadcast chime lookup, and the
				// chime type, ring mode and ring count are left undefined or 0.
				Chime.BroadcastChimeType bcChimeType =
					Chime.BroadcastChimeType.getBroadcastChimeType(parameter2);

				//
				// 放送チャイムとして、ここではチャイムと放送チャイム両方の情報を持ち
				// あとで識別するようにする
				//
				chime = new Chime(
						Chime.ChimeType.UNDEFINED, bcChimeType, Chime.RingChimeMode.UNDEFINED, 0);

				cycleValue[0] = 0;

			} else {

				// 配列index
				int vIndex = 0;

				//
				// 8個分周波数の周波数をParameter2の各ビットとマッチング
				//
				for (int i = 0; i < cycleBitHz.length; i++) {

					//
					// 該当ビットが1の場合で、bit0(0Hz)以外は周波数に設定
					//
					if (((parameter2 >> i) & 0x01) == 1 && i != 0) {
						// The loop stops after the first match, so the lowest set bit wins. For
						// example, PB2 0x28 (bits 3 and 5) gives 640 Hz, not 1000.
						cycleValue[vIndex] = cycleBitHz[i];
						vIndex++;
						if (vIndex >= cycleCount) {
							break;
						}
					}
				}

			}

			//
			// スプラッシュは常に単音
			//
			frequencies = new ToneFrequency(cycleValue, ToneFrequency.Pattern.SINGLE);

			Tone tone = null;

			// For BC_CHIME the frequency object built above is not passed to the Tone; only the
			// chime and duration are.
			if (toneType.equals(Tone.ToneType.BC_CHIME)) {

				//
				// チャイムは特殊処理（チャイム種別のトーンのみ）
				//
				tone = new Tone(toneType, chime, cycle, isMute);

			} else {

				//
				// 一般的なトーンはこのまま処理
				//
				tone = new Tone(toneType, frequencies, toneType.getPattern(), cycle, isMute);

			}

			//
			// 外部用Instructionを構築
			//
			return new ToneInstruction(NxToneId.STC_TONE, tone, isStart);

		}

	}

	/**
	 * バイナリ処理
	 */
	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		// 実装不要
		throw new UnsupportedOperationException();
	}

}
