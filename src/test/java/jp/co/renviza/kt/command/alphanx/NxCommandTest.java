package jp.co.renviza.kt.command.alphanx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.util.List;

import org.junit.Test;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alpha.KeyClick;
import jp.co.renviza.kt.command.alpha.LcdInstruction;
import jp.co.renviza.kt.command.ip.KeepAliveRequest;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.LcdAttribute;

public class NxCommandTest {

	/** A channel that reads the given bytes once. */
	private static ByteChannel channelOf(final byte[] bytes) {
		final ByteBuffer source = ByteBuffer.wrap(bytes);
		return new ByteChannel() {
			// Copies at most what both buffers have left, so a small destination gets the array
			// over several calls, and returns -1, the channel convention for end of stream, once
			// the array is used up.
			public int read(ByteBuffer dst) {
				if (!source.hasRemaining()) {
					return -1;
				}
				int n = Math.min(dst.remaining(), source.remaining());
				for (int i = 0; i < n; i++) {
					dst.put(source.get());
				}
				return n;
			}
			public int write(ByteBuffer src) {
				throw new UnsupportedOperationException();
			}
			public boolean isOpen() {
				return true;
			}
			public void close() {
			}
		};
	}

	@Test
	public void parsesAFrameOfAnLcdTextAndAKeepAlive() throws Exception {
		byte[] frame = {
				0x00, 0x1A, 0x00, 0x00,
				0x13, 0x01, 0x00, 0x0A, 0x09, 0x43, 0x00, 0x01, 0x02, 'H', 'E', 'L', 'L', 'O',
				0x12, 0x01, 0x00, 0x08, 26, 12, 17, 9, 30, 15, 0x00, 0x00 };
		List<? extends Instruction> instructions = new NxCommandFactory().getParser().parse(channelOf(frame));

		assertEquals(2, instructions.size());
		LcdInstruction lcd = (LcdInstruction) instructions.get(0);
		assertEquals(LcdAttribute.DISPLAY, lcd.getLcdString().getAttribute());
		assertEquals("HELLO", lcd.getLcdString().getAttributeValue());
		assertEquals(1, lcd.getLcdString().getLineNo());
		assertTrue(instructions.get(1) instanceof KeepAliveRequest);
	}

	@Test(expected = ReadFailedException.class)
	public void refusesACommandLongerThanItsFrame() throws Exception {
		// Parsing this frame must end in ReadFailedException; a parse that returns normally fails
		// the test.
		byte[] frame = { 0x00, 0x06, 0x00, 0x00, 0x16, 0x01, 0x00, 0x08, 0x00, 0x00 };
		new NxCommandFactory().getParser().parse(channelOf(frame));
	}

	@Test
	public void encodesALineKeyClickAndALongFunctionKeyClick() throws Exception {
		// The second KeyClick argument is false for line key 01 and true for the hold key; the two
		// encodings share their first nine bytes and differ in the last three.
		ByteBuffer lineKey = new NxCommandFactory().getCreator().create(new KeyClick(BasicKeyType.LINE_KEY_01, false));
		assertArrayEquals(new byte[] { 0x00, 0x08, 0x00, 0x00, 0x23, 0x01, 0x00, 0x04, 0x03, 0x22, 0x01, 0x00 }, bytes(lineKey));

		ByteBuffer hold = new NxCommandFactory().getCreator().create(new KeyClick(BasicKeyType.HOLD_KEY, true));
		assertArrayEquals(new byte[] { 0x00, 0x08, 0x00, 0x00, 0x23, 0x01, 0x00, 0x04, 0x03, 0x23, 0x05, (byte) 0xFF }, bytes(hold));
	}

	private static byte[] bytes(ByteBuffer buffer) {
		// Copies from the buffer's position to its limit, so the creator's buffer must come back
		// ready for reading.
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}
}
