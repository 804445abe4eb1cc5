/*
 * STAND-IN for the PBX ("main equipment", ME) that the terminal registers with over TCP.
 * It is not a PBX: it only speaks the frame format the terminal uses, runs the registration
 * dialogue (IpRegisterRequest -> AuthenticationRequest/Response -> IpRegisterResponse ->
 * TerminalInitialDataStartStopNotice STOP), answers the cooperation LinkageRequest, sends
 * keep-alive requests when a keep-alive interval is set, records every command the terminal
 * sends and lets a test send any frame. It listens on 127.0.0.1 only.
 */
package jp.co.renviza.kt.stub;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import jp.co.renviza.kt.command.softphone.LinkageAnswer;
import jp.co.renviza.kt.util.Utils;

/**
 * PBX stand-in. Typical use:
 * <pre>
 * PbxStub pbx = new PbxStub(0, "0123456789ab");   // ephemeral port, user id of the terminal
 * // terminal_setting: ip 127.0.0.1, tcp port pbx.getPort(), TEN != 0, user id as above
 * ... start the terminal service ...
 * assertTrue(pbx.awaitRegistrations(1, 10000));
 * pbx.sendLcdText(0, 0, "HELLO");
 * PbxStub.Command hook = pbx.awaitAlpha(PbxStub.ALPHA_HOOK_STATE_NOTICE, 5000);
 * pbx.close();
 * </pre>
 */
public class PbxStub implements Closeable {

    /* IP command codes, PBX -> terminal */
    public static final int IP_REGISTER_RESPONSE = 0x1102;
    public static final int AUTHENTICATION_REQUEST = 0x1103;
    public static final int KEEP_ALIVE_REQUEST = 0x1201;
    public static final int ALPHA_BUS_DOWN = 0x1301;
    public static final int SOFTPHONE_DOWN = 0x1303;
    public static final int RTP_SESSION_CAPACITY_QUERY = 0x1406;
    public static final int RTP_SESSION_START = 0x1421;
    public static final int RTP_SESSION_STOP = 0x1422;
    public static final int RTP_SESSION_CHANGE = 0x1423;
    public static final int DIAL_SIGNAL_SEND = 0x1441;
    public static final int TEN_NO_CONFIRM_DISPLAY = 0x1501;
    public static final int CONGESTION_NOTIFICATION = 0x1504;
    public static final int CONGESTION_CLEAR = 0x1505;
    public static final int RESET = 0x1601;
    public static final int TEST = 0x1701;

    /* IP command codes, terminal -> PBX */
    public static final int IP_REGISTER_REQUEST = 0x2101;
    public static final int AUTHENTICATION_RESPONSE = 0x2104;
    public static final int KEEP_ALIVE_RESPONSE = 0x2202;
    public static final int ALPHA_BUS_UP = 0x2301;
    public static final int SOFTPHONE_UP = 0x2303;
    public static final int RTP_SESSION_CAPACITY_QUERY_RESPONSE = 0x2407;
    public static final int RTP_SESSION_START_RESPONSE = 0x2431;
    public static final int RTP_SESSION_STOP_RESPONSE = 0x2432;
    public static final int RTP_SESSION_CHANGE_RESPONSE = 0x2433;
    public static final int TEST_RESPONSE = 0x2781;

