/*
 * Reacts to instructions from the main equipment, with one enum constant per instruction class.
 * Each handle either replies through kt.instruction, drives the audio or tone media, updates state
 * on NxKt, or throws a KtException carrying an LCD message. Handlers share state through NxKt: the
 * configuration, the congestion flag and RtpInformation, whose port and session number appear in
 * every RTP reply. Order matters across handlers. ME_SEARCH_RESPONSE reopens the session and sends
 * IpRegisterRequest, and the IpRegisterResponse in KT mode binds and stores the RTP port that
 * later SDP replies advertise.
 */
package jp.co.renviza.kt.core.nx;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.ip.AuthenticationRequest;
import jp.co.renviza.kt.command.ip.AuthenticationResponse;
import jp.co.renviza.kt.command.ip.CongestionClear;
import jp.co.renviza.kt.command.ip.CongestionNotification;
import jp.co.renviza.kt.command.ip.DialSignalSend;
import jp.co.renviza.kt.command.ip.IpRegisterRequest;
import jp.co.renviza.kt.command.ip.IpRegisterResponse;
import jp.co.renviza.kt.command.ip.KeepAliveRequest;
import jp.co.renviza.kt.command.ip.KeepAliveResponse;
import jp.co.renviza.kt.command.ip.MeSearchResponse;
import jp.co.renviza.kt.command.ip.Reset;
import jp.co.renviza.kt.command.ip.RtpSessionCapacityQuery;
import jp.co.renviza.kt.command.ip.RtpSessionCapacityQueryResponse;
import jp.co.renviza.kt.command.ip.RtpSessionChange;
import jp.co.renviza.kt.command.ip.RtpSessionChangeResponse;
import jp.co.renviza.kt.command.ip.RtpSessionStart;
import jp.co.renviza.kt.command.ip.RtpSessionStartResponse;
import jp.co.renviza.kt.command.ip.RtpSessionStop;
import jp.co.renviza.kt.command.ip.RtpSessionStopResponse;
import jp.co.renviza.kt.command.ip.TenNoConfirmDisplay;
import jp.co.renviza.kt.command.ip.Test;
import jp.co.renviza.kt.command.ip.TestResponse;
import jp.co.renviza.kt.command.softphone.LinkageRequest;
import jp.co.renviza.kt.common.LcdAttribute;
import jp.co.renviza.kt.common.LcdString;
import jp.co.renviza.kt.core.KtException;
import jp.co.renviza.kt.core.ResetException;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * Each constant is built with the instruction class it handles and overrides handle. getKey
 * returns that class, so the constants form a table from incoming instruction type to reaction.
 */
