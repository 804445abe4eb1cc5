/*
 * Contract for parsers that turn one length-prefixed section of a received buffer into
 * instructions.
 */
package jp.co.renviza.kt.command.alphanx;

import java.nio.ByteBuffer;
import java.util.List;

import jp.co.renviza.kt.command.Instruction;

interface ChildParser {
	public List<? extends Instruction> parse(final ByteBuffer aByteBuffer);
}
