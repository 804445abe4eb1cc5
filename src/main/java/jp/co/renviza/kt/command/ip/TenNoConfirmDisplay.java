/*
 * Decodes a TEN confirmation display instruction. It always reads a result code, and reads a TEN
 * number only when the result is 0. Instead of rejecting a declared length that does not fit that
 * layout, it records a validity flag. It then moves to the end of the declared data. Encoding is
 * not supported.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * 着信TEN確認表示指示命令に対するコラボレーターです.
 * 
 */
public class TenNoConfirmDisplay implements Instruction {
	
	/**
	 * Result codes to compare against getResult(). Only RESULT_OK (0) makes the creator read a TEN
	 * number.
	 */
	public static final int RESULT_OK = 0x0000;
	
	public static final int RESULT_AUTH_FAILED = 0x0001;
	
	public static final int RESULT_TEN_BUSY = 0x0002;
	
	public static final int RESULT_CONGESTION = 0x0005;
	
	public static final int RESULT_TEN_OUT_OF_RANGE = 0x0006;
	
	public static final int RESULT_AUTO_RECOGNITION_ERROR = 0x0007;
	
	public static final int RESULT_DEVICE_TYPE_ERROR = 0x0008;
	
	public static final int RESULT_ENTERING_ERROR = 0x0009;
	
	public static final int RESULT_MODEL_CODE_ILLEGAL = 0x000B;
	
	public static final int RESULT_TEN_FULL = 0x000C;
	
	public static final int RESULT_TEN_MISSING = 0x000E;
	
	public static final int RESULT_EXTENSION_NO_BUSY = 0x000F;


	public static class Creator implements Instruction.Creator {

		@Override
		public Instruction create(ByteBuffer buffer) {
			int length = buffer.getShort() & 0xFFFF;
			int dataStartPosition = buffer.position();
			
			int tenNo = 0;
			
			int result = buffer.getShort() & 0xFFFF;
			if (result == 0) {
				// On any non-zero result, tenNo stays 0 and no further bytes are read here.
				tenNo = buffer.getShort() & 0xFFFF;
			}
			
			// A success needs length 4 (result plus TEN number), and any other result needs length
			// 2. For example, result 6 with length 4 is marked invalid, and its extra two bytes
			// are skipped by the repositioning below.
			boolean isValid = true;
			if (result == 0) {
				if (length != 4) {
					isValid = false;
				}
			} else {
				if (length != 2) {
					isValid = false;
				}
			}
			
			((Buffer) buffer).position(dataStartPosition + length);
			return new TenNoConfirmDisplay(result, tenNo, isValid);
		}
	}
	
	private int result = 0;
	
	private int tenNo = 0;
	
	private boolean isValid = false;

	public TenNoConfirmDisplay(int result, int tenNo, boolean isValid) {
		this.result = result;
		this.tenNo = tenNo;
		this.isValid = isValid;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}
	
	public int getResult() {
		return result;
	}

	public int getTenNo() {
		return tenNo;
	}

	/**
	 * Parsing continues even when the length does not fit, so callers must check this before
	 * trusting tenNo.
	 */
	public boolean isValid() {
		return isValid;
	}

}
