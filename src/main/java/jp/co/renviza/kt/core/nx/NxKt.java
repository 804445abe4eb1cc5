/*
 * Emulates a terminal linked to a main unit: it sends key, hook and dial instructions outward and
 * passes every received instruction first to the Initializer, then to the handler registered for
 * that instruction's class. Key lamp states, call status from CallManager, the LCD handler and
 * registered listeners are shared with those handlers through package-level getters. The factory
 * must set handlers, component and network provider before start, which reads the terminal data
 * and begins initialization. Errors from sending or handling go through thrownException, which
 * writes an LCD error and forwards the exception to listeners. stop and kill tear down the call,
 * media, lamps and the Me session.
 */
package jp.co.renviza.kt.core.nx;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import jp.co.renviza.kt.bean.CooperatedKtAccount;
import jp.co.renviza.kt.bean.CooperationConfiguration;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alpha.KeyClick;
import jp.co.renviza.kt.command.alpha.KeyInstruction;
import jp.co.renviza.kt.command.alpha.OrgInstrcution;
import jp.co.renviza.kt.command.alphanx.ReadFailedException;
import jp.co.renviza.kt.common.BasicColor;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.BasicPattern;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.common.LcdAttribute;
import jp.co.renviza.kt.common.LcdString;
import jp.co.renviza.kt.connection.ReceiveListener;
import jp.co.renviza.kt.connection.Sender;
import jp.co.renviza.kt.core.InitializerListener;
import jp.co.renviza.kt.core.Key;
import jp.co.renviza.kt.core.Kt;
import jp.co.renviza.kt.core.KtException;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.NetworkInfoProvider;
import jp.co.renviza.kt.core.StateListener;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 疑似 KT(nx 用)。<br>
 * 状態操作や取得を行う。 <br>
 * <br>
 * イベントリスナ登録時には、そのリスナに現在の通知済み最終値を通知する。 */
public class NxKt implements Kt, ReceiveListener, EventListener {
    
    private static final Logger LOGGER = LoggerManager.getLogger("kt.core.nx");
    
    /** CallManager */
    private CallManager callManager = new CallManager();
    
    /** コンポーネント */
    private KtComponent component = null;
    
    /** 各種プロパティ */
    TerminalConfiguration configuration = null;
    
    /**
     * Read from record 1 in start, alongside the terminal data.
     */
    CooperationConfiguration cooperationConfiguration = null;
    
    /**
     * The same field is returned by getAccount and getCooperatedKtAccount and replaced by
     * setAccount.
     */
    CooperatedKtAccount cooperatedKtAccount = null;
    
    /** Command ハンドラ */
    private Map<Class<? extends Instruction>, InstructionHandler> handlers = new HashMap<Class<? extends Instruction>, InstructionHandler>();
    
    /** イニシャライザ */
    private Initializer initializer = null;
    
    /** ネットワーク情報取得クラス */
    private NetworkInfoProvider networkInfoProvider = null;
    
    /** 状態受信リスナ */
    private MultipleStateListener multipleListener = new MultipleStateListener();
    
    /** nx のキー状態 */
    private Map<KeyType, NxKey> nxKeys = new HashMap<KeyType, NxKey>();
    
    /** 主装置からの受信を通知するためのリスナ */
    private ReceiveListener receiveListener = null;
    
    /** Me Receive Thread */
    private Thread receiveThread = null;
    
    /** RTP 送受信ポート情報 */
    private RtpInformation rtpInformation = new RtpInformation();
    
    /** タイマ */
    private Timer timer = new Timer();
    
    /** 輻輳中ならば true。 */
    private boolean isCongestion = false;
    
    /** 通話時間(通話開始時は 0 になっている) */
    private long callTime = 0;
    
    /** 通話時間カウント用 */
    private TimerTask callTimerTask = null;
    
    /** LCD 表示ハンドラ */
    private NxLcdInstructionHandler lcdInstructionHandler = null;
    
    /** コンポーネントの通知を受け取るリスナ */
    private MultipleInitializerListener initializerListener = new MultipleInitializerListener();
    
    /** KTモード/連携モード */
    private AndroidKtService.Mode mode = AndroidKtService.Mode.KT_MODE;
    
    /** 通話履歴の記録対象かどうかを表すフラグ */
    private AtomicBoolean isCallHistoryRecordable = new AtomicBoolean(false);
    
