/*
 * Splits a received alpha-bus section into Instructions. parse reads a 2-byte length and confines
 * the buffer to that many bytes. For each command it peeks the length and code bytes, rewinds to
 * the command head and hands the buffer to the creator registered for that code. Unregistered
 * codes fall back to NullBusCreator, which skips the command. After the loop the caller's limit is
 * restored, with the position just past the section.
 */
package jp.co.renviza.kt.command.alphanx;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alpha.AudibleSoundControl;
import jp.co.renviza.kt.command.alpha.CalendarDisplayControl;
import jp.co.renviza.kt.command.alpha.DurationTimerControl;
import jp.co.renviza.kt.command.alpha.Ecs;
import jp.co.renviza.kt.command.alpha.FixedPictDisplay;
import jp.co.renviza.kt.command.alpha.FunctionLampDisplay;
import jp.co.renviza.kt.command.alpha.LcdCharacterControl;
import jp.co.renviza.kt.command.alpha.LcdCharacterDisplay;
import jp.co.renviza.kt.command.alpha.LcdDeleteControl;
import jp.co.renviza.kt.command.alpha.LcdModeControl;
import jp.co.renviza.kt.command.alpha.LineLampDisplay;
import jp.co.renviza.kt.command.alpha.Nothing;
import jp.co.renviza.kt.command.alpha.PowerSaveModeIndication;
import jp.co.renviza.kt.command.alpha.RingerCircuitControl;
import jp.co.renviza.kt.command.alpha.RingerControl;
import jp.co.renviza.kt.command.alpha.SpeakerMicHandsetPassControl;
import jp.co.renviza.kt.command.alpha.SplashToneControl;
import jp.co.renviza.kt.command.alpha.TalkingTimerInitialNotice;
import jp.co.renviza.kt.command.alpha.TerminalActionTest;
import jp.co.renviza.kt.command.alpha.TerminalCallStateNotice;
import jp.co.renviza.kt.command.alpha.TerminalCheck;
import jp.co.renviza.kt.command.alpha.TerminalInitialData;
import jp.co.renviza.kt.command.alpha.TerminalInitialDataStartStopNotice;
import jp.co.renviza.kt.command.alpha.TerminalMemoryClear;
import jp.co.renviza.kt.command.alpha.TerminalMemoryRead;
import jp.co.renviza.kt.command.alpha.ToneControl;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * NXのalphaバスコマンドを解析するクラス<br>
 * 出力(byte配列→Instruction)
 */
class AlphaBusCommandParser implements ChildParser {
	/** アラームバスコマンドのデータ長のサイズ */
	private static final int ALPHABUS_COMMAND_LENGTH_SIZE = 1;

	/**
	 * Keyed by the command code, the second byte of each command; filled once in the constructor
	 * and only read afterwards.
	 */
	private Map<Integer, Instruction.Creator> creators = new HashMap<Integer, Instruction.Creator>();

