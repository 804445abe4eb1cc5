/*
 * Decodes a four-byte command into an immutable holder of eight one-bit switch values, seven taken
 * from PB1 bits 0-6 and one from PB2 bit 0. After the two leading bytes are skipped, the creator
 * masks each bit out and passes it to the constructor. The getters return the stored 0 or 1
 * values.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * SPEAKER-MIC_HANDSET-PASS-CONTROL<br>
 *<br>
 * 構造<br>
 * PB1:<br>
 * bit0：HS<br>
 * bit1：HSV<br>
 * bit2：SP<br>
 * bit3：MIC<br>
 * bit4：GV<br>
 * bit5：ST<br>
 * bit6：EXT<br>
 * PB2:<br>
 * bit0：HF<br>
 * <br>
 */

public class SpeakerMicHandsetPassControl implements Instruction {

	private int hs = 0;
	private int hsv = 0;
	private int sp = 0;
	private int mic = 0;
	private int gv = 0;
	private int st = 0;
	private int ext = 0;
	private int hf = 0;

	public SpeakerMicHandsetPassControl(int hs, int hsv, int sp, int mic, int gv, int st, int ext, int hf) {
		this.hs = hs;
		this.hsv = hsv;
		this.sp = sp;
		this.mic = mic;
		this.gv = gv;
		this.st = st;
		this.ext = ext;
		this.hf = hf;

	}

	/**
	 * インスタンス生成
	 *
	 */
	public static class Creator implements Instruction.Creator {

		@Override
		public Instruction create(ByteBuffer buffer) {

			SpeakerMicHandsetPassControl newInstance = null;

			//先頭2バイトはskip
			buffer.get();
			buffer.get();

			// PB1 bit 7 and PB2 bits 1-7 are read but ignored, so every field ends up either 0 or
			// 1. For example, PB1 0x45 sets hs, sp and ext to 1.
			int parameter1 = buffer.get() & 0xFF;
			int parameter2 = buffer.get() & 0xFF;

			// パラメタ１からビットフィールドでマッピング
			int hs=(parameter1)&0x01;
			int hsv=(parameter1>>>1)&0x01;
			int sp=(parameter1>>>2)&0x01;
			int mic=(parameter1>>>3)&0x01;
			int gv=(parameter1>>>4)&0x01;
			int st=(parameter1>>>5)&0x01;
			int ext=(parameter1>>>6)&0x01;

			//
			// パラメタ２の内容
			//
			int hf = (parameter2)&0x01;

			newInstance = new SpeakerMicHandsetPassControl(hs, hsv, sp, mic, gv, st, ext, hf);

			return newInstance;

		}

	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		// 実装不要
		throw new UnsupportedOperationException();
	}

	public int getHs() {
		return hs;
	}

	public int getHsv() {
		return hsv;
	}

	public int getSp() {
		return sp;
	}

	public int getMic() {
		return mic;
	}

	public int getGv() {
		return gv;
	}

	public int getSt() {
		return st;
	}

	public int getExt() {
		return ext;
	}

	public int getHf() {
		return hf;
	}

}
