/*
 * Represents an inbound status inquiry that carries a timestamp. Only the nested Creator builds
 * it, by decoding the date and time bytes of a received record, and toByteBuffer is not supported.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

import jp.co.renviza.kt.command.Instruction;

/**
 * ステータス問い合わせ要求
 * 
 */
public class KeepAliveRequest implements Instruction {

	/** 日付 */
	private Date date = null;

	/**
	 * コンストラクタ
	 */
	public KeepAliveRequest(Date date) {
		this.date = date;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException
	 *             このメソッドは利用できない。
	 */
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	/**
	 * 日付を取得する。
	 * 
	 * @return 日付
	 */
	public Date getDate() {
		return this.date;
	}

	/**
	 * ステータス問い合わせ要求用ファクトリ
	 */
	public static class Creator implements Instruction.Creator {

		/**
		 * {@inheritDoc}
		 */
		public Instruction create(ByteBuffer buffer) {

			// 情報長を取得
			int length = buffer.getShort() & 0xFFFF;
			// データ開始位置を取得
			int dataStartPosition = buffer.position();
			// 年を取得
			int year = buffer.get() & 0xFF;
			// 月を取得
			int month = buffer.get() & 0xFF;
			// 日を取得
			int day = buffer.get() & 0xFF;
			// 時を取得
			int hour = buffer.get() & 0xFF;
			// 分を取得
			int minute = buffer.get() & 0xFF;
			// 秒を取得
			int second = buffer.get() & 0xFF;
			// ミリ秒を取得
			int milli = buffer.getShort() & 0xFFFF;

			// 日付変換
			Calendar calender = Calendar.getInstance();
			// On the wire the year is an offset from 2000, so year byte n becomes 2000 + n. The
			// month is 1-based, so month byte 1 becomes Calendar index 0. The fields are read in
			// the default time zone.
			calender.set(year + 2000, month - 1, day, hour, minute, second);
			// This is set separately because the six-argument set keeps the current millisecond
			// that Calendar.getInstance filled in.
			calender.set(Calendar.MILLISECOND, milli);
			Date date = calender.getTime();

			// 次の命令の位置に進む
			buffer.position(dataStartPosition + length);

			// 戻り値を作成
			return new KeepAliveRequest(date);
		}
	}
}