    /* alpha-bus codes (inside 0x1301 / 0x2301) */
    public static final int ALPHA_REQ_RESPONSE = 0x17;
    public static final int ALPHA_TERMINAL_INITIAL_DATA_START_STOP = 0x1C;
    public static final int ALPHA_TERMINAL_CHECK = 0x1F;
    public static final int ALPHA_HOOK_STATE_NOTICE = 0x20;
    public static final int ALPHA_DIAL_NOTICE = 0x21;
    public static final int ALPHA_LINE_KEY_NOTICE = 0x22;
    public static final int ALPHA_FUNCTION_KEY_NOTICE = 0x23;
    public static final int ALPHA_RINGER_CONTROL = 0x29;
    public static final int ALPHA_SPLASH_TONE_CONTROL = 0x2A;
    public static final int ALPHA_TONE_CONTROL = 0x2B;
    public static final int ALPHA_RINGER_CIRCUIT_CONTROL = 0x2F;
    public static final int ALPHA_ORG_INSTRUCTION = 0x36;
    public static final int ALPHA_ECS = 0x40;
    public static final int ALPHA_LCD_CHARACTER_DISPLAY = 0x43;
    public static final int ALPHA_LCD_DELETE_CONTROL = 0x44;
    public static final int ALPHA_FIXED_PICT_DISPLAY = 0x46;
    public static final int ALPHA_LINE_LAMP_DISPLAY = 0x58;
    public static final int ALPHA_FUNCTION_LAMP_DISPLAY = 0x59;
    public static final int ALPHA_DURATION_TIMER_CONTROL = 0x6D;
    public static final int ALPHA_TALKING_TIMER_INITIAL_NOTICE = 0x6E;
    public static final int ALPHA_AUDIBLE_SOUND_CONTROL = 0x6F;

    /* softphone sub-command codes (inside 0x1303 / 0x2303) */
    public static final int SOFTPHONE_LINKAGE_REQUEST = 0x0002;
    public static final int SOFTPHONE_LINKAGE_ANSWER = 0x0102;
    public static final int SOFTPHONE_CALL_HISTORY = 0x0104;
    public static final int SOFTPHONE_INCOMING_HISTORY = 0x0105;
    public static final int SOFTPHONE_ATTENDED_STATE_DOWN = 0x0106;
    public static final int SOFTPHONE_LINKAGE_DEACTIVATION = 0x0107;

    /** Largest frame body the terminal's parser accepts. */
    private static final int MESSAGE_MAX_LENGTH = 2044;
    private static final Charset SJIS = Charset.forName("SJIS");

    /**
     * One command the terminal sent: its IP code and its information bytes (the N bytes after the
     * 2-byte code and the 2-byte length).
     */
    public static final class Command {
        private final int code;
        private final byte[] body;

        Command(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        /** @return IP command code, e.g. 0x2101 */
        public int getCode() {
            return code;
        }

        /** @return a copy of the information bytes */
        public byte[] getBody() {
            return body.clone();
        }

        /** @return the alpha-bus code inside a 0x2301 command, or -1 */
        public int getAlphaCode() {
            return code == ALPHA_BUS_UP && body.length >= 2 ? body[1] & 0xFF : -1;
        }

        /** @return the bytes after the alpha-bus code (PB1, PB2, ...) of a 0x2301 command, or an empty array */
        public byte[] getAlphaParameters() {
            return code == ALPHA_BUS_UP && body.length >= 2 ? Arrays.copyOfRange(body, 2, body.length) : new byte[0];
        }

        /** @return the softphone sub-command code inside a 0x2303 command, or -1 */
        public int getSoftphoneCode() {
            return code == SOFTPHONE_UP && body.length >= 4 ? ((body[0] & 0xFF) << 8) | (body[1] & 0xFF) : -1;
        }

        /** @return the softphone sub-command body of a 0x2303 command, or an empty array */
        public byte[] getSoftphoneBody() {
            return code == SOFTPHONE_UP && body.length >= 4 ? Arrays.copyOfRange(body, 4, body.length) : new byte[0];
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(String.format("%04X:", code));
            for (byte b : body) {
                sb.append(String.format(" %02X", b & 0xFF));
            }
            return sb.toString();
        }
    }

    private final ServerSocket serverSocket;
    private final String userId;
    private final Thread acceptThread;
    private final ScheduledExecutorService keepAliveTimer;
    private final SecureRandom random = new SecureRandom();
    private final List<Command> received = new ArrayList<Command>();
    private final Object writeLock = new Object();

    private volatile boolean closed = false;
    private Socket connection = null;
    private OutputStream output = null;
    private int registrations = 0;
    private String expectedDigest = null;
    private ScheduledFuture<?> keepAliveTask = null;

    private volatile boolean authenticate = true;
    private volatile int registerErrorCode = -1;
    private volatile int keepAliveSeconds = 0;
    private volatile int linkageAnswerResult = LinkageAnswer.RESULT_OK;

