/*
 * Replays a list of one-touch entries against a Kt: for each entry it sleeps for the entry's
 * interval, then performs its event string, split at ':' into a key name and an operation. A key
 * name that is a BasicKeyType becomes a click or long click. Otherwise the name is read as an
 * OutgoingKeyType and the second part is passed to outgoing as the dial string. Entries that do
 * not match the event pattern, or whose key name fits neither enum, are logged and skipped.
 */
package jp.co.renviza.kt.core.nx;

import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.renviza.kt.bean.OneTouchDial;
import jp.co.renviza.kt.command.alpha.OrgInstrcution;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.core.Kt;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 基本ワンタッチ{@link OneTouchDial}データの再生を行う。
 */
class BasicOnetouchPlaybacker {

	/** ロガー */
	private static final Logger LOGGER = LoggerManager.getLogger("kt.core.nx");

	/** ワンタッチイベント形式の正規表現 */
	private final Pattern eventRegex = Constants.ONE_TOUCH_EVENT_REGEX.toPattern();

	/** クリック文字列 */
	private final String operationClick = Constants.ONE_TOUCH_OPERATION_CLICK.toString();

	/** 長押し文字列 */
	private final String operationLongClick = Constants.ONE_TOUCH_OPERATION_LONGCLICK.toString();

	/**
	 * ワンタッチリストを順番に実行する。先頭と末尾の要素は実行しない。
	 *
	 * @param kt 電話機インタフェース
	 * @param oneTouchDials ワンタッチデータリスト
	 */
	void playback(final Kt kt, final List<? extends OneTouchDial> oneTouchDials) {
		long interval = 0;
		for (int i = 0; i < oneTouchDials.size(); i++) {
			// The first and last elements are never played; for example a list of four plays
			// indices 1 and 2, and a list of two or fewer plays nothing.
			if (i == 0 || i == oneTouchDials.size() - 1) {
				continue;
			} else if (i == 1) {
				// The first played entry runs without its wait. Its interval is zeroed for this
				// call and then written back, also when the call is interrupted.
				interval = oneTouchDials.get(i).getInterval();
				// The caller's entry is changed for the duration of the call so that the first
				// played entry does not wait; the finally block restores it.
				oneTouchDials.get(i).setInterval(0);
			}
			try {
				playback(kt, oneTouchDials.get(i));
			} catch (final InterruptedException e) {
				// 割り込みで終了
				LOGGER.warning(Messages.INTERRUPTED_DURING_EXECUTION.toString());
				// An interrupt stops the rest of the list; the finally block still restores the
				// saved interval.
				break;
			} finally {
				if (i == 1) {
					oneTouchDials.get(i).setInterval(interval);
				}
			}
		}
	}

	/**
	 * 間隔時間を待って、イベントを実行する。
	 *
	 * @param kt 電話機インタフェース
	 * @param oneTouchDial ワンタッチデータ
	 * @throws InterruptedException 中断
	 */
	void playback(final Kt kt, final OneTouchDial oneTouchDial) throws InterruptedException {
		String rawEvent = oneTouchDial.getEvent();
		try {
			Matcher m = this.eventRegex.matcher(rawEvent);
			// A mismatch is logged and returns at once, without sleeping.
			if (!m.matches()) {
				// イベント文字列不正
				LOGGER.warning(Messages.INVALID_ONETOUCH_EVENT.toString(rawEvent));
			} else {
				// 間隔時間待つ
				Thread.sleep(oneTouchDial.getInterval());

				String[] splittedEvent = rawEvent.split(":");

				String keyName = splittedEvent[0];
				String operation = splittedEvent[1];

				// keyTypeを取得
				try {
					KeyType keyType = BasicKeyType.valueOf(keyName);
					// An operation equal to neither the click nor the long-click text does
					// nothing.
					if (Utils.isEqual(operation, operationClick)) {
						// クリック操作
						kt.click(keyType);
					} else if (Utils.isEqual(operation, operationLongClick)) {
						// 長押し操作
						kt.longClick(keyType);
					}
				} catch (IllegalArgumentException e) {
					// 発信向けのoperation取得
					OutgoingKeyType outgoingKeyType = OutgoingKeyType.valueOf(keyName);
					// If no case matches, null is passed to outgoing as the type.
					OrgInstrcution.Type outgoingType = null;
					switch (outgoingKeyType) {
					case INTERNAL_OUTGOING_KEY:
						outgoingType = OrgInstrcution.Type.INTERNAL;
						break;
					case EXTERNAL_OUTGOING_KEY:
						outgoingType = OrgInstrcution.Type.EXTERNAL;
						break;
					case PBX_INTERNAL_OUTGOING_KEY:
						outgoingType = OrgInstrcution.Type.PBX_INTERNAL;
						break;
					default:
					}
					kt.outgoing(operation, outgoingType);
				}
			}
		} catch (IllegalArgumentException e) {
			// Reached when the key name is in neither enum, and also when Thread.sleep is given a
			// negative interval; both are logged as an invalid event.
			LOGGER.warning(Messages.INVALID_ONETOUCH_EVENT.toString(rawEvent));
		}
	}
}
