/*
 * Serialises an outbound Instruction, choosing a framing from its exact runtime class. IP commands
 * are written here behind a 2-byte payload length. Softphone commands go to a new
 * SoftphoneCommandCreator and alpha-bus commands to a new AlphaBusCommandCreator. The lookups are
 * checked in that order, so a class listed in more than one goes to the first match. A class found
 * in none of them produces only a warning.
 */
package jp.co.renviza.kt.command.alphanx;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.renviza.kt.command.CommandCreator;
import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alpha.Hook;
import jp.co.renviza.kt.command.alpha.KeyClick;
import jp.co.renviza.kt.command.alpha.OrgInstrcution;
import jp.co.renviza.kt.command.alpha.ReqResponse;
import jp.co.renviza.kt.command.ip.AuthenticationResponse;
import jp.co.renviza.kt.command.ip.EncryptionKeyRequest;
import jp.co.renviza.kt.command.ip.IpRegisterRequest;
import jp.co.renviza.kt.command.ip.KeepAliveResponse;
import jp.co.renviza.kt.command.ip.MeSearchRequest;
import jp.co.renviza.kt.command.ip.RingtoneDlEnd;
import jp.co.renviza.kt.command.ip.RingtoneDlRequest;
import jp.co.renviza.kt.command.ip.RingtoneDlStart;
import jp.co.renviza.kt.command.ip.RtpSessionCapacityQueryResponse;
import jp.co.renviza.kt.command.ip.RtpSessionChangeResponse;
import jp.co.renviza.kt.command.ip.RtpSessionStartResponse;
import jp.co.renviza.kt.command.ip.RtpSessionStopResponse;
import jp.co.renviza.kt.command.ip.SoftwareUpdateEnd;
import jp.co.renviza.kt.command.ip.TestResponse;
import jp.co.renviza.kt.command.softphone.AttendedStateInfomationUp;
import jp.co.renviza.kt.command.softphone.ExtensionInfomationRequest;
import jp.co.renviza.kt.command.softphone.LinkageRequest;
import jp.co.renviza.kt.command.softphone.VideoStateNotice;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * NXのタグを使用するコマンドを生成するクラス。出力(Instruction→byte配列)
 */
class NxCommandCreator implements CommandCreator {
	/** 作成前のバッファの0バイト目 */
	private static final int MESSAGE_POSITION_FIRST = 0;
	/** 最大メッセージサイズ */
	private static final int MESSAGE_MAXLENGTH = 2048;

	/** IPコマンドのヘッダのlength部分のサイズ */
	private static final int MESSAGE_HEADER_LENGTH = 4;

	/**
	 * Its keys decide the IP branch; lookups use getClass(), so subclasses of these types are not
	 * matched.
	 */
	private Map<Class<? extends Instruction>, Integer> command = new HashMap<Class<? extends Instruction>, Integer>();
	private Map<Class<? extends Instruction>, Integer> childCommandSoft = new HashMap<Class<? extends Instruction>, Integer>();
	Set<Class<? extends Instruction>> childCommandAlpha = new HashSet<Class<? extends Instruction>>();

	/**
	 * コンストラクタ<br>
	 */
	NxCommandCreator() {
		this.command.put(IpRegisterRequest.class, 0x2101);
		this.command.put(AuthenticationResponse.class, 0x2104);
		this.command.put(SoftwareUpdateEnd.class, 0x2105);
		this.command.put(KeepAliveResponse.class, 0x2202);
		this.command.put(RtpSessionCapacityQueryResponse.class, 0x2407);
		this.command.put(RtpSessionStartResponse.class, 0x2431);
		this.command.put(RtpSessionStopResponse.class, 0x2432);
		this.command.put(RtpSessionChangeResponse.class, 0x2433);
		this.command.put(EncryptionKeyRequest.class, 0x2443);
		this.command.put(RingtoneDlRequest.class, 0x2506);
		this.command.put(RingtoneDlStart.class, 0x2508);
		this.command.put(RingtoneDlEnd.class, 0x2509);
		this.command.put(TestResponse.class, 0x2781);
		this.command.put(MeSearchRequest.class, 0x2803);

		childCommandAlpha.add(Hook.class);
		childCommandAlpha.add(KeyClick.class);
		childCommandAlpha.add(OrgInstrcution.class);
		childCommandAlpha.add(ReqResponse.class);

		childCommandSoft.put(ExtensionInfomationRequest.class, 1);
		childCommandSoft.put(LinkageRequest.class, 2);
		childCommandSoft.put(VideoStateNotice.class, 3);
		childCommandSoft.put(AttendedStateInfomationUp.class, 6);
	}

	@Override
	public ByteBuffer create(final Instruction aInstruction) throws UnsupportedEncodingException {
		// An instruction that matches no lookup gets this buffer back untouched: all zeros,
		// position 0, limit 2048.
		ByteBuffer byteBufer = ByteBuffer.allocate(MESSAGE_MAXLENGTH);
		// IPコマンド
		if (this.command.containsKey(aInstruction.getClass())) {
			((Buffer) byteBufer).position(MESSAGE_HEADER_LENGTH);
			// The length below relies on toByteBuffer leaving the limit at the end of its data; if
			// the limit is still 2048, the length becomes 2044. Example: 12 bytes written from
			// offset 4 with the limit set to 16 give a length of 12.
			aInstruction.toByteBuffer(byteBufer);
			// 命令のバイトサイズを計算する。
			final int commandLength = byteBufer.limit() - MESSAGE_HEADER_LENGTH;
			// 最初に戻る
			((Buffer) byteBufer).position(MESSAGE_POSITION_FIRST);
			// The header holds only the payload length, whereas the alpha-bus framing adds the 4
			// header bytes; bytes 2-3 stay zero. Positioning at the end and flipping then leaves
			// position 0 and, in the example, limit 16.
			byteBufer.putShort((short) commandLength);
			((Buffer) byteBufer).position(commandLength + MESSAGE_HEADER_LENGTH);
			((Buffer) byteBufer).flip();
		// Softphone_IP仕様パラメータ
		// Dummy_ID単位の物理メッセージ（フレーム）作成
		} else if (this.childCommandSoft.containsKey(aInstruction.getClass())) {
			// The delegated creators allocate their own buffers, so the buffer allocated above is
			// discarded. The alpha-bus result keeps limit 2048 instead of being flipped.
			SoftphoneCommandCreator cr = new SoftphoneCommandCreator();
			byteBufer = cr.create(aInstruction);
		// alphaバス
		// Alarm_Int_ID単位の物理メッセージ（フレーム）作成
		} else if (this.childCommandAlpha.contains(aInstruction.getClass())) {
			AlphaBusCommandCreator cr = new AlphaBusCommandCreator();
			byteBufer = cr.create(aInstruction);
		} else {
			LoggerManager.getLogger("kt.command.alphanx").warning("コマンド生成に失敗しました");
		}
		return byteBufer;
	}
}
