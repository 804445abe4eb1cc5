/*
 * Frames one alpha-bus instruction into a 2048-byte buffer. The frame is a 4-byte header, the
 * 0x2301 code, a 2-byte information length, then the bytes the instruction writes from offset 8.
 * Both lengths are filled in after the instruction is written, by reading back the first byte it
 * wrote.
 */
package jp.co.renviza.kt.command.alphanx;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import jp.co.renviza.kt.command.CommandCreator;
import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alpha.Hook;
import jp.co.renviza.kt.command.alpha.KeyClick;
import jp.co.renviza.kt.command.alpha.OrgInstrcution;

/**
 * NXのalphaバスコマンドを生成するクラス。出力(Instruction→byte配列)
 */
class AlphaBusCommandCreator implements CommandCreator {
	/** バスコマンドのコード */
	public static final int ALPHA_BUS_COMMAND_CODE = 0x2301;

	/** 作成前のバッファの0バイト目 */
	private static final int MESSAGE_POSITION_FIRST = 0;
	/** IPコマンドのペイロードサイズを格納する場所 */
	private static final int MESSAGE_POSITION_IP_COMMAND_LENGTH = 6;
	/** 電話機命令のペイロードサイズを格納する場所 */
	private static final int MESSAGE_POSITION_ALPHABUS_COMMAND_LENGTH = 8;
	/** 最大メッセージサイズ */
	private static final int MESSAGE_MAXLENGTH = 2048;
	/** アラームバスコマンドのデータ長のサイズ */
	private static final int ALPHABUS_COMMAND_LENGTH_SIZE = 1;

	/** 電話機命令のヘッダのlength部のサイズ */
	private static final int MESSAGE_HEADER_LENGTH = 4;

	Set<Class<? extends Instruction>> childCommandAlpha = new HashSet<Class<? extends Instruction>>();

	/**
	 * コンストラクタ<br>
	 */
	AlphaBusCommandCreator() {
		childCommandAlpha.add(Hook.class);
		childCommandAlpha.add(KeyClick.class);
		childCommandAlpha.add(OrgInstrcution.class);
	}

	@Override
	public ByteBuffer create(final Instruction aInstruction) throws UnsupportedEncodingException {
		final ByteBuffer byteBufer = ByteBuffer.allocate(MESSAGE_MAXLENGTH);
		((Buffer) byteBufer).position(MESSAGE_HEADER_LENGTH);
		byteBufer.putShort((short) ALPHA_BUS_COMMAND_CODE);
		byteBufer.putShort((short) MESSAGE_POSITION_FIRST);
		// The instruction must write its own length byte first, at offset 8, because it is read
		// back below. Example: a length byte of 5 gives 6 at offsets 6-7 and 10 at offsets 0-1.
		aInstruction.toByteBuffer(byteBufer);
		((Buffer) byteBufer).position(MESSAGE_POSITION_ALPHABUS_COMMAND_LENGTH);
		final int alphaLength = byteBufer.get() & 0xFF;
		final int infomationLength = alphaLength + ALPHABUS_COMMAND_LENGTH_SIZE;
		((Buffer) byteBufer).position(MESSAGE_POSITION_IP_COMMAND_LENGTH);
		byteBufer.putShort((short) infomationLength);
		((Buffer) byteBufer).position(MESSAGE_POSITION_FIRST);
		byteBufer.putShort((short) (infomationLength + MESSAGE_HEADER_LENGTH));
		((Buffer) byteBufer).position(MESSAGE_POSITION_FIRST);
		return byteBufer;
	}
}
