/*
 * Named attribute keys for LCD text, usable in attributed strings and held by LcdString; the
 * protected constructor lets subclasses add keys.
 */
package jp.co.renviza.kt.common;

import java.text.AttributedCharacterIterator;

public class LcdAttribute extends AttributedCharacterIterator.Attribute {
	;
	private static final long serialVersionUID = 6172109356169208835L;
	protected LcdAttribute(String name) {
		super(name);
	}
	/**
	 * Attribute equality is identity, so only these shared instances match; a new LcdAttribute
	 * with the same name is a different key.
	 */
	public static final LcdAttribute NONE= new LcdAttribute("none");
	public static final LcdAttribute DISPLAY= new LcdAttribute("display");
	public static final LcdAttribute BLINK= new LcdAttribute("blink");
	public static final LcdAttribute SWAP_COLORS= new LcdAttribute("swap_colors");
	public static final LcdAttribute ERASE= new LcdAttribute("erase");
	public static final LcdAttribute CALENDAR= new LcdAttribute("calendar");
	public static final LcdAttribute SHIFT_MODE= new LcdAttribute("shift_mode");
	public static final LcdAttribute CALL_TIME= new LcdAttribute("call_time");
	
	public static final LcdAttribute PICT= new LcdAttribute("pict");
	public static final LcdAttribute ERROR= new LcdAttribute("error");
	public static final LcdAttribute NOTICE= new LcdAttribute("notice");
}
