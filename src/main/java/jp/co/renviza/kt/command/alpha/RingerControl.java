/*
 * Decodes a four-byte ringer command into a ToneInstruction under NxToneId.RGC_TONE, or into the
 * NullInstruction singleton when the tone ID is not recognised. Creator.create skips two bytes and
 * reads PB1 and PB2. From PB1 it takes the mute flag, the three-bit pattern and the tone ID. PB2
 * is then read as one of three things: chime kind and ring count for the chime ID, a melody number
 * for the melody ID, or frequency bits for every other ID. The outer class only carries the
 * instruction type, and its serialisation always throws.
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
 * RINGER-CONTROL<br>
 * <br>
 * 構造<br>
 * PB1:<br>
 * 　　bit7:ミュート(1:ミュート)<br>
 * 　　bit6-4:音パターン(0:一度鳴り 1:二度鳴り2.0 2:二度鳴り1.0 3:三度鳴り 4:四度鳴り)<br>
 * 　　　　　 チャイムの場合は鳴動モード<br>
 * 　　bit3-0:着信トーンID(0:無鳴動 1:CR-トーン,2:WNR-トーン 3:IR-トーン 4:CIR-トーン 5:TIR-トーン 6:SIR-トーン 7:LIR-トーン 8:旋律トーン 9:DOT-1 A:DOT-2 B:CHIME)<br>
 * PB2:着信パターンID<br>
 * 　　着信トーンIDに8Hが指定された場合 着信パターンID(00H-07H,80H-87H)に応じたメロディとなる<br>
 * 　　着信トーンIDにBHが指定された場合 bit2-0:チャイム種別 bit7-3:鳴動回数-1<br>
 * 　　それ以外の場合 着信パターンIDの各ビットに応じた周波数パターンとなる<br>
 * <br>
 */

public class RingerControl implements Instruction {



	/**
	 * インスタンス生成
	 *
	 */
	public static class Creator implements Instruction.Creator {

		/**
		 * Only PB2 values 0x00-0x07 and 0x80-0x87 map to a melody number, and any other value
		 * leaves it at -1.
		 */
		private static final int INCOMING_MELODY_INTERNAL_START = 0x00;
		private static final int INCOMING_MELODY_INTERNAL_END = 0x07;
		private static final int INCOMING_MELODY_USER_START = 0x80;
		private static final int INCOMING_MELODY_USER_END = 0x87;

		/**
		 * Frequency in Hz for each PB2 bit, indexed by bit position. Bit 0 holds 0 and the loop
		 * below never selects it.
		 */
		private static double[] CYCLE_BIT_HZ = {
			0, 400, 500, 640, 800, 1000, 1280, 2000
		};

