/*
 * Inbound command carrying a connect mode and eight status bytes, each expanded into a BitSet.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import jp.co.renviza.kt.command.Instruction;

public class DspSwitch implements Instruction {

	private int connectMode = 0;
	private List<BitSet> statusList;

	public DspSwitch(int connectMode, List<BitSet> statusList) {
		this.connectMode = connectMode;
		this.statusList = statusList;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	public int getConnectMode() {
		return connectMode;
	}

	/**
	 * Returns the list built by the creator itself, not a copy.
	 */
	public List<BitSet> getStatus() {
		return statusList;
	}

	public static class Creator implements Instruction.Creator {
		@Override
		public Instruction create(ByteBuffer buffer) {
			int length = buffer.getShort() & 0x0000FFFF;
			int dataStartPosition = buffer.position();
			int connectMode = buffer.getShort() & 0x0000FFFF;
			List<BitSet> statusList = new ArrayList<BitSet>();
			// Exactly eight status bytes are read, and bit i of a byte becomes index i of its set,
			// so 0x05 sets indexes 0 and 2.
			for (int i = 0; i < 8; i++) {
				BitSet status = new BitSet(8);
				status.clear();
				int tempStatus = buffer.get() & 0x000000FF;
				if ((tempStatus & 0x01) == 0x01) {
					status.set(0);
				}
				if ((tempStatus & 0x02) == 0x02) {
					status.set(1);
				}
				if ((tempStatus & 0x04) == 0x04) {
					status.set(2);
				}
				if ((tempStatus & 0x08) == 0x08) {
					status.set(3);
				}
				if ((tempStatus & 0x10) == 0x10) {
					status.set(4);
				}
				if ((tempStatus & 0x20) == 0x20) {
					status.set(5);
				}
				if ((tempStatus & 0x40) == 0x40) {
					status.set(6);
				}
				if ((tempStatus & 0x80) == 0x80) {
					status.set(7);
				}

				statusList.add(status);
			}
			// The position then moves to the end of the data given by the length field, however
			// many bytes the fields above took.
			buffer.position(dataStartPosition + length);
			return new DspSwitch(connectMode, statusList);
		}

	}
}
