/*
 * Reads one length-prefixed message from a byte channel and splits its body into a list of
 * instructions. The first two bytes of a four-byte header give the body length. That length is
 * capped at 2044, and the body is then read in full into a reused buffer. The body is a run of
 * commands, each a two-byte code followed by a two-byte information length and its data. A code
 * registered as a child parser hands the buffer to that parser, and any other code goes to a
 * creator looked up by code; both are called with the buffer on the information length field and
 * must leave it just past that command's data.
 */
package jp.co.renviza.kt.command.alphanx;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.command.CommandParser;
import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.ip.AuthenticationRequest;
import jp.co.renviza.kt.command.ip.CongestionClear;
import jp.co.renviza.kt.command.ip.CongestionNotification;
import jp.co.renviza.kt.command.ip.DialSignalSend;
import jp.co.renviza.kt.command.ip.DspSwitch;
import jp.co.renviza.kt.command.ip.EncryptionKeyExchangeStart;
import jp.co.renviza.kt.command.ip.EncryptionKeyNotification;
import jp.co.renviza.kt.command.ip.IpRegisterResponse;
import jp.co.renviza.kt.command.ip.KeepAliveRequest;
import jp.co.renviza.kt.command.ip.MeSearchResponse;
import jp.co.renviza.kt.command.ip.MediaCapacityNotifcation;
import jp.co.renviza.kt.command.ip.Reset;
import jp.co.renviza.kt.command.ip.RtpSessionCapacityQuery;
import jp.co.renviza.kt.command.ip.RtpSessionChange;
import jp.co.renviza.kt.command.ip.RtpSessionStart;
import jp.co.renviza.kt.command.ip.RtpSessionStop;
import jp.co.renviza.kt.command.ip.TenNoConfirmDisplay;
import jp.co.renviza.kt.command.ip.Test;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

class NxCommandParser implements CommandParser {

	/**
	 * Largest body accepted: a header announcing 2045 or more makes parse throw before any body is
	 * read.
	 */
	private static final int MESSAGE_MAX_LENGTH = 2044;
	private static final int MESSAGE_HEADER_MAX_LENGTH = 4;
	private static final int IP_INFOMATION_LENGTH_SIZE = 2;
	private static final int IP_COMMAND_HEADER_SIZE = 4;
	private static final int READ_ERROR = -1;

	/**
	 * Both maps are keyed by the unsigned 16-bit command code and are filled once in the
	 * constructor.
	 */
	private Map<Integer, Instruction.Creator> creators = new HashMap<Integer, Instruction.Creator>();
	private Map<Integer, ChildParser> childParsers = new HashMap<Integer, ChildParser>();
	/**
	 * Both buffers are reused on every call, so one parse must finish before the next starts on
	 * the same instance.
	 */
	private ByteBuffer header = ByteBuffer.allocate(MESSAGE_HEADER_MAX_LENGTH);
	private ByteBuffer message = ByteBuffer.allocate(MESSAGE_MAX_LENGTH);


	NxCommandParser() {
		this.creators.put(4354, new IpRegisterResponse.Creator());
		this.creators.put(4355, new AuthenticationRequest.Creator());
		this.creators.put(4609, new KeepAliveRequest.Creator());
		this.creators.put(5126, new RtpSessionCapacityQuery.Creator());
		this.creators.put(5153, new RtpSessionStart.Creator());
		this.creators.put(5154, new RtpSessionStop.Creator());
		this.creators.put(5155, new RtpSessionChange.Creator());
		this.creators.put(5185, new DialSignalSend.Creator());
		this.creators.put(5186, new EncryptionKeyExchangeStart.Creator());
		this.creators.put(5188, new EncryptionKeyNotification.Creator());
		this.creators.put(5377, new TenNoConfirmDisplay.Creator());
		this.creators.put(5380, new CongestionNotification.Creator());
		this.creators.put(5381, new CongestionClear.Creator());
		this.creators.put(5633, new Reset.Creator());
		this.creators.put(5889, new Test.Creator());
		this.creators.put(6145, new MediaCapacityNotifcation.Creator());
		this.creators.put(6148, new MeSearchResponse.Creator());
		this.creators.put(6657, new DspSwitch.Creator());
		this.childParsers.put(4865, new AlphaBusCommandParser());
		this.childParsers.put(4867, new SoftphoneCommandParser());
	}