    /** イベントリスナ */
    private EventListener eventListener = null;
    
    /** コンストラクタ */
    NxKt() {
        // LCD 表示ハンドラ生成
        lcdInstructionHandler = new NxLcdInstructionHandler(this);
    }
    
    /** {@inheritDoc} */
    public void addStateListener(StateListener listener) {
        // After registering, the new listener at once receives the current LCD, every key, the
        // call status and the activation state, so it does not wait for the next change.
        multipleListener.addStateListener(listener);
        
        // Lcd/Led の値変更を通知する
        notifyState(listener);
    }
    
    /** {@inheritDoc} */
    public void click(KeyType type) {
        LOGGER.finer(Messages.LOG_CLICK_KEY.toString(type));
        // The false flag marks a normal click; longClick sends the same instruction with true.
        instruction(new KeyClick(type, false));
    }
    
    public AndroidKtService.Mode getMode() {
        return mode;
    }
    
    public void setMode(AndroidKtService.Mode mode) {
        this.mode = mode;
    }
    
    public CooperatedKtAccount getAccount() {
        return cooperatedKtAccount;
    }
    
    public void setAccount(CooperatedKtAccount account) {
        this.cooperatedKtAccount = account;
    }
    
    public boolean isKtMode() {
        // Compares with equals on the stored mode, so mode must not be null when this or
        // isCooperationMode is called.
        return mode.equals(AndroidKtService.Mode.KT_MODE);
    }
    
    public boolean isCooperationMode() {
        return mode.equals(AndroidKtService.Mode.COOPERATION_MODE);
    }
    
    CallManager getCallManager() {
        return callManager;
    }
    
    KtComponent getComponent() {
        return component;
    }
    
    TerminalConfiguration getConfiguration() {
        return configuration;
    }
    
    CooperationConfiguration getCooperationConfiguration() {
        return cooperationConfiguration;
    }
    
    CooperatedKtAccount getCooperatedKtAccount() {
        return cooperatedKtAccount;
    }
    
    Initializer getInitializer() {
        return initializer;
    }
    
    String getNetworkIpAddress() {
        // setNetworkInfoProvider must be called first; the same holds for getIpAddress and getMac.
        return networkInfoProvider.getNetworkIpAddress();
    }
    
    String getIpAddress() {
        return networkInfoProvider.getIpAddress();
    }
    
    /** {@inheritDoc} */
    public Key getKey(KeyType type) {
        // Returns null for a key type not received since the last start or kill, because both of
        // them clear the map.
        return nxKeys.get(type);
    }
    
    /** {@inheritDoc} */
    public Map<KeyType, ? extends Key> getKeys() {
        // A read-only view over the live map, so later key updates show through it.
        return Collections.unmodifiableMap(nxKeys);
    }
    
    String getMac() {
        return networkInfoProvider.getMac();
    }
    
    MultipleStateListener getMultipleListener() {
        return multipleListener;
    }
    
    Map<KeyType, NxKey> getNxKeys() {
        // Returns the mutable map itself so handlers can add and update keys in place.
        return nxKeys;
    }
    
    RtpInformation getRtpInformation() {
        return rtpInformation;
    }
    
    Timer getTimer() {
        return timer;
    }
    
    /** Command に適切なハンドラを返す。 */
    InstructionHandler handlerOf(Instruction instruction) {
        // Looks up by the instruction's exact runtime class, so a registered superclass does not
        // match a subclass; with no match the shared null handler is returned and the instruction
        // is ignored.
        return Utils.replaceIfNull(handlers.get(instruction.getClass()), NullInstructionHandler.getInstance());
    }
    
    /**
     * 主装置に対して Instruction を送信する。<br>
     * 輻輳中または通話管理が無効の場合は送信しない。 */
    void instruction(Instruction instruction) {
        // 輻輳中または通話管理が無効の場合は送信しない
        boolean isDisable = isCongestion || callManager.isDisable();
        // A blocked instruction is dropped, not queued for later.
        if (isDisable) return;
        try {
            // Needs the component to be set; a null sender skips the send without any error, while
            // any exception goes to thrownException.
            Sender sender = component.getMeConnection().getSender();
            if (sender != null) sender.send(instruction);
        } catch (IOException e) {
            thrownException(e);
        } catch (Exception e) {
            // 予期しない例外
            thrownException(e);
        }
    }
    
