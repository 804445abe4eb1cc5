/*
 * Holds a key type, pattern and color for a key display instruction and exposes them through
 * getters. The constructor stores the values unchecked, so any of them may be null. Encoding it to
 * bytes is not supported: toByteBuffer always throws UnsupportedOperationException.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.common.Color;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.common.Pattern;

/**
 * キー表示命令（パターン・色）。
 * 
 */
public class KeyInstruction implements Instruction {

	private KeyType type = null;

	private Pattern pattern = null;

	private Color color = null;

	public KeyInstruction(KeyType type, Pattern pattern, Color color) {
		this.type = type;
		this.pattern = pattern;
		this.color = color;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	public KeyType getType() {
		return type;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Color getColor() {
		return color;
	}
}