	@Override
	public List<? extends Instruction> parse(ByteChannel channel) throws IOException, ReadFailedException {
		this.header.clear();
		this.header.limit(MESSAGE_HEADER_MAX_LENGTH);
		readFully(channel, this.header);
		// Only the first two header bytes are used, read as unsigned; the other two are never
		// read.
		int messagelength = this.header.getShort() & 0x0000ffff;
		if (messagelength > MESSAGE_MAX_LENGTH) {
			throw new ReadFailedException(String.format("message length [%d] exceeds [%d]", messagelength, MESSAGE_MAX_LENGTH));
		}

		this.message.clear();
		// The limit bounds the read to exactly this body, so bytes of a following message stay in
		// the channel.
		this.message.limit(messagelength);
		readFully(channel, this.message);

		List<Instruction> instructions = new ArrayList<Instruction>();
		while (this.message.hasRemaining()) {
			if (this.message.remaining() < IP_COMMAND_HEADER_SIZE) {
				throw new ReadFailedException("incomplete command header");
			}
			int code = this.message.getShort() & 0x0000ffff;
			// The length is peeked and the position moved back, so the creator or child parser
			// reads the length field itself.
			int infomationLengthPosition = this.message.position();
			int infomationLength = this.message.getShort() & 0x0000ffff;
			this.message.position(infomationLengthPosition);
			// With 10 bytes left after the code, a length of 8 fits (8 + 2 = 10), but a length of
			// 9 does not and throws.
			if (infomationLength + IP_INFOMATION_LENGTH_SIZE > this.message.remaining()) {
				throw new ReadFailedException(String.format("information length [%d] exceeds message", infomationLength));
			}
			LoggerManager.getLogger("kt.command.alphanx").info(String.format("Pf command code is [%04x]", code));
			if (this.childParsers.containsKey(code)) {
				ChildParser childParser = this.childParsers.get(code);
				List<? extends Instruction> childInstructions = childParser.parse(this.message);
				instructions.addAll(childInstructions);
			} else {
				Instruction.Creator creator = getCreator(code);
				Instruction instruction = null;
				try {
					// An encoding failure is not fatal: the catch below uses the peeked length to
					// skip to the end of this command's data, and parsing goes on with the next
					// command.
					instruction = creator.create(this.message);
				} catch (UnsupportedEncodingException e) {
					// 情報長分を読み飛ばす
					this.message.position(infomationLengthPosition + infomationLength + IP_INFOMATION_LENGTH_SIZE);
					continue;
				}
				// Null results are dropped, so the list can be shorter than the number of
				// commands.
				if (Utils.isNotNull(instruction)) {
					instructions.add(instruction);
				}
			}
		}
		return Collections.unmodifiableList(instructions);
	}

	/**
	 * An unknown code gets NullPfCreator's shared instance instead of null, so the loop can call
	 * create without a check.
	 */
	private Instruction.Creator getCreator(int code) {
		Instruction.Creator creator = this.creators.get(code);
		if (! Utils.isNotNull(creator)) {
			creator = NullPfCreator.getInstance();
		}
		return creator;
	}

	/**
	 * Fills the buffer from its position to its limit, then flips it so the bytes read can be read
	 * from the start. A -1 return (end of stream) throws ReadFailedException.
	 * ClosedByInterruptException is rethrown unchanged, because it is itself an IOException and
	 * the next catch would otherwise wrap it; any other IOException is wrapped.
	 */
	private static void readFully(ByteChannel channel, ByteBuffer buffer)
		throws IOException, ReadFailedException {
		while (buffer.hasRemaining()) {
			try {
				int read = channel.read(buffer);
				if (read == READ_ERROR) {
					throw new ReadFailedException();
				}
			} catch (ClosedByInterruptException e) {
				throw e;
			} catch (IOException e) {
				throw new ReadFailedException(e);
			}
		}
		buffer.flip();
	}

}