    /**
     * 主装置に対して Instruction を送信する。輻輳中などの状態に関わらず送信する。 */
    final void forceInstruction(Instruction instruction) {
        // Same send path as instruction, but without the congestion and call-manager checks.
        try {
            Sender sender = component.getMeConnection().getSender();
            if (sender != null) sender.send(instruction);
        } catch (IOException e) {
            thrownException(e);
        } catch (Exception e) {
            // 予期しない例外
            thrownException(e);
        }
    }
    
    /** {@inheritDoc} */
    public void longClick(KeyType type) {
        LOGGER.fine(Messages.LOG_LONG_CLICK_KEY.toString(type));
        instruction(new KeyClick(type, true));
    }
    
    public void offhook() {
        LOGGER.fine(Messages.LOG_OFF_HOOK.toString());
        // Off-hook and on-hook are sent as normal clicks of the dedicated hook keys, so they are
        // also blocked during congestion.
        instruction(new KeyClick(BasicKeyType.OFF_HOOK_KEY, false));
    }
    
    public void onhook() {
        LOGGER.fine(Messages.LOG_ON_HOOK.toString());
        instruction(new KeyClick(BasicKeyType.ON_HOOK_KEY, false));
    }
    
    /**
     * The Initializer sees each instruction before the regular handler, and any exception from
     * either one is reported through thrownException instead of being thrown to the receiving
     * caller.
     */
    public void onReceive(Instruction instruction) {
        try {
            // 初期化処理
            getInitializer().handle(this, instruction);
            // 主装置からの通知を反映
            handlerOf(instruction).handle(this, instruction);
        } catch (Exception e) {
            thrownException(e);
        }
    }
    
    /** {@inheritDoc} */
    public void removeStateListener(StateListener listener) {
        multipleListener.removeStateListener(listener);
    }
    
    void setComponent(KtComponent component) {
        this.component = component;
    }
    
    void setNetworkInfoProvider(NetworkInfoProvider networkInfoProvider) {
        this.networkInfoProvider = networkInfoProvider;
    }
    
    /**
     * {@inheritDoc} */
    public void start() {
        // This object serves as both the receive listener and the event listener.
        start(this);
    }
    
    /** 指定したリスナを受信リスナとして startup を実行する。 */
    final <E extends ReceiveListener & EventListener> void start(E listener) {
        // A new Initializer is made on each start, and key states are cleared so lamps are rebuilt
        // only from updates received after the restart.
        initializer = new Initializer(this);
        nxKeys.clear();
        // 端末データを取得・保持
        configuration = component.getDaoFactory().getTerminalConfigurationDao().read(1);
        cooperationConfiguration = component.getDaoFactory().getCooperationConfigurationDao().read(1);
        // receive listener
        receiveListener = listener;
        eventListener = listener;
        // Lcd Instruction Handler
        lcdInstructionHandler.cancel();
        lcdInstructionHandler = new NxLcdInstructionHandler(this);
        component.getMedia().setDaoFactory(component.getDaoFactory());
        // The call duration and timer task are reset so a new call starts counting from 0.
        callTime = 0;
        callTimerTask = null;
        // 通話履歴の記録を不可
        setCallHistoryRecordable(false);
        // 初期化開始
        initializer.initialize();
    }
    
    /** タスクをその場で実行する。 */
    public void dispatch(Runnable dispatchable) {
        // Runs the task on the calling thread and logs at warning level.
        LOGGER.warning(Messages.LOG_RUN_EVENT_TASK.toString());
        dispatchable.run();
    }
    
    public EventListener getEventListener() {
        return eventListener;
    }
    
    /**
     * Me セッションの開始 (端末データに定義された IP/Port を使用) */
    void startMeSession() throws IOException {
        // Uses the IP address and TCP port from the terminal data loaded in start.
        startMeSession(configuration.getMeIpAddress(), configuration.getTcpPort());
    }
    
    /**
     * Me セッションを開始する。*/
    void startMeSession(String ipAddress, int port) throws IOException {
        // The connection is opened, the listener is added, and only then is the receive thread
        // started, so the first received instruction already reaches the listener.
        component.getMeConnection().open(ipAddress, port);
        component.getMeConnection().addReceiveListener(receiveListener);
        receiveThread = new Thread(component.getMeConnection());
        receiveThread.start();
    }
    
