/*
 * Carries one decoded tone command: the tone-source id, the Tone and a start/stop flag, all fixed
 * at construction. ToneControl.Creator sets the flag to false only for the OFF tone type.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.common.Tone;
import jp.co.renviza.kt.util.Utils;

/**
 * 装飾音・呼出音命令。<br>
 * 
 */
public class ToneInstruction implements Instruction {
	private final ToneId id;
	private Tone tone = null;
	/** 繰返し設定があるかどうか */
	private boolean isLoop = false;
	/** 開始コマンドがどうかのフラグ。 */
	private boolean isStart = false;

	public ToneInstruction(ToneId id, Tone tone, boolean isStart) {
		this.id = id;
		this.tone = tone;
		this.isStart = isStart;
	}

	public ToneId getId() {
		return id;
	}

	/**
	 * Compares only the ids, so two instructions for the same source match whatever their tones.
	 */
	public boolean equalsId(ToneInstruction aToneInstruction) {
		return Utils.isEqual(id, aToneInstruction.id);
	}

	public Tone getTone() {
		return tone;
	}

	public boolean isLoop() {
		return isLoop;
	}

	/**
	 * 開始コマンドがどうかのフラグ。
	 * 
	 * @return true・・・開始　false・・・終了
	 */
	public boolean isStart() {
		return isStart;
	}

	public ByteBuffer toByteBuffer(ByteBuffer aByteBuffer) {
		throw new UnsupportedOperationException();
	}
}
