package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * コーデック能力通知
 * 
 */
public class MediaCapacityNotifcation implements Instruction {

	/** 優先順位 */
	private int priorityNumber = 0;

	/** ペイロードタイプ */
	private int[] payloadType = new int[3];

	/** データ送信間隔 */
	private int[] pTime = new int[3];

	/**
	 * コンストラクタ
	 * 
	 * @param priorityNumber
	 *            優先順位
	 * @param payloadType
	 *            ペイロードタイプ
	 * @param pTime
	 *            データ送信間隔
	 */
	public MediaCapacityNotifcation(int priorityNumber, int[] payloadType, int[] pTime) {
		// The arrays are stored and later returned as passed, without copying.
		this.priorityNumber = priorityNumber;
		this.payloadType = payloadType;
		this.pTime = pTime;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException
	 *             このメソッドは利用できない。
	 */
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		// This notification is only decoded through Creator, so encoding is not supported.
		throw new UnsupportedOperationException();
	}

	/**
	 * 優先順位を取得する。
	 * 
	 * @return 優先順位
	 */
	public int getPriorityNumber() {
		return this.priorityNumber;
	}

	/**
	 * ペイロードタイプを取得する。
	 * 
	 * @return ペイロードタイプ
	 */
	public int[] getPayloadType() {
		return this.payloadType;
	}

	/**
	 * データ送信間隔を取得する。
	 * 
	 * @return データ送信間隔
	 */
	public int[] getPTime() {
		return this.pTime;
	}

	/**
	 * コーデック能力通知用ファクトリ
	 */
	public static class Creator implements Instruction.Creator {

		/**
		 * {@inheritDoc}
		 */
		public Instruction create(ByteBuffer buffer) {

			// 情報長を取得
			int length = buffer.getShort() & 0xFFFF;
			// 情報長分進んだ位置を保存
			int dataStartPosition = buffer.position();
			// 優先順位を取得
			int priority = buffer.getShort() & 0xFFFF;

			// ペイロードタイプ
			int[] payLoad = new int[3];
			// データ送信間隔
			int[] pTime = new int[3];

			// ペイロードタイプとデータ送信間隔を取得
			for (int i = 0; i < 3; i++) {
				// The body is a 2-byte priority followed by three 1-byte pairs of payload type and
				// send interval. Each value is unsigned, 0..255. Bytes beyond these 8 are skipped
				// by the final position reset.
				payLoad[i] = buffer.get() & 0xFF;
				pTime[i] = buffer.get() & 0xFF;
			}
			// 次の命令の位置に進む
			buffer.position(dataStartPosition + length);

			// 戻り値を作成
			return new MediaCapacityNotifcation(priority, payLoad, pTime);
		}
	}
}