enum PfCommandHandler implements InstructionHandler {
    AUTHENTICATION_REQUEST(AuthenticationRequest.class) {
        @Override
        public void handle(NxKt kt, Instruction instruction) throws Exception {
            String userId = kt.configuration.getUserId();
            AuthenticationRequest request
                    = AuthenticationRequest.class.cast(instruction);
            byte[] keyword = request.getKeyword();
            // The challenge keyword must be exactly 8 bytes; any other length fails locally before
            // any hashing starts.
            if (keyword.length != 8)
                throw new KtException(Messages.LCD_AUTHENTICATION_FAILED_LOCAL.toString());

            // The reply is MD5 over the converted user ID followed by the keyword, and the order
            // of the two update calls matters, since swapping them changes the digest.
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] byteUserId;
            // Any failure converting the user ID, whatever its cause, is reported as the same
            // local authentication failure as a bad keyword length.
            try {
                byteUserId = Utils.loadHex(userId);
            } catch (Exception e) {
                throw new KtException(Messages.LCD_AUTHENTICATION_FAILED_LOCAL.toString());
            }
            md.update(byteUserId);
            md.update(keyword);

            // The 16-byte digest becomes a hex string, is forced to lower case, and is sent as
            // Shift_JIS bytes in the AuthenticationResponse.
            String result = Utils.hexDump(md.digest()).toLowerCase();
            kt.instruction(new AuthenticationResponse(result.getBytes("SJIS")));
        }
    },
    DIAL_SIGNAL_SEND(DialSignalSend.class) {
        @Override
        public void handle(NxKt kt, Instruction instruction) {
            // Signal length, minimum pause and dial digits are passed unchanged to imbandToneSend
            // on the audio component; nothing is sent back.
            int signalLength
                    = ((DialSignalSend) instruction).getSignalLength();
            int minPause
                    = ((DialSignalSend) instruction).getMinPause();
            String dial
                    = ((DialSignalSend) instruction).getDial();

            KtComponent component = kt.getComponent();
            component.getMedia()
                    .getAudio()
                    .imbandToneSend(signalLength, minPause, dial);

        }


    },
    TEN_NO_CONFIRM(TenNoConfirmDisplay.class) {
        @Override
        public void handle(NxKt kt, Instruction instruction) throws Exception {
            TenNoConfirmDisplay tenNoConfirmDisplay = (TenNoConfirmDisplay) instruction;
            // An invalid confirmation fails before its result code is read.
            if (!tenNoConfirmDisplay.isValid())
                throw new KtException(Messages.LCD_TEN_NUMBER_ERROR.toString());

            int result = tenNoConfirmDisplay.getResult();
            // Only result 0x0 returns normally, and every other code throws a KtException whose
            // message is chosen per code.
            switch (result) {
                case 0x0: // 0x0 正常終了
                    return;
                case 0x1:
                    throw new KtException(Messages.LCD_AUTHENTICATION_FAILED.toString());
                case 0x2:
                    throw new KtException(Messages.LCD_TEN_NUMBER_BUSY.toString());
                case 0x5: // 0x5 輻輳中
                    throw new KtException(Messages.LCD_CONGESTION.toString());
                case 0x6:
                    throw new KtException(Messages.LCD_INVALID_TEN_NUMBER.toString());
                case 0x7: // 0x7 内線番号自動認識失敗
                    throw new KtException(Messages.LCD_AUTO_RECOGNITION_FAILED.toString());
                case 0x8:
                    throw new KtException(Messages.LCD_INVALID_DEVICE_TYPE.toString());
                case 0x9: // 0x9 収容不可
                    throw new KtException(Messages.LCD_UNCONTAINABLE.toString());
                // Codes 0xB, 0xC, 0xE, 0xF and any unlisted code show the generic error with
                // 0xffff & result, so a value such as 0x1000B would be reported as 0xB.
                case 0xB:
                    throw new KtException(Messages.LCD_OTHER_ERROR.toString(0xffff & result));
                case 0xc:
                    throw new KtException(Messages.LCD_OTHER_ERROR.toString(0xffff & result));
                case 0xe:
                    throw new KtException(Messages.LCD_OTHER_ERROR.toString(0xffff & result));
                case 0xf:
                    throw new KtException(Messages.LCD_OTHER_ERROR.toString(0xffff & result));
                default:
                    throw new KtException(Messages.LCD_OTHER_ERROR.toString(0xffff & result));
            }
        }
    },
    IP_REGISTER_RESPONSE(IpRegisterResponse.class) {
        @Override
        public void handle(NxKt kt, Instruction instruction) throws Exception {
            // Both modes share the same error mapping. Only KT mode binds the RTP port, and only
            // cooperation mode sends a LinkageRequest on success.
            if (kt.isKtMode()) {
                handleAtKtMode(kt, instruction);
            } else {
                handleAtCooperationMode(kt, instruction);
            }
        }

        void handleAtKtMode(NxKt kt, Instruction instruction)
                throws IOException {
            IpRegisterResponse response = (IpRegisterResponse) instruction;
            final int result = response.getResult();
            final int errorCode = response.getErrorCode();

            KtComponent component = kt.getComponent();
            // The audio bind runs before the result is checked, so it happens for failed
            // registrations too. A bind landing on any port other than the configured one aborts
            // with the RTP init error.
            int dbPort = kt.configuration.getRtpPort();
            int port = component.getMedia().getAudio().bind(dbPort);
            if (port != dbPort)
                throw new KtException(Messages.LCD_FAILED_INIT_RTP.toString());
            // The bound port is stored in RtpInformation, where the capacity-query and session
            // handlers later put it into their SDP.
            kt.getRtpInformation()
                    .setRtpPort(port);

            // On success only the keep-alive interval from the response is handed to the
            // initializer, and the error code is not looked at.
            if (result
                    == Constants.IP_REGISTER_RESPONSE_OK.toInt()) {

                kt.getInitializer()
                        .setKeepAliveInterval(response.getKeepAliveInterval());
                return;
            }

            // Otherwise the error code is matched in turn to an LCD message. Codes with no
            // specific message, and unmatched ones, show the generic error with the code's low 16
            // bits.
            if (errorCode == Constants.IP_REGISTER_RESPONSE_AUTHENTICATION_FAILED.toInt())
                throw new KtException(Messages.LCD_AUTHENTICATION_FAILED.toString());

            if (errorCode == Constants.IP_REGISTER_RESPONSE_TEN_NUMBER_BUSY.toInt())
                throw new KtException(Messages.LCD_TEN_NUMBER_BUSY.toString());

            if (errorCode == Constants.IP_REGISTER_RESPONSE_CONGESTION.toInt())
                throw new KtException(Messages.LCD_CONGESTION.toString());

            if (errorCode == Constants.IP_REGISTER_RESPONSE_INVALID_TEN_NUMBER.toInt())
                throw new KtException(Messages.LCD_INVALID_TEN_NUMBER.toString());

            if (errorCode == Constants.IP_REGISTER_RESPONSE_AUTO_RECOGNITION_FAILED.toInt())
                throw new KtException(Messages.LCD_AUTO_RECOGNITION_FAILED.toString());

            if (errorCode == Constants.IP_REGISTER_RESPONSE_INVALID_TERMINAL_TYPE.toInt())
                throw new KtException(Messages.LCD_INVALID_DEVICE_TYPE.toString());

            if (errorCode == Constants.IP_REGISTER_RESPONSE_INVALID_DEVICE_TYPE.toInt())
                throw new KtException(Messages.LCD_OTHER_ERROR.toString((0xffff & errorCode)));

            if (errorCode == Constants.IP_REGISTER_RESPONSE_TEN_NUMBER_FULL.toInt())
                throw new KtException(Messages.LCD_OTHER_ERROR.toString(0xffff & errorCode));

            if (errorCode == Constants.IP_REGISTER_RESPONSE_UNCONTAINABLE.toInt())
                throw new KtException(Messages.LCD_UNCONTAINABLE.toString());

            throw new KtException(Messages.LCD_OTHER_ERROR.toString(0xffff & errorCode));
        }

        void handleAtCooperationMode(NxKt kt, Instruction instruction)
                throws IOException {
            IpRegisterResponse response = (IpRegisterResponse) instruction;
            final int result = response.getResult();
            final int errorCode = response.getErrorCode();

            // Success stores the keep-alive interval, then asks to link with the cooperated
            // account's extension number.
            if (result
                    == Constants.IP_REGISTER_RESPONSE_OK.toInt()) {

                kt.getInitializer()
                        .setKeepAliveInterval(response.getKeepAliveInterval());
                kt.instruction(new LinkageRequest(kt.cooperatedKtAccount.getExtensionNo()));
                return;
            }

            // Same error mapping, in the same order, as in KT mode.
            if (errorCode == Constants.IP_REGISTER_RESPONSE_AUTHENTICATION_FAILED.toInt())
                throw new KtException(Messages.LCD_AUTHENTICATION_FAILED.toString());

            if (errorCode == Constants.IP_REGISTER_RESPONSE_TEN_NUMBER_BUSY.toInt())
                throw new KtException(Messages.LCD_TEN_NUMBER_BUSY.toString());

            if (errorCode == Constants.IP_REGISTER_RESPONSE_CONGESTION.toInt())
                throw new KtException(Messages.LCD_CONGESTION.toString());

            if (errorCode == Constants.IP_REGISTER_RESPONSE_INVALID_TEN_NUMBER.toInt())
                throw new KtException(Messages.LCD_INVALID_TEN_NUMBER.toString());

            if (errorCode == Constants.IP_REGISTER_RESPONSE_AUTO_RECOGNITION_FAILED.toInt())
                throw new KtException(Messages.LCD_AUTO_RECOGNITION_FAILED.toString());

            if (errorCode == Constants.IP_REGISTER_RESPONSE_INVALID_TERMINAL_TYPE.toInt())
                throw new KtException(Messages.LCD_INVALID_DEVICE_TYPE.toString());

            if (errorCode == Constants.IP_REGISTER_RESPONSE_INVALID_DEVICE_TYPE.toInt())
                throw new KtException(Messages.LCD_OTHER_ERROR.toString((0xffff & errorCode)));

            if (errorCode == Constants.IP_REGISTER_RESPONSE_TEN_NUMBER_FULL.toInt())
                throw new KtException(Messages.LCD_OTHER_ERROR.toString(0xffff & errorCode));

            if (errorCode == Constants.IP_REGISTER_RESPONSE_UNCONTAINABLE.toInt())
                throw new KtException(Messages.LCD_UNCONTAINABLE.toString());

            throw new KtException(Messages.LCD_OTHER_ERROR.toString(0xffff & errorCode));
        }
    },
    KEEP_ALIVE(KeepAliveRequest.class) {
        @Override
        public void handle(NxKt kt, Instruction instruction)
                throws Exception {
            // The reply carries nothing from the request and is sent through forceInstruction,
            // whereas the other replies here use instruction.
            kt.forceInstruction(new KeepAliveResponse());
        }
    },
    RTP_SESSION_CAPACITY_QUERY(RtpSessionCapacityQuery.class) {
        @Override
        public void handle(NxKt kt, Instruction instruction) throws Exception {
            String myIp = kt.getIpAddress();
            // The SDP template is filled with the session number, the own IP twice and the stored
            // RTP port, so the reply reflects the port bound at registration.
            String sdp = String.format(
                    Constants.SDP_DESCRIPTION.toString(),
                    kt.getRtpInformation().getRtpSessionNo(),
                    myIp,
                    myIp,
                    kt.getRtpInformation().getRtpPort());
            kt.instruction(new RtpSessionCapacityQueryResponse(sdp));
        }
    },
    RTP_SESSION_CHANGE(RtpSessionChange.class) {
        @Override
        public void handle(NxKt kt, Instruction instruction) throws Exception {
            // A session number other than the stored one is rejected with the RTP init error
            // before either SDP is read.
            if (kt.getRtpInformation().getRtpSessionNo()
                    != ((RtpSessionChange) instruction).getSessionNo())
                throw new KtException(Messages.LCD_FAILED_INIT_RTP.toString());

            String senderSdp
                    = ((RtpSessionChange) instruction).getSenderSdp();

            String receiverSdp
                    = ((RtpSessionChange) instruction).getReceiverSdp();

            // Only an empty receiver SDP gets past this check, and the receiver SDP sent back is
            // then built locally.
            if (receiverSdp.length() > 0)
                throw new KtException(Messages.LCD_FAILED_INIT_RTP.toString());

            if (receiverSdp.length() == 0) {
                // The first capture group of the sender-SDP pattern is taken as the peer IP, and
                // no match fails the change. The built SDP takes the session number, peer IP, own
                // IP and stored port in that order.
                Pattern pattern = Pattern.compile(Constants.SEND_SDP_DESCRIPTION_REGEX.toString());
                Matcher matcher = pattern.matcher(senderSdp);
                if (!matcher.find()) throw new KtException(Messages.LCD_FAILED_INIT_RTP.toString());
                String peerIp = matcher.group(1);
                String myIp = kt.getIpAddress();
                receiverSdp = String.format(
                        Constants.SDP_DESCRIPTION.toString(),
                        kt.getRtpInformation().getRtpSessionNo(),
                        peerIp,
                        myIp,
                        kt.getRtpInformation().getRtpPort());
            }

            // The response goes out before the audio is restarted and carries the stored session
            // number and the locally built receiver SDP.
            kt.instruction(new RtpSessionChangeResponse(
                    kt.getRtpInformation().getRtpSessionNo(),
                    receiverSdp));

            KtComponent component = kt.getComponent();
            // The running audio stream is stopped and any speaker tone silenced before a new
            // stream is started from the two SDPs.
            component.getMedia().getAudio().stop();
            component.getMedia().getTone().stopSpeakerOutputTone();
            component.getMedia().getAudio().start(
                    kt.getIpAddress(),
                    senderSdp,
                    receiverSdp);
        }
    },
    RTP_SESSION_START(RtpSessionStart.class) {
        @Override
        public void handle(NxKt kt, Instruction instruction) throws Exception {
            // Uses the same session-number check and SDP building as RTP_SESSION_CHANGE, but only
            // the speaker tone is stopped first, not the audio.
            if (kt.getRtpInformation().getRtpSessionNo()
                    != ((RtpSessionStart) instruction).getSessionNo())
                throw new KtException(Messages.LCD_FAILED_INIT_RTP.toString());

            String senderSdp
                    = ((RtpSessionStart) instruction).getSenderSdp();

            String receiverSdp
                    = ((RtpSessionStart) instruction).getReceiverSdp();

            if (receiverSdp.length() > 0)
                throw new KtException(Messages.LCD_FAILED_INIT_RTP.toString());

            if (receiverSdp.length() == 0) {
                Pattern pattern = Pattern.compile(Constants.SEND_SDP_DESCRIPTION_REGEX.toString());
                Matcher matcher = pattern.matcher(senderSdp);
                if (!matcher.find()) throw new KtException(Messages.LCD_FAILED_INIT_RTP.toString());
                String peerIp = matcher.group(1);
                String myIp = kt.getIpAddress();
                receiverSdp = String.format(
                        Constants.SDP_DESCRIPTION.toString(),
                        kt.getRtpInformation().getRtpSessionNo(),
                        peerIp,
                        myIp,
                        kt.getRtpInformation().getRtpPort());
            }

            kt.instruction(new RtpSessionStartResponse(
                    kt.getRtpInformation().getRtpSessionNo(),
                    receiverSdp));

            KtComponent component = kt.getComponent();
            component.getMedia().getTone().stopSpeakerOutputTone();
            component.getMedia().getAudio().start(
                    kt.getIpAddress(),
                    senderSdp,
                    receiverSdp);
        }
    },
    RTP_SESSION_STOP(RtpSessionStop.class) {
        @Override
        public void handle(NxKt kt, Instruction instruction) throws Exception {
            if (kt.getRtpInformation().getRtpSessionNo()
                    != ((RtpSessionStop) instruction).getSessionNo())
                throw new KtException(Messages.LCD_FAILED_INIT_RTP.toString());

            // The stop is acknowledged before the audio stream itself is stopped.
            kt.instruction(new RtpSessionStopResponse(
                    kt.getRtpInformation().getRtpSessionNo()));
            kt.getComponent().getMedia().getAudio().stop();
        }
    },
    TEST(Test.class) {
        @Override
        public void handle(NxKt kt, Instruction instruction) throws Exception {
            // The requested mode is echoed back with a fixed OK result, and the mode is not
            // otherwise acted on.
            int mode = ((Test) instruction).getMode();
            int result = Constants.TEST_RESULT_OK.toInt();
            kt.instruction(new TestResponse(mode, result));
        }
    },
    CONGESTION_NOTIFICATION(CongestionNotification.class) {
        @Override
        public void handle(NxKt kt, Instruction instruction) throws Exception {
            // The congestion flag is set before the congestion message is passed to the LCD
            // handler with the error attribute.
            kt.setCongestion(true);
            kt.getLcdInstructionHandler().handle(new LcdString(
                    1,
                    LcdAttribute.ERROR,
                    Messages.LCD_CONGESTION.toString()));
        }
    },
    CONGESTION_CLEAR(CongestionClear.class) {
        @Override
        public void handle(NxKt kt, Instruction instruction) throws Exception {
            // Clearing resets the flag and removes the LCD error shown at notification.
            kt.setCongestion(false);
            kt.getLcdInstructionHandler().clearError();
        }
    },
    ME_SEARCH_RESPONSE(MeSearchResponse.class) {
        @Override
        public void handle(NxKt kt, Instruction instruction) throws Exception {
            // 主装置検索応答で得た IP アドレスへセッションを張り直し、
            // IpRegisterRequest を送る。
            MeSearchResponse response
                    = MeSearchResponse.class.cast(instruction);

            // The search result must be complete, the response valid and the address exactly 4
            // bytes. Each failure gives the same main-equipment-not-found message.
            if (response.getResult()
                    != Constants.ME_SERACH_RESPONSE_RESULT_COMPLETE.toInt()) {
                throw new KtException(Messages.LCD_FAILED_FIND_MAIN_EQUIPMENT.toString());
            }

            if (!response.isValid())
                throw new KtException(Messages.LCD_FAILED_FIND_MAIN_EQUIPMENT.toString());

            byte[] ipAddressBytes = response.getIpAddress();
            if (ipAddressBytes.length != 4)
                throw new KtException(Messages.LCD_FAILED_FIND_MAIN_EQUIPMENT.toString());

            TerminalConfiguration configuration = kt.getConfiguration();

            // Each byte is masked with 0xff because Java bytes are signed: byte -64 & 0xff is 192,
            // so no part prints as negative.
            String ipAddressString = String.format(
                    "%d.%d.%d.%d",
                    ipAddressBytes[0] & 0xff,
                    ipAddressBytes[1] & 0xff,
                    ipAddressBytes[2] & 0xff,
                    ipAddressBytes[3] & 0xff);

            // The current session is stopped before a new one is opened to the found address on
            // the configured TCP port.
            kt.stopMeSession();
            kt.startMeSession(ipAddressString, configuration.getTcpPort());

            // Version and revision are read from the characters at indexes 0-1 and 3-4 of the
            // configured version string, skipping index 2. A non-numeric part is logged and the
            // register request is not sent, though the new session stays open.
            int version;
            int revision;
            try {
                version = Integer.parseInt(configuration.getVersion().substring(0, 2));
                revision = Integer.parseInt(configuration.getVersion().substring(3, 5));
            } catch (NumberFormatException e) {
                LOGGER.severe(Messages.LOG_ILLEGAL_VERSION.toString(configuration.getVersion()));
                return;
            }
            // The register request carries the MAC, the parsed version and revision, the
            // configured TEN, device type and extension number, and the network IP address. Its
            // reply is handled by IP_REGISTER_RESPONSE.
            kt.instruction(new IpRegisterRequest(
                    kt.getMac(),
                    1,
                    version,
                    revision,
                    configuration.getTen(),
                    configuration.getDeviceType(),
                    configuration.getExtensionNo(),
                    kt.getNetworkIpAddress()));
        }
    },
    RESET(Reset.class) {
        @Override
        public void handle(NxKt kt, Instruction instruction) throws Exception {
            // Reset is signalled only by throwing ResetException, and what happens next is left to
            // the caller of handle.
            throw new ResetException();
        }
    };

    /**
     * Used in this enum only to log a version string that cannot be parsed.
     */
    private static final Logger LOGGER = LoggerManager.getLogger("kt.core.nx");
    /**
     * Set once per constant by the constructor and returned unchanged by getKey.
     */
    private final Class<? extends Instruction> instructionType;

    PfCommandHandler(Class<? extends Instruction> instructionType) {
        this.instructionType = instructionType;
    }

    @Override
    public Class<? extends Instruction> getKey() {
        return instructionType;
    }
}
