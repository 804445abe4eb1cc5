package jp.co.renviza.kt.core.nx;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 *  LCDの１次書き込みバッファです。
 */
public class LcdBuffer {

    /** バッファ格納配列 */
    private byte[] buffer = null;

    /** バッファ文字コード */
    private String charset = "";

    /** 行あたりバイト数 */
    private int lineLength = 0;

    /**
     * 引数で指定した文字列の指定したバイト目がある文字列配列のインデックスを返します。
     *
     * @param str 文字列
     * @param byteIndex バイト数指定
     * @param charset 文字コード
     * @return　n バイト目があるインデックス
     */
    public static int stringIndex(String str, int byteIndex, String charset) {
        try {
            // For example, in Shift_JIS with "aあb": byteIndex 2 splits 'あ' and returns 1, while
            // byteIndex 3 returns 2. Returns 0 when byteIndex is at most 0 or the string runs out
            // first.
            int rv = 0;

            // 残りバイト数
            int remain = byteIndex;

            // 文字列を１文字ずつ処理する
            for (int i = 0; i < str.length() && remain > 0; i++) {

                // Byte配列に変換
                byte[] bs = String.valueOf(str.charAt(i))
                    .getBytes(charset);

                // 残りバイト数を減算
                remain -= bs.length;

                // 終了判定
                if (remain <= 0) {

                    // 終了位置をセット
                    rv = i + 1 + remain;
                    break;
                }
            }

            return rv;

        } catch (UnsupportedEncodingException e) {
            // An unknown charset name surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * byte配列を文字列に変換します。
     *
     * @param bs byte配列
     * @param offset オフセット
     * @param length レングス
     * @param charset 文字コード
     * @return 文字列
     */
    private static String byteToString(byte[] bs, int offset, int length, String charset) {
        try {

            return new String(bs, offset, length, charset);

        } catch (UnsupportedEncodingException e) {

            // 仕様で発生しない例外のため
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 文字列をbyte配列に変換します。
     *
     * @param str 文字列
     * @param charset 文字コード
     * @return byte配列
     */
    private static byte[] stringToBytes(String str, String charset) {
        try {
            return str.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name surfaces as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * LCDの１次書き込みバッファを構築します。
     *
     * @param bufferSize バッファサイズ
     * @param lineLength 行あたりバイト数
     * @param charset 文字コード
     */
    public LcdBuffer(int bufferSize, int lineLength, String charset) {
        this.buffer = new byte[bufferSize];
        this.lineLength = lineLength;
        this.charset = charset;

        // 空白で初期化
        Arrays.fill(buffer, (byte) 0x20);
    }

    /**
     * 初期状態で１次バッファを設定します。<br>
     * <ul>
     * <li>バッファサイズ：２０４８ byte</li>
     * <li>行あたりバイト数：２０ byte</li>
     * <li>文字コード：Shift_JIS</li>
     * </ul>
     */
    public LcdBuffer() {
        // 2048 / 20 gives 102 whole lines, indexes 0 to 101. toString(102) would read past the end
        // and throw IndexOutOfBoundsException.
        this(2048, 20, "sjis");
    }

    /**
     * line行目の、pos バイト目に message を記録します。
     *
     * @param line ライン
     * @param pos ポジション
     * @param message メッセージ
     */
    public void assign(int line, int pos, String message) {

        // インデックス指定
        int begin = (lineLength * line) + pos;

        // メッセージをbyte配列に変換
        byte[] msg = stringToBytes(message, charset);

        // バッファにコピー
        System.arraycopy(msg, 0, buffer, begin, msg.length);
    }

    /**
     * 指定した行の指定した桁の位置に文字列をシフト記録します。
     *
     * @param line ライン
     * @param pos ポジション
     * @param length レングス
     * @param message メッセージ
     */
    public void shiftAssign(int line, int pos, int length, String message) {

        // インデックス指定
        int end = (lineLength * line) + pos + 1; // 指定位置を含めるため、＋１
        int begin = end - length;

        doShiftAssign(begin, end, message);
    }

    /**
     * 文字列を記録します。
     *
     * @param begin 表示範囲の開始位置
     * @param end 表示範囲の終了位置
     * @param message メッセージ
     */
    private void doShiftAssign(int begin, int end, String message) {

        // メッセージをbyte配列に変換
        byte[] msg = stringToBytes(message, charset);

        // バッファをシフト
        for (int i = begin + msg.length; i < end; i++) {
            // Existing field content scrolls left by the message length, and the message fills the
            // right end. For example, "  12" plus "3" becomes " 123".
            buffer[i - msg.length] = buffer[i];
        }

        // 対象インデックスにコピー
        System.arraycopy(msg, 0, buffer, end - msg.length, msg.length);
    }

    /**
     * 指定の行を文字列として返します。<br>
     * 行i を文字列として返す
     *
     * @return 指定行の文字列
     */
    public String toString(int i) {
        return byteToString(buffer, lineLength * i, lineLength, charset);
    }

    /*
     * (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return byteToString(buffer, 0, buffer.length, charset);
    }

    /**
     * バッファをクリアします。
     */
    public void clear() {
        Arrays.fill(buffer, (byte) 0x20);
    }

    /**
     * 指定行をクリアします。
     *
     * @param i 対象行
     */
    public void clear(int i) {
        int offset = i * lineLength;
        // Clears exactly one line's bytes, from i*lineLength up to but not including the next
        // line's start.
        Arrays.fill(buffer, offset, offset + lineLength, (byte) 0x20);
    }
}
