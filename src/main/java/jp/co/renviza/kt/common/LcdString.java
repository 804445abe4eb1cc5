package jp.co.renviza.kt.common;

/**
 * 1行の文字列.
 */
public class LcdString {

	/** 文字列の最大添字. */
	public static final int MAX_INDEX = 19;
	/** 行数の最大値. */
	public static final int MAX_ROW = 4;
	/** 空の文字列. */
	public static final String EMPTY = "                    ";

	/** 属性. */
	private LcdAttribute attribute = null;

	/** 属性値. */
	private Object attributeValue = null;

	/** 文字列の開始位置. */
	private int beginIndex = -1;

	/** 文字数. */
	private int byteLength = -1;

	/** 行番号. */
	private int lineNo = -1;

	/**
	 * コンストラクタ.
	 *
	 * @param lineNo			行番号
	 * @param beginIndex	開始位置
	 * @param byteLength	文字数
	 * @param attribute		属性
	 * @param attributeValue 属性値
	 */
	public LcdString(int lineNo, int beginIndex, int byteLength,
			LcdAttribute attribute, Object attributeValue) {
		// Nothing is checked: one row spans indexes 0 to MAX_INDEX, which is 20 characters, the
		// width of EMPTY, and lineNo should not exceed MAX_ROW.
		this.lineNo = lineNo;
		this.beginIndex = beginIndex;
		this.byteLength = byteLength;
		this.attribute = attribute;
		this.attributeValue = attributeValue;
	}

	/**
	 * コンストラクタ.
	 *
	 * @param lineNo			行番号
	 * @param attribute		属性
	 * @param attributeValue 属性値
	 */
	public LcdString(int lineNo, LcdAttribute attribute, Object attributeValue) {
		// beginIndex and byteLength stay -1 here, which signals that no range was given.
		this.lineNo = lineNo;
		this.attribute = attribute;
		this.attributeValue = attributeValue;
	}

	// -- GETTER.

	/**
	 * 属性の取得.
	 *
	 * @return 属性
	 */
	public LcdAttribute getAttribute() {
		return attribute;
	}

	/**
	 * 属性値の取得.
	 *
	 * @return 属性値.
	 */
	public Object getAttributeValue() {
		return attributeValue;
	}

	/**
	 * 開始位置の取得.
	 *
	 * @return 開始位置
	 */
	public int getBeginIndex() {
		return beginIndex;
	}

	/**
	 * 文字数の取得.
	 *
	 * @return 文字数
	 */
	public int getByteLength() {
		return byteLength;
	}

	/**
	 * 行番号の取得.
	 *
	 * @return 行番号
	 */
	public int getLineNo() {
		return lineNo;
	}

	@Override
	public String toString() {
		return "LcdString [attribute=" + attribute + ", attributeValue=" + attributeValue
				+ ", beginIndex=" + beginIndex + ", byteLength=" + byteLength + ", lineNo=" + lineNo + "]";
	}


}