	AlphaBusCommandParser() {
		// Code 0x00 has its own creator, so it is not routed to the skipping fallback.
		creators.put(0x00, new Nothing.Creator()); /* 00: 予備 */
		creators.put(0x07,
				new PowerSaveModeIndication.Creator()); /* 07: 機能表示 */
		creators.put(0x1A,
				new TerminalMemoryClear.Creator()); /* 1A: 端末メモリクリア */
		creators.put(0x1B,
				new TerminalMemoryRead.Creator()); /* 1B: 端末メモリリード */
		creators.put(0x1C,
				new TerminalInitialDataStartStopNotice.Creator()); /* 1C: 端末初期データ開始/終了通知 */
		creators.put(0x1D,
				new TerminalInitialData.Creator()); /* 1D: 端末初期データ変更・応答 */
		creators.put(0x1E,
				new TerminalActionTest.Creator()); /* 1E: 端末動作テスト */
		creators.put(0x1F,
				new TerminalCheck.Creator()); /* 1F: 端末チェック */
		creators.put(0x28,
				new SpeakerMicHandsetPassControl.Creator()); /* 28: スピーカ・マイク・ハンドセットパス制御 */
		creators.put(0x29,
				new RingerControl.Creator()); /* 29: リンガ制御 */
		creators.put(0x2A,
				new SplashToneControl.Creator()); /* 2A: スプラッシュトーン制御 */
		creators.put(0x2B,
				new ToneControl.Creator()); /* 2B: 装飾音・呼出音鳴動制御 */
		creators.put(0x2C,
				new TerminalCallStateNotice.Creator()); /* 2C: 端末通信状態通知 */
		creators.put(0x2F,
				new RingerCircuitControl.Creator()); /* 2F: リンガ切替回路制御 */
		creators.put(0x40, new Ecs.Creator()); /* 40: ECS */
		creators.put(0x41,
				new LcdModeControl.Creator()); /* 41: LCD・キーモード設定 */
		creators.put(0x42,
				new LcdCharacterControl.Creator()); /* 42: LCD・キー表示制御 */
		creators.put(0x43,
				new LcdCharacterDisplay.Creator()); /* 43: 電話帳（単一登録）表示設定 */
		creators.put(0x44,
				new LcdDeleteControl.Creator()); /* 44: 表示項目クリア設定 */
		creators.put(0x45,
				new CalendarDisplayControl.Creator()); /* 45: カレンダー制御 */
		creators.put(0x46,
				new FixedPictDisplay.Creator()); /* 46: 固定キー表示指定 */
		creators.put(0x58,
				new LineLampDisplay.Creator()); /* 58: ランプ表示制御 */
		creators.put(0x59,
				new FunctionLampDisplay.Creator()); /* 59: 機能ランプ表示制御 */
		creators.put(0x6D,
				new DurationTimerControl.Creator()); /* 6D: 通話時間タイマー表示制御 */
		creators.put(0x6E,
				new TalkingTimerInitialNotice.Creator()); /* 6E: 端末トーキングタイマ初期値表示通知 */
		creators.put(0x6F,
				new AudibleSoundControl.Creator()); /* 6F: 可聴音制御(通話時間タイマ用) */
	}

	/**
	 * alphaバスコマンドのデータを組み立てる。<br>
	 * 
	 * @param aByteBuffer 受信したデータ
	 * @return 組み立てたコマンド
	 */
	public List<? extends Instruction> parse(final ByteBuffer aByteBuffer) {
		final int length = aByteBuffer.getShort() & 0xFFFF;
		final int currentLimit = aByteBuffer.limit();
		((Buffer) aByteBuffer).limit(aByteBuffer.position() + length);
		List<Instruction> instructions = new ArrayList<Instruction>();
		// Each creator must move the position past its whole command, the length byte plus that
		// many bytes, or the loop cannot reach the next command. Example: the bytes 03 2B p1 p2 go
		// to ToneControl.Creator, which reads all four.
		while (aByteBuffer.hasRemaining()) {
			// alphaバスコマンドのパラメーターは可変長です。よってまずはコマンドIDをチェックします。
			final int commandHeadPosition = aByteBuffer.position();
			// alphaバスコマンドのパラメーターの最初のバイトはパラメーターのサイズです。
			final int commandLength = aByteBuffer.get() & 0xff;
			// alphaバスコマンドのパラメーターの二番目のバイトはコマンドIDです。ここがバスコマンド種別に該当します。
			final int code = aByteBuffer.get() & 0xff;
			// コマンドのバイト配列のポジションを先頭に戻しておきます。
			((Buffer) aByteBuffer).position(commandHeadPosition);
			LoggerManager.getLogger("kt.command.alphanx").info(String.format("alpha bus=%02x", code));

			try {
				// Creators receive the buffer positioned at the length byte, not past the code
				// byte that selected them.
				instructions.add(getCreator(code).create(aByteBuffer));
			} catch (final UnsupportedEncodingException e) {
				// パースでエラーが発生したコマンドを読み飛ばす。
				((Buffer) aByteBuffer).position(commandHeadPosition + commandLength + ALPHABUS_COMMAND_LENGTH_SIZE);
			}
		}
		((Buffer) aByteBuffer).limit(currentLimit);
		// The result cannot be modified; an empty section yields an empty list.
		return Collections.unmodifiableList(instructions);
	}

	/**
	 * 指定されたコードのクリエーターを返す。<br>
	 * 定義に存在しないコードの場合は、コマンドを読み飛ばすクリエーターを返す。
	 * @param aCode コマンドのコード
	 * @return 該当のコマンドのクリエーター
	 */
	private Instruction.Creator getCreator(int aCode) {
		// An unregistered code such as 0x2D has no map entry, so it is sent to the shared skipping
		// creator.
		Instruction.Creator creator = creators.get(aCode);
		if (!Utils.isNotNull(creator)) {
			creator = NullBusCreator.getInstance();
		}
		return creator;
	}
}
