/*
 * Static helpers for null-safe comparison and defaults, collection factories, hex and IP
 * formatting, byte-length-aware splitting and truncation, salted hashing and file copying. Several
 * build on each other: normalizeIpAddress strips padding with zeroSuppress, and closeQuietly
 * finishes every stream the file copy opens. The byte-length methods encode with a charset the
 * caller supplies.
 */
package jp.co.renviza.kt.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils {

	public static boolean isEqual(Object target, Object compare) {
		// Two nulls are equal; a null compared with a non-null is not.
		return Utils.isNull(target) ? Utils.isNull(compare) : target.equals(compare);
	}
	
	public static int hashCode(Object target) {
		return Utils.isNull(target) ? 0 : target.hashCode();
	}
	
	public static boolean isNull(Object object) {
		return object == null;
	}
	
	public static boolean isNotNull(Object object) {
		return object != null;
	}
	
	public static <T> T replaceIfNull(T object, T defaultValue) {
		return Utils.isNull(object) ? defaultValue : object;
	}
	
	public static String emptyIfNull(String s) {
		return replaceIfNull(s, "");
	}
	
	/**
	 * マッピング処理。
	 * <p>
	 * Mappableを実装したエンティティはキーを提供し、エンティティそのものをハッシュに操作すれば、マッピング表を作れる。
	 * @param <K> キー属性タイプ
	 * @param <V> 値（エンティティ）タイプ
	 * @param vs エンティティグループ
	 * @return 
	 * <ul>
	 * <li> k：エンティティに使用されるキータイプ
	 * <li> v：Mappableを実装したエンティティ
	 * </ul>
	 */
	public static <K, V extends Mappable<K>> Map<K, V> mapping(V[] vs) {
        Map<K, V> map = new HashMap<K, V>();
        // Keys come from each element's getKey. With duplicate keys, the later element replaces
        // the earlier one.
        for (V v : vs) {
        	map.put(v.getKey(), v);
		}
        return map;
	}
	
	/**
	 * Any Throwable thrown by close is swallowed, Errors included.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (Utils.isNull(closeable)) {
			return;
		}
		try {
			closeable.close();
		} catch (Throwable th) {
			// 何もしない
		}
	}
	
	public static String hexDump(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking gives the unsigned value, written as two uppercase digits per byte, so
            // {0x0A, -1} becomes "0AFF".
            sb.append(String.format("%02X", b & 0x00FF));
        }
        return sb.toString();
	}
	
	public static String ipAddressToString(int ipAddress) {
		return String.format("%03d", (ipAddress >> 0) & 0xff) + "." +
			   String.format("%03d", (ipAddress >> 8) & 0xff) + "." +
			   String.format("%03d", (ipAddress >> 16) & 0xff) + "." +
			   String.format("%03d", (ipAddress >> 24) & 0xff);
	}
	
    /**
     * static configrable producer 'newLinkedList'.
     */
    public static <E> List<E> newLinkedList() {
        return new LinkedList<E>();
    }

    /**
     * static configrable producer 'newHashSet'.
     */
    public static <E> Set<E> newHashSet() {
        return new HashSet<E>();
    }
	
	public static <E> List<E> newArrayList() {
		return new ArrayList<E>();
	}
	
	public static <K, V> Map<K, V> newHashMap() {
		return new HashMap<K, V>();
	}
	
	public static <K, V> Map<K, V> newLinkedHashMap() {
		return new LinkedHashMap<K, V>();
	}
	
	public static <K, V> SortedMap<K, V> newTreeMap() {
        return new TreeMap<K, V>();
    }
	
	public static boolean isNullOrEmpty(String s) {
		return Utils.isNull(s) || s.length() == 0;
	}
	
	public static int booleanToInteger(boolean b) {
		return b ? 1 : 0;
	}
	
	public static boolean integerToBoolean(int i) { 
		return i != 0;
	}
	
	/**
	 * AttributedStringから、属性を削除した文字列を取得できる。
	 * @param styledString Styleを保持するStringデータ
	 * @return styleを削除したString文字列
	 */
	public static String eraseAttribute(AttributedString styledString) {
		StringBuffer tmp = new StringBuffer();
		CharacterIterator ite = styledString.getIterator();
		// For an empty string, first() returns DONE at once and the result is "".
		for (char c = ite.first(); c != CharacterIterator.DONE; c = ite.next()) {
			tmp.append(c);
		}
		return tmp.toString();
	}

	/**
	 * Hex文字列をバイトデータとして読み込む。
	 * @param source Hex文字列
	 * @return デコードバイトデータ
	 * @exception NumberFormatException デコード失敗
	 */
	public static byte[] loadHex(String source) throws NumberFormatException {
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		// Reads two characters per byte, so the input needs an even length. Each pair is parsed as
		// base 16: "0aFF" gives {0x0A, 0xFF}.
		for (int i = 0; i < source.length(); i+=2) {
			int data = Integer.parseInt(source.substring(i, i+2), 16);
			ostream.write(data);
		}
		return ostream.toByteArray();
	}

	public static void copyTransfer(String fromName, String toName) throws IOException {
		copyTransfer(new File(fromName), new File(toName));
	}
	
	/**
	 * ファイルコピー。
	 * <p>
	 * FileChannelのtransferToを使用する。
	 * @param from コピー元
	 * @param to コピー先
	 * @throws IOException IO失敗
	 */
	@SuppressWarnings("resource")
	public static void copyTransfer(File from, File to) throws IOException {
		FileChannel in = null;
		FileChannel out = null;
		FileInputStream fi = null;
		FileOutputStream fo = null;
		try {
			fi = new FileInputStream(from);
			in = fi.getChannel();
			fo = new FileOutputStream(to);
			out = fo.getChannel();
			// Copies from offset 0 for the source size at call time. Errors propagate after
			// finally has closed the channels and streams.
			in.transferTo(0, in.size(), out);
		} finally {
			Utils.closeQuietly(out);
			Utils.closeQuietly(fo);
			Utils.closeQuietly(in);
			Utils.closeQuietly(fi);
		}
	}

	/**
	 * Cuts the encoded bytes into chunks of partitionSize and decodes each chunk with the charset.
	 * Example: "abcde" in UTF-8 with size 2 adds "ab" at i=1 (partition becomes 4) and "cd" at
	 * i=3. The loop then ends, and "e" is added as the tail.
	 */
	public static List<String> partitionByByteLength(final String text, final String charset, final int partitionSize) throws UnsupportedEncodingException {
		List<String> r = Utils.newArrayList();
		byte[] encoded = text.getBytes(charset);
		int partition = partitionSize;
		ByteArrayOutputStream stream = new ByteArrayOutputStream(partitionSize);
		for (int i=0; i < encoded.length; i++) {
			stream.write(encoded[i]);
			// パーティションの終端に来たら、文字列にしてまじえる。
			if (i >= partition - 1) {
				partition += partitionSize;
				r.add(stream.toString(charset));
				stream = new ByteArrayOutputStream(partitionSize);
			}
		}
		// A remainder becomes the last element. A length that is an exact multiple leaves an empty
		// tail, which is not added.
		String tail = stream.toString(charset);
		if (tail.length() != 0) {
			r.add(tail);
		}
		return r;
	}

	public static String zeroSuppress(String numberString) {
		// At least one digit must follow the leading zeros. So "000" becomes "0" and "007a"
		// becomes "7a", while "0" and "abc" stay unchanged.
		Pattern p = Pattern.compile("^0+([0-9]+.*)");
		Matcher m = p.matcher(numberString);
		return m.matches() ? m.group(1) : numberString;
	}

	/**
	 * IPアドレス正規化。
	 * 以下のようなIPアドレスを、標準的なIPアドレスの表記に変換する。
	 * <br>
	 * — 0000.00000.000040.xxx.xxxxx
	 * → 0.0.40.xxx.xxxxx
	 * @param ipAddress 正規化するIPアドレス
	 * @return 正規化されたIPアドレス
	 */
	public static String normalizeIpAddress(String ipAddress) {
		StringBuffer xx = new StringBuffer();
		String separator = "";
		for (String ip : ipAddress.split("\\.")) {
			xx.append(separator);
			xx.append(zeroSuppress(ip));
			separator = ".";
		}
		return xx.toString();
	}
	
	public static String hash(String salt, String plain, String algorithm) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// The salt goes before and after the plain text. The digest is written as lowercase hex,
		// two digits per byte, unlike the uppercase output of hexDump.
		String word = salt + plain + salt;
		byte data[] = word.getBytes("utf-8");

		MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
		messageDigest.reset();
		messageDigest.update(data);
		byte digest[] = messageDigest.digest();

		StringBuilder builder = new StringBuilder();
		for (byte d : digest)  {
			int h = (d >> 4) & 0xf;
			int l = d & 0xf;
			builder.append(Integer.toHexString(h));
			builder.append(Integer.toHexString(l));
		}
		return builder.toString();
	}
	
	/**
	 * 指定されたバイトに収まる範囲で文字を切り取る。
	 * @param value 元文字
	 * @param byteMaxLength 切り取り最大バイト数
	 * @param charset 文字セット
	 */
	public static String truncate(String value, int byteMaxLength, String charset) {
		int length = 0;
		int maxPosition = 0;
		try {
			// Steps one code point at a time, so a surrogate pair is never split, and stops at the
			// first code point that would pass the limit. "aあb" in UTF-8 with 3 bytes gives "a",
			// because あ takes 3 bytes and the total would reach 4. With an unsupported charset the
			// first encoding fails and "" is returned.
			for (int i = 0; i < value.length(); i = maxPosition) {
				int next = value.offsetByCodePoints(i, 1);
				length += value.substring(i, next).getBytes(charset).length;
				if (length > byteMaxLength) {
					break;
				}
				maxPosition = next;
			}
		} catch (UnsupportedEncodingException ex) {}
		return value.substring(0, maxPosition);
	}
	
}