    /** {@inheritDoc} */
    public void stop() {
        // kill ends the call, lamps and session first; the Timer is then replaced because a
        // cancelled Timer cannot schedule again.
        kill();
        // timer の再生成。
        timer.cancel();
        timer = new Timer();
        // 全リスナに対して Inactive な旨を通知する。
        multipleListener.onDeactivated();
        if (Utils.isNotNull(initializer)) {
            initializer.destroy();
            initializer = null;
        }
    }

    /** clear Queue */
    public void clearQueue() {

    }
    
    /**
     * 初期化。すべてのキーのランプを消灯し、 通話機能を終了する。
     * <p>
     * 以下の処理内容<br>
     * ・全通話機能終了<br>
     * ・通話履歴の記録を不可<br>
     * ・Me セッションの終了 </p> */
    public void kill() {
        // 全てのオーディオ機能を停止する
        clear();
        // clear resets the call state and notifies listeners before tone and audio are stopped,
        // unmuted and unbound.
        component.getMedia().getTone().stop();
        getComponent().getMedia().getAudio().setMute(false);
        getComponent().getMedia().getAudio().stop();
        getComponent().getMedia().getAudio().unbind();
        if (Utils.isNotNull(lcdInstructionHandler)) {
            lcdInstructionHandler.cancel();
        }
        // A fresh LCD handler is created after the cancel so that later LCD updates and error
        // messages still have a handler.
        lcdInstructionHandler = new NxLcdInstructionHandler(this);
        // 通話計測用タイマ
        if (Utils.isNotNull(callTimerTask)) {
            // Cancelling the call timer task stops further counting before callTime is reset to 0.
            callTimerTask.cancel();
        }
        callTime = 0;
        callTimerTask = null;
        // 消灯の KeyUpdate を適用し、全てのキーランプを消灯
        for (Key key : nxKeys.values()) {
            try {
                // Each lamp is turned off through the same KEY_UPDATE handler used for received
                // updates, so listeners get the change; a failure is logged and the loop continues
                // with the next key.
                BusCommandHandler.KEY_UPDATE.handle(this, new KeyInstruction(key.getType(), BasicPattern.OFF, BasicColor.GREEN));
            } catch (Exception e) {
                LOGGER.warning(Messages.LOG_FAILED_KEY_INITIALIZATION.toString());
            }
        }
        // キー状態の内部設定値を初期化
        nxKeys.clear();
        // The session is closed last, after the lamps and media are reset.
        stopMeSession();
    }
    
    /** Me セッションを終了する。 */
    void stopMeSession() {
        // receive Thread 停止
        if (Utils.isNotNull(receiveThread)) {
            // Interrupts the receive thread and waits for it to end; an interrupt while waiting is
            // ignored and the reference is still dropped.
            receiveThread.interrupt();
            try {
                receiveThread.join();
            } catch (InterruptedException e) {
                // 何もしない。
            }
            receiveThread = null;
        }
        // TCP/IP の終了
        component.getMeConnection().close();
    }
    
    /** {@inheritDoc} */
    public void thrownException(Exception exception) {
        if (exception instanceof LinkageDeactivationException) {
            lcdInstructionHandler.handle(new LcdString(1, LcdAttribute.ERROR, exception.getLocalizedMessage()));
            // 上位
            multipleListener.thrownException(exception);
        } else if (exception instanceof KtException) {
            lcdInstructionHandler.handle(new LcdString(1, LcdAttribute.ERROR, exception.getLocalizedMessage()));
            // 上位
            multipleListener.thrownException(exception);
        } else {
            multipleListener.thrownException(exception);
            lcdInstructionHandler.handle(new LcdString(1, LcdAttribute.ERROR, "006 主装置通信エラー"));
            lcdInstructionHandler.handle(new LcdString(2, LcdAttribute.NOTICE, Messages.LCD_PLEASE_WAIT.toString()));
            // ログ出力し、読込失敗時は接続を終了する
            LOGGER.severe(Messages.LOG_THROWN_EXCEPTION.toString(dump(exception).replace("\r\n", "").replace("\n", "")));
            // Only a read failure also calls kill, which ends the session.
            if (exception instanceof ReadFailedException) {
                kill();
            }
        }
    }
    