		/**
		 * Consumes exactly four bytes from the buffer's current position, and ByteBuffer.get
		 * throws BufferUnderflowException if fewer remain.
		 */
		@Override
		public Instruction create(ByteBuffer buffer) {

			Tone.ToneType toneType = null;
			boolean isMute = false;
			boolean isStart = false;
			ToneFrequency frequencies = null;
			ToneFrequency.Pattern pattern = ToneFrequency.Pattern.SINGLE;
			Chime chime = null;
			long cycle = 0;

			//
			// 先頭2バイトはskip
			//
			buffer.get();
			buffer.get();

			// Masking with 0xFF turns the signed byte into 0-255, so the shifts and range checks
			// below never see negative values.
			int parameter1 = buffer.get() & 0xFF;
			int parameter2 = buffer.get() & 0xFF;

			int mute = parameter1 >>> 7;

			if (mute == 1) {
				isMute = true;
			}

			// Takes bits 6-4 of PB1, giving 0-7. The tone branch reads this as the sound pattern
			// and the chime branch rereads the same bits as the ring mode.
			int cyclePattern = (parameter1 & 0x70) >> 4;
			int ringToneId = parameter1 & 0x0F;

			// IDs 0x0C-0x0F reach the default case, which logs a warning and returns the
			// NullInstruction singleton without building a tone.
			switch (ringToneId) {
				case 0x00:
					toneType = Tone.ToneType.OFF;
					break;
				case 0x01:
					toneType = Tone.ToneType.CR;
					break;
				case 0x02:
					toneType = Tone.ToneType.WNR;
					break;
				case 0x03:
					toneType = Tone.ToneType.IR;
					break;
				case 0x04:
					toneType = Tone.ToneType.CIR;
					break;
				case 0x05:
					toneType = Tone.ToneType.TIR;
					break;
				case 0x06:
					toneType = Tone.ToneType.SIR;
					break;
				case 0x07:
					toneType = Tone.ToneType.LIR;
					break;
				case 0x08:
					toneType = Tone.ToneType.MELODY;
					break;
				case 0x09:
					toneType = Tone.ToneType.DOT_1;
					break;
				case 0x0A:
					toneType = Tone.ToneType.DOT_2;
					break;
				case 0x0B:
					toneType = Tone.ToneType.CHM;
					break;
				default:
					LoggerManager.getLogger("jp.co.renviza.kt.command.alpha").warning("タイミングパターンが無効です。");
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
			// チャイムならば
			//
			if (toneType.equals(Tone.ToneType.CHM)) {

				// PB2 bits 7-3 hold the ring count minus one, so 0 means one ring and 0x1F means
				// 32. For example, PB2 0x1A gives chime kind 2 and three rings.
				int ringMode = (parameter1 & 0x70) >> 4;
				int chimeKind = parameter2 & 0x07;
				int ringTimes = (parameter2 & 0xF8) >> 3;
				ringTimes++;

				Chime.ChimeType chimeType = Chime.ChimeType.getChimeType(chimeKind);
				Chime.RingChimeMode ringChimeMode = Chime.RingChimeMode.getRingChimeMode(ringMode);

				//
				// 放送種別は未定
				//
				chime = new Chime(chimeType, Chime.BroadcastChimeType.UNDEFINED, ringChimeMode, ringTimes);

			} else {

				//
				// 音パターンを取得
				//
				switch(cyclePattern) {

				case 0:
					pattern = ToneFrequency.Pattern.SINGLE;
					break;

				case 1:
					pattern = ToneFrequency.Pattern.DOUBLE_SLOW;
					break;

				case 2:
					pattern = ToneFrequency.Pattern.DOUBLE_FAST;
					break;

				case 3:
					pattern = ToneFrequency.Pattern.TRIPLE;
					break;

				case 4:
					pattern = ToneFrequency.Pattern.QUAD;
					break;

				default:
					pattern = ToneFrequency.Pattern.SINGLE;
					break;

				}

				// 音の高さ
				int cycleCount = cyclePattern;

				//
				// 1度鳴りと2度鳴り2.0の場合は +1 する
				//
				if (cyclePattern == 0 || cyclePattern == 1) {
					// Pattern 0 yields one frequency and pattern 1 yields two. Patterns 2-4 use
					// their own value as the count. Patterns 5-7 also use their value, giving
					// arrays of 5-7 entries, while the pattern falls back to SINGLE.
					cycleCount = cyclePattern + 1;
				}

				// Entries that no set PB2 bit fills stay at 0.0, for example when PB2 is 0 or has
				// fewer set bits than the count.
				double[] cycleValue = new double[cycleCount];

				// 配列index
				int vIndex = 0;

				//
				// 8個分周波数の周波数をParameter2の各ビットとマッチング
				//
				for (int i = 0; i < CYCLE_BIT_HZ.length; i++) {

					//
					// 該当ビットが1の場合で、bit0(0Hz)以外は周波数に設定
					//
					if (((parameter2 >> i) & 0x01) == 1 && i != 0) {
						// Bits are scanned from low to high, so the lowest set bits win. With
						// pattern 2 and PB2 0x16 (bits 1, 2 and 4), the count is 2 and the result
						// is [400, 500]; 800 is never reached.
						cycleValue[vIndex] = CYCLE_BIT_HZ[i];
						vIndex++;
						if (vIndex >= cycleCount) {
							break;
						}
					}
				}

				//
				// 周波数パターン
				//
				frequencies = new ToneFrequency(cycleValue, pattern);
			}

			// デフォルトの持続ミリ秒
			cycle = -1;

			// 持続ミリ秒を0とするもの
			if (toneType.equals(Tone.ToneType.CR)
					|| toneType.equals(Tone.ToneType.WNR)
					|| toneType.equals(Tone.ToneType.IR)
					|| toneType.equals(Tone.ToneType.CIR)
					|| toneType.equals(Tone.ToneType.TIR)
					|| toneType.equals(Tone.ToneType.SIR)) {

				// Only CR, WNR, IR, CIR, TIR and SIR get a duration of 0. LIR, melody, DOT, chime
				// and OFF keep -1.
				cycle = 0;
			}

			Tone tone = null;

			if (toneType.equals(Tone.ToneType.CHM)) {

				//
				// チャイムは特殊処理（チャイム種別のトーンのみ）
				//
				tone = new Tone(toneType, chime, cycle, isMute);

			} else if (toneType.equals(Tone.ToneType.MELODY)) {

				int melodyNo = -1;

				if (parameter2 >= INCOMING_MELODY_INTERNAL_START &&
						parameter2 <= INCOMING_MELODY_INTERNAL_END) {
					// Internal melodies 0x00-0x07 become numbers 1-8, and user melodies 0x80-0x87
					// become 9-16. For example, 0x83 gives 3 + 7 + 2 = 12.
					melodyNo = parameter2 + 1;
				} else if (parameter2 >= INCOMING_MELODY_USER_START && parameter2 <= INCOMING_MELODY_USER_END) {
					melodyNo = (parameter2 - INCOMING_MELODY_USER_START) + 7 + 2;
				}

				//
				// 旋律はここで処理
				//
				tone = new Tone(toneType, melodyNo, isMute);

			} else {

				//
				// 一般的なトーンはこのまま処理
				//
				tone = new Tone(toneType, frequencies, toneType.getPattern(), cycle, isMute);

			}

			//
			// 外部用Instructionを構築
			//
			return new ToneInstruction(NxToneId.RGC_TONE, tone, isStart);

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