    /**
     * Opens the stand-in on 127.0.0.1.
     * @param port TCP port, 0 for an ephemeral one (see {@link #getPort()})
     * @param userId the terminal's user id (12 hex digits, terminal_setting_user_id) that the
     *        authentication answer is checked against
     * @throws IOException when the port cannot be bound
     */
    public PbxStub(int port, String userId) throws IOException {
        this.userId = userId;
        this.serverSocket = new ServerSocket();
        this.serverSocket.setReuseAddress(true);
        this.serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        this.keepAliveTimer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "PbxStub-keepalive");
            t.setDaemon(true);
            return t;
        });
        this.acceptThread = new Thread(this::acceptLoop, "PbxStub-accept");
        this.acceptThread.setDaemon(true);
        this.acceptThread.start();
    }

    /* ------------------------------------------------------------ configuration */

    /** @return the bound TCP port */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** @return the user id the authentication is checked against */
    public String getUserId() {
        return userId;
    }

    /**
     * @param authenticate true (default): answer IpRegisterRequest with an AuthenticationRequest
     *        first; false: answer with IpRegisterResponse at once
     */
    public void setAuthenticate(boolean authenticate) {
        this.authenticate = authenticate;
    }

    /**
     * @param errorCode -1 (default): registrations are answered OK; otherwise IpRegisterResponse
     *        result 1 with this error code (e.g. {@code constantInt("IP_REGISTER_RESPONSE_TEN_NUMBER_BUSY")})
     */
    public void setRegisterErrorCode(int errorCode) {
        this.registerErrorCode = errorCode;
    }

    /**
     * @param seconds keep-alive interval sent in the OK IpRegisterResponse (default 0 = none). When
     *        above 0 the stand-in sends a KeepAliveRequest every seconds/2 while registered.
     */
    public void setKeepAliveSeconds(int seconds) {
        this.keepAliveSeconds = seconds;
    }

    /**
     * @param result LinkageAnswer result sent for a LinkageRequest (default 0 = OK, see
     *        LinkageAnswer.RESULT_*); a negative value sends no answer
     */
    public void setLinkageAnswerResult(int result) {
        this.linkageAnswerResult = result;
    }

    /* ------------------------------------------------------------ state */

    /** @return true while a terminal is connected */
    public synchronized boolean isConnected() {
        return connection != null;
    }

    /** @return how many times a registration was completed (STOP notice sent) */
    public synchronized int getRegistrationCount() {
        return registrations;
    }

    /**
     * Waits until a terminal is connected.
     * @return true when connected in time
     */
    public synchronized boolean awaitConnected(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (connection == null) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    /**
     * Waits until at least {@code count} registrations were completed.
     * @return true when reached in time
     */
    public synchronized boolean awaitRegistrations(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (registrations < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    /* ------------------------------------------------------------ received commands */

    /** @return a snapshot of every command received so far, in order */
    public synchronized List<Command> getReceived() {
        return Collections.unmodifiableList(new ArrayList<Command>(received));
    }

    /** @return number of commands received so far (an index for the await methods) */
    public synchronized int getReceivedCount() {
        return received.size();
    }

    /** Forgets the commands received so far. */
    public synchronized void clearReceived() {
        received.clear();
    }

    /**
     * Waits for a received command (at list index fromIndex or later) that matches.
     * @return the first match, or null on timeout
     */
    public synchronized Command await(int fromIndex, Predicate<Command> condition, long timeoutMillis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        int index = Math.max(0, fromIndex);
        for (;;) {
            for (; index < received.size(); index++) {
                Command command = received.get(index);
                if (condition.test(command)) {
                    return command;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    /** Waits for the first received command with this IP code; null on timeout. */
    public Command awaitCommand(int code, long timeoutMillis) throws InterruptedException {
        return awaitCommand(0, code, timeoutMillis);
    }

    /** Waits for a command with this IP code received at index fromIndex or later; null on timeout. */
    public Command awaitCommand(int fromIndex, final int code, long timeoutMillis) throws InterruptedException {
        return await(fromIndex, c -> c.getCode() == code, timeoutMillis);
    }

    /** Waits for the first received alpha-bus command (in 0x2301) with this code; null on timeout. */
    public Command awaitAlpha(int alphaCode, long timeoutMillis) throws InterruptedException {
        return awaitAlpha(0, alphaCode, timeoutMillis);
    }

    /** Waits for an alpha-bus command with this code received at index fromIndex or later; null on timeout. */
    public Command awaitAlpha(int fromIndex, final int alphaCode, long timeoutMillis) throws InterruptedException {
        return await(fromIndex, c -> c.getAlphaCode() == alphaCode, timeoutMillis);
    }

    /** Waits for the first received softphone command (in 0x2303) with this sub-code; null on timeout. */
    public Command awaitSoftphone(int subCode, long timeoutMillis) throws InterruptedException {
        return await(0, c -> c.getSoftphoneCode() == subCode, timeoutMillis);
    }

    /* ------------------------------------------------------------ sending */

    /**
     * Sends raw bytes to the connected terminal, unchanged (a whole frame or several).
     * @throws IOException when no terminal is connected or the write fails
     */
    public void sendRaw(byte[] bytes) throws IOException {
        OutputStream out;
        synchronized (this) {
            out = output;
        }
        if (out == null) {
            throw new IOException("no terminal connected");
        }
        synchronized (writeLock) {
            out.write(bytes);
            out.flush();
        }
    }

    /**
     * Sends one IP command in one frame: {@code u16 L, u16 0, u16 code, u16 N, N bytes}.
     */
    public void send(int code, byte... body) throws IOException {
        sendRaw(frame(code, body));
    }

    /**
     * Sends one alpha-bus command in a 0x1301 frame: {@code [len][alphaCode][parameters]}, len =
     * 1 + parameters.length.
     */
    public void sendAlpha(int alphaCode, byte... parameters) throws IOException {
        byte[] body = new byte[2 + parameters.length];
        body[0] = (byte) (1 + parameters.length);
        body[1] = (byte) alphaCode;
        System.arraycopy(parameters, 0, body, 2, parameters.length);
        send(ALPHA_BUS_DOWN, body);
    }

    /**
     * Sends one softphone sub-command in a 0x1303 frame: {@code u16 subCode, u16 len, body}.
     */
    public void sendSoftphone(int subCode, byte... body) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4 + body.length);
        buffer.putShort((short) subCode);
        buffer.putShort((short) body.length);
        buffer.put(body);
        send(SOFTPHONE_DOWN, buffer.array());
    }

    /** Alpha 0x43: writes SJIS text on an LCD line (0-3) from a column (0-19). */
    public void sendLcdText(int line, int column, String text) throws IOException {
        byte[] bytes = text.getBytes(SJIS);
        byte[] parameters = new byte[3 + bytes.length];
        parameters[0] = 0x00;
        parameters[1] = (byte) line;
        parameters[2] = (byte) column;
        System.arraycopy(bytes, 0, parameters, 3, bytes.length);
        sendAlpha(ALPHA_LCD_CHARACTER_DISPLAY, parameters);
    }

    /** Alpha 0x44: clears the LCD lines whose bits (0-3) are set in lineMask. */
    public void sendLcdClear(int lineMask) throws IOException {
        sendAlpha(ALPHA_LCD_DELETE_CONTROL, (byte) lineMask);
    }

    /** Alpha 0x46: shows fixed text number {@code code} on a whole LCD line. */
    public void sendFixedPict(int line, int code) throws IOException {
        sendAlpha(ALPHA_FIXED_PICT_DISPLAY, (byte) line, (byte) code);
    }

    /**
     * Alpha 0x58: line/extension key lamp.
     * @param color 0 off, 1 green, 2 red, 3 orange
     * @param kind 1-4, 6 line key (param = key 1-40); 5 extension key (param any non-zero value)
     * @param pattern 0 OFF, 1 ON, 2 FLASH, 3 SLOW_FLASH, 4 HOLD, 5 I_USE, 6 I_HOLD
     */
    public void sendLineLamp(int color, int kind, int pattern, int param) throws IOException {
        sendAlpha(ALPHA_LINE_LAMP_DISPLAY, (byte) ((color << 6) | (kind << 3) | pattern), (byte) param);
    }

    /**
     * Alpha 0x59: function lamp.
     * @param lamp 0 SPEAKER, 1 MIC, 2 ENTER
     */
    public void sendFunctionLamp(int color, int pattern, int lamp) throws IOException {
        sendAlpha(ALPHA_FUNCTION_LAMP_DISPLAY, (byte) ((color << 6) | pattern), (byte) lamp);
    }

    /** Alpha 0x40: ECS (call status ecs1, scope/key ecs2; ecs1 0xFF = functional status). */
    public void sendEcs(int ecs1, int ecs2) throws IOException {
        sendAlpha(ALPHA_ECS, (byte) ecs1, (byte) ecs2);
    }

    /** Alpha tone commands 0x29, 0x2A, 0x2B, 0x2F, 0x6F: {@code [03][code][pb1][pb2]}. */
    public void sendTone(int alphaCode, int pb1, int pb2) throws IOException {
        sendAlpha(alphaCode, (byte) pb1, (byte) pb2);
    }

    /** Alpha 0x6D: call timer (action bit0: 0 start / 1 stop; mode bit0: count up / down). */
    public void sendDurationTimer(int action, int mode) throws IOException {
        sendAlpha(ALPHA_DURATION_TIMER_CONTROL, (byte) action, (byte) mode);
    }

    /** Alpha 0x6E: call timer start value in seconds. */
    public void sendTalkingTimerInitial(int seconds) throws IOException {
        sendAlpha(ALPHA_TALKING_TIMER_INITIAL_NOTICE, (byte) (seconds >> 8), (byte) seconds);
    }

    /** Alpha 0x1C with PB1 = TERMINAL_INITIAL_DATA_STOP (the activation trigger). */
    public void sendTerminalInitialDataStop() throws IOException {
        sendAlpha(ALPHA_TERMINAL_INITIAL_DATA_START_STOP, (byte) constantInt("TERMINAL_INITIAL_DATA_STOP"), (byte) 0);
    }

    /** Alpha 0x1F: terminal check (the terminal echoes PB1, PB2 in alpha 0x17). */
    public void sendTerminalCheck(int pb1, int pb2) throws IOException {
        sendAlpha(ALPHA_TERMINAL_CHECK, (byte) pb1, (byte) pb2);
    }

    /** 0x1201: keep-alive request carrying the current time. */
    public void sendKeepAlive() throws IOException {
        Calendar now = Calendar.getInstance();
        ByteBuffer body = ByteBuffer.allocate(8);
        body.put((byte) (now.get(Calendar.YEAR) - 2000));
        body.put((byte) (now.get(Calendar.MONTH) + 1));
        body.put((byte) now.get(Calendar.DAY_OF_MONTH));
        body.put((byte) now.get(Calendar.HOUR_OF_DAY));
        body.put((byte) now.get(Calendar.MINUTE));
        body.put((byte) now.get(Calendar.SECOND));
        body.putShort((short) now.get(Calendar.MILLISECOND));
        send(KEEP_ALIVE_REQUEST, body.array());
    }

    /** 0x1701: test (the terminal answers 0x2781 with mode and TEST_RESULT_OK). */
    public void sendTest(int mode) throws IOException {
        send(TEST, (byte) mode, (byte) 0);
    }

    /** 0x1504 (on) / 0x1505 (off): congestion. */
    public void sendCongestion(boolean on) throws IOException {
        send(on ? CONGESTION_NOTIFICATION : CONGESTION_CLEAR);
    }

    /** 0x1601: reset (the terminal restarts its service and registers again). */
    public void sendReset() throws IOException {
        send(RESET);
    }

    /** 0x1501: TEN confirmation; result 0 carries the TEN, any other result is an error. */
    public void sendTenNoConfirm(int result, int ten) throws IOException {
        if (result == 0) {
            send(TEN_NO_CONFIRM_DISPLAY, (byte) 0, (byte) 0, (byte) (ten >> 8), (byte) ten);
        } else {
            send(TEN_NO_CONFIRM_DISPLAY, (byte) (result >> 8), (byte) result);
        }
    }

    /** 0x1406: RTP session capacity query (the terminal answers 0x2407 with its SDP). */
    public void sendRtpCapacityQuery() throws IOException {
        send(RTP_SESSION_CAPACITY_QUERY);
    }

    /**
     * Builds the SDP of an RTP peer (the far end) at peerIp:peerPort, with the terminal's own
     * SDP_DESCRIPTION format and RTP_SESSION_NO, so that SEND_SDP_DESCRIPTION_REGEX finds peerIp.
     */
    public static String peerSdp(String peerIp, int peerPort) {
        return String.format(constant("SDP_DESCRIPTION"), constantInt("RTP_SESSION_NO"), peerIp, peerIp, peerPort);
    }

    /** 0x1421: RTP session start with session RTP_SESSION_NO and this sender SDP (see {@link #peerSdp}). */
    public void sendRtpSessionStart(String senderSdp) throws IOException {
        send(RTP_SESSION_START, rtpSessionBody(senderSdp));
    }

    /** 0x1423: RTP session change with session RTP_SESSION_NO and this sender SDP. */
    public void sendRtpSessionChange(String senderSdp) throws IOException {
        send(RTP_SESSION_CHANGE, rtpSessionBody(senderSdp));
    }

    /** 0x1422: RTP session stop of session RTP_SESSION_NO. */
    public void sendRtpSessionStop() throws IOException {
        int sessionNo = constantInt("RTP_SESSION_NO");
        send(RTP_SESSION_STOP, (byte) (sessionNo >> 8), (byte) sessionNo);
    }

    /**
     * Softphone 0x0104: outgoing call history record (62 bytes).
     * @param dial digits 0-9 * # A-D (at most 32)
     * @param name SJIS name, cut/padded with spaces to 20 bytes
     */
    public void sendCallHistory(Date date, int lineKind, String dial, String name) throws IOException {
        ByteBuffer body = ByteBuffer.allocate(62);
        putDate(body, date);
        body.putShort((short) lineKind);
        body.putShort((short) 0);
        body.put(dialCodes(dial));
        body.put(fixedSjis(name, 20));
        sendSoftphone(SOFTPHONE_CALL_HISTORY, body.array());
    }

    /**
     * Softphone 0x0105: incoming call history record (68 bytes).
     */
    public void sendIncomingHistory(Date date, int callId, int dataKind, int answerKind, String dial, String name)
            throws IOException {
        ByteBuffer body = ByteBuffer.allocate(68);
        putDate(body, date);
        body.putInt(callId);
        body.putShort((short) dataKind);
        body.putShort((short) 0);
        body.putShort((short) answerKind);
        body.put(dialCodes(dial));
        body.put(fixedSjis(name, 20));
        sendSoftphone(SOFTPHONE_INCOMING_HISTORY, body.array());
    }

    /** Softphone 0x0102: linkage answer (0 OK, 1 no KT, 2 type mismatch, 3 KT inactive). */
    public void sendLinkageAnswer(int result) throws IOException {
        sendSoftphone(SOFTPHONE_LINKAGE_ANSWER, (byte) (result >> 8), (byte) result);
    }

    /** Softphone 0x0106: attended state (cooperation mode: allows history recording). */
    public void sendAttendedState(int status) throws IOException {
        sendSoftphone(SOFTPHONE_ATTENDED_STATE_DOWN, (byte) (status >> 8), (byte) status);
    }

    /** Softphone 0x0107: linkage deactivation (cooperation mode: re-initialisation). */
    public void sendLinkageDeactivation() throws IOException {
        sendSoftphone(SOFTPHONE_LINKAGE_DEACTIVATION, (byte) 0, (byte) 0);
    }

    /** Closes the current terminal connection from the PBX side (the terminal sees EOF). */
    public void dropConnection() {
        Socket socket;
        synchronized (this) {
            socket = connection;
        }
        closeQuietly(socket);
    }

    /** Stops listening, closes the connection and the keep-alive timer. */
    @Override
    public void close() {
        closed = true;
        closeQuietly(serverSocket);
        dropConnection();
        keepAliveTimer.shutdownNow();
    }

    /* ------------------------------------------------------------ constants */

    /**
     * Reads a value of the terminal's own core.nx.Constants (core/nx/constants.properties).
     * @param name constant name, e.g. "IP_REGISTER_RESPONSE_OK"
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String constant(String name) {
        try {
            Class enumClass = Class.forName("jp.co.renviza.kt.core.nx.Constants", true,
                    PbxStub.class.getClassLoader());
            return Enum.valueOf(enumClass, name).toString();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {@link #constant(String)} decoded as an integer (0x.. allowed). */
    public static int constantInt(String name) {
        return Integer.decode(constant(name));
    }

    /* ------------------------------------------------------------ internals */

    private static byte[] frame(int code, byte[] body) {
        if (body.length + 4 > MESSAGE_MAX_LENGTH) {
            throw new IllegalArgumentException("frame body too long: " + body.length);
        }
        ByteBuffer buffer = ByteBuffer.allocate(8 + body.length);
        buffer.putShort((short) (4 + body.length));
        buffer.putShort((short) 0);
        buffer.putShort((short) code);
        buffer.putShort((short) body.length);
        buffer.put(body);
        return buffer.array();
    }

    private static byte[] rtpSessionBody(String senderSdp) {
        byte[] sdp = senderSdp.getBytes(SJIS);
        int sessionNo = constantInt("RTP_SESSION_NO");
        // session number, SDP length, SDP + NUL (the terminal drops the last byte); no receiver SDP
        ByteBuffer buffer = ByteBuffer.allocate(4 + sdp.length + 1);
        buffer.putShort((short) sessionNo);
        buffer.putShort((short) (sdp.length + 1));
        buffer.put(sdp);
        buffer.put((byte) 0);
        return buffer.array();
    }

    private static void putDate(ByteBuffer buffer, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        buffer.put((byte) (calendar.get(Calendar.YEAR) - 2000));
        buffer.put((byte) (calendar.get(Calendar.MONTH) + 1));
        buffer.put((byte) calendar.get(Calendar.DAY_OF_MONTH));
        buffer.put((byte) calendar.get(Calendar.HOUR_OF_DAY));
        buffer.put((byte) calendar.get(Calendar.MINUTE));
        buffer.put((byte) calendar.get(Calendar.SECOND));
    }

    /** 32 dial-code bytes (1-9, 0x0A=0, 0x0B=*, 0x0C=#, 0x10-0x13=A-D), 0 after the last digit. */
    private static byte[] dialCodes(String dial) {
        byte[] codes = new byte[32];
        String digits = "1234567890*#";
        for (int i = 0; i < dial.length() && i < codes.length; i++) {
            char c = dial.charAt(i);
            int index = digits.indexOf(c);
            if (index >= 0) {
                codes[i] = (byte) (index + 1);
            } else if (c >= 'A' && c <= 'D') {
                codes[i] = (byte) (0x10 + (c - 'A'));
            } else {
                throw new IllegalArgumentException("not a dial digit: " + c);
            }
        }
        return codes;
    }

    private static byte[] fixedSjis(String text, int size) {
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) ' ');
        byte[] sjis = text.getBytes(SJIS);
        System.arraycopy(sjis, 0, bytes, 0, Math.min(size, sjis.length));
        return bytes;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    private void acceptLoop() {
        while (!closed) {
            Socket socket;
            try {
                socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
            } catch (IOException e) {
                if (closed) {
                    return;
                }
                continue;
            }
            Socket previous;
            synchronized (this) {
                previous = connection;
                connection = socket;
                try {
                    output = socket.getOutputStream();
                } catch (IOException e) {
                    output = null;
                }
                expectedDigest = null;
                stopKeepAlive();
                notifyAll();
            }
            // The terminal opens a new connection on every (re)initialisation.
            closeQuietly(previous);
            Thread reader = new Thread(() -> readLoop(socket), "PbxStub-reader");
            reader.setDaemon(true);
            reader.start();
        }
    }

    private void readLoop(Socket socket) {
        try {
            DataInputStream input = new DataInputStream(socket.getInputStream());
            for (;;) {
                int length = input.readUnsignedShort();
                input.readUnsignedShort();
                byte[] message = new byte[length];
                input.readFully(message);
                ByteBuffer buffer = ByteBuffer.wrap(message);
                while (buffer.remaining() >= 4) {
                    int code = buffer.getShort() & 0xFFFF;
                    int n = buffer.getShort() & 0xFFFF;
                    if (n > buffer.remaining()) {
                        break;
                    }
                    byte[] body = new byte[n];
                    buffer.get(body);
                    Command command = new Command(code, body);
                    synchronized (this) {
                        received.add(command);
                        notifyAll();
                    }
                    handle(command);
                }
            }
        } catch (EOFException e) {
            // the terminal closed the connection
        } catch (IOException e) {
            // connection closed or broken
        } finally {
            synchronized (this) {
                if (connection == socket) {
                    connection = null;
                    output = null;
                    stopKeepAlive();
                    notifyAll();
                }
            }
            closeQuietly(socket);
        }
    }

    private void handle(Command command) throws IOException {
        switch (command.getCode()) {
        case IP_REGISTER_REQUEST:
            if (authenticate) {
                byte[] keyword = new byte[8];
                random.nextBytes(keyword);
                synchronized (this) {
                    expectedDigest = digest(keyword);
                }
                send(AUTHENTICATION_REQUEST, keyword);
            } else {
                answerRegistration(true);
            }
            break;
        case AUTHENTICATION_RESPONSE:
            String expected;
            synchronized (this) {
                expected = expectedDigest;
                expectedDigest = null;
            }
            String answer = new String(command.body, StandardCharsets.US_ASCII);
            answerRegistration(expected != null && expected.equals(answer));
            break;
        case SOFTPHONE_UP:
            if (command.getSoftphoneCode() == SOFTPHONE_LINKAGE_REQUEST && linkageAnswerResult >= 0) {
                sendLinkageAnswer(linkageAnswerResult);
            }
            break;
        default:
            break;
        }
    }

    /** MD5(hex-decoded user id, keyword) as lower-case hex, the way the terminal computes it. */
    private String digest(byte[] keyword) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(Utils.loadHex(userId));
            md.update(keyword);
            return Utils.hexDump(md.digest()).toLowerCase();
        } catch (Exception e) {
            // a user id that is not hex matches no answer
            return null;
        }
    }

    private void answerRegistration(boolean authenticated) throws IOException {
        if (!authenticated) {
            sendRegisterError(constantInt("IP_REGISTER_RESPONSE_AUTHENTICATION_FAILED"));
            return;
        }
        int errorCode = registerErrorCode;
        if (errorCode >= 0) {
            sendRegisterError(errorCode);
            return;
        }
        int ok = constantInt("IP_REGISTER_RESPONSE_OK");
        int keepAlive = keepAliveSeconds;
        send(IP_REGISTER_RESPONSE, (byte) (ok >> 8), (byte) ok, (byte) (keepAlive >> 8), (byte) keepAlive);
        sendTerminalInitialDataStop();
        synchronized (this) {
            registrations++;
            stopKeepAlive();
            if (keepAlive > 0 && !closed) {
                long period = Math.max(500L, keepAlive * 1000L / 2);
                try {
                    keepAliveTask = keepAliveTimer.scheduleAtFixedRate(() -> {
                        try {
                            sendKeepAlive();
                        } catch (IOException e) {
                            // no connection: the next registration starts a new task
                        }
                    }, period, period, TimeUnit.MILLISECONDS);
                } catch (RejectedExecutionException e) {
                    // closed meanwhile
                }
            }
            notifyAll();
        }
    }

    private void sendRegisterError(int errorCode) throws IOException {
        send(IP_REGISTER_RESPONSE, (byte) 0, (byte) 1, (byte) (errorCode >> 8), (byte) errorCode);
    }

    /* called with this locked */
    private void stopKeepAlive() {
        if (keepAliveTask != null) {
            keepAliveTask.cancel(false);
            keepAliveTask = null;
        }
    }
}