    /** 例外スタックの文字列化。 */
    private String dump(Throwable e) {
        // printStackTrace writes into a StringWriter, so the full trace, causes included, comes
        // back as one string.
        final StringWriter w = new StringWriter();
        final PrintWriter ww = new PrintWriter(w);
        e.printStackTrace(ww);
        ww.flush();
        return w.toString();
    }
    
    /** 現在の状態をリスナに通知する。 */
    private void notifyState(StateListener listener) {
        // LCD を通知
        if (Utils.isNotNull(lcdInstructionHandler)) {
            // Order of notification: LCD, each key, call status, then the activation state.
            lcdInstructionHandler.fireLcdChange(listener);
        }
        // 全 Led の通知
        for (Key key : nxKeys.values()) {
            listener.onKeyChange(key);
        }
        // 状態通知
        listener.onStateChange(callManager.getStatus());

        // Active only while an Initializer exists and reports activation, which is the same test
        // isActivate uses.
        if (Utils.isNotNull(initializer) && initializer.isActivated()) {
            listener.onActivated();
        } else {
            listener.onDeactivated();
        }
    }
    
    /** {@inheritDoc} */
    public boolean isActivate() {
        // False before start and after stop, because the Initializer is then null.
        return Utils.isNotNull(this.initializer) && this.initializer.isActivated();
    }
    
    /** handlers を包んだ Map へ上書き(破壊的更新)する。 */
    void setHandlers(Map<Class<? extends Instruction>, InstructionHandler> handlers) {
        // The own map is cleared and then filled with copies of the given entries, so later
        // changes to the argument are not seen here.
        this.handlers.clear();
        this.handlers.putAll(handlers);
    }
    
    /** 発信操作を行う。 */
    public void outgoing(String dial, OrgInstrcution.Type type) throws UnsupportedOperationException {
        LOGGER.info(Messages.LOG_SEND_ORG.toString());
        // Sent through instruction, so a dial is dropped during congestion or while the call
        // manager is disabled.
        instruction(new OrgInstrcution(dial, type));
    }
    
    /** {@inheritDoc} */
    public Collection<? extends StateListener> getStateListener() {
        // Returns a read-only snapshot of the registered state listeners.
        return multipleListener.getStateListener();
    }
    
    /** {@inheritDoc} */
    public void addInitializerListener(InitializerListener listener) {
        initializerListener.addInitializerListener(listener);
    }
    
    /** {@inheritDoc} */
    public void removeInitializerListener(InitializerListener listener) {
        initializerListener.removeInitializerListener(listener);
    }
    
    /** {@inheritDoc} */
    public KtStatus getStatus() {
        return callManager.getStatus();
    }
    
    /** return isCongestion */
    boolean isCongestion() {
        return isCongestion;
    }
    
    /** update isCongestion */
    void setCongestion(boolean isCongestion) {
        this.isCongestion = isCongestion;
    }
    
    /** return callTime */
    long getCallTime() {
        return callTime;
    }
    
    /** update callTime */
    void setCallTime(long callTime) {
        this.callTime = callTime;
    }
    
    /** return callTimerTask */
    TimerTask getCallTimerTask() {
        return callTimerTask;
    }
    
    /** update callTimerTask */
    void setCallTimerTask(TimerTask callTimerTask) {
        this.callTimerTask = callTimerTask;
    }
    
    /** return lcdInstructionHandler */
    NxLcdInstructionHandler getLcdInstructionHandler() {
        return lcdInstructionHandler;
    }
    
    /** リスナの初期化完了を通知するメソッド */
    void fireInitialize() {
        initializerListener.onInitialize();
    }
    
    /** 全コンポーネントの内部状態と通話機能について初期化する。 */
    synchronized void clear() {
        // Disables call-history recording, resets the call manager and broadcasts the resulting
        // status to every state listener.
        isCallHistoryRecordable.set(false);
        callManager.clear();
        multipleListener.onStateChange(callManager.getStatus());
    }
    
    /** {@inheritDoc} */
    public KeyType getCapturedKey() {
        return callManager.getCapturedKey();
    }
    
    protected boolean isCallHistoryRecordable() {
        // In KT mode every call is recordable; only cooperation mode consults the flag.
        return isCooperationMode() ? isCallHistoryRecordable.get() : true;
    }
    
    protected void setCallHistoryRecordable(boolean isRecordable) {
        this.isCallHistoryRecordable.set(isRecordable);
    }
}
