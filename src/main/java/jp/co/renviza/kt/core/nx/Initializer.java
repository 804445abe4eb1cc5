/*
 * Runs the terminal's register-and-retry cycle and its keep-alive watchdog through a single
 * TimerTask that is rescheduled again and again. initialize resets the state, tears down
 * connections and the ME session, checks the IP address and TEN, restarts the ME session and sends
 * an IpRegisterRequest; its finally block schedules another initialize after the retry interval,
 * so registration repeats until activation. Activation needs both receivedINCStop and
 * receivedLinkageAnswer, in either order. Once active, with a non-zero keep-alive interval, each
 * handled KeepAliveRequest replaces the pending task, so initialize runs again only when
 * keep-alives stop arriving. Timer firings are passed to the event listener's dispatch, so
 * initialize does not run on the Timer thread.
 */
package jp.co.renviza.kt.core.nx;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimerTask;
import java.util.logging.Logger;

import jp.co.renviza.kt.bean.CooperationConfiguration;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alpha.KeyClick;
import jp.co.renviza.kt.command.ip.IpRegisterRequest;
import jp.co.renviza.kt.command.ip.KeepAliveRequest;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.LcdAttribute;
import jp.co.renviza.kt.common.LcdString;
import jp.co.renviza.kt.core.KtException;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 端末のイニシャライズをハンドリングするクラスです。
 */
public class Initializer implements InstructionHandler {

    /** ロガー */
    private static final Logger LOGGER = LoggerManager.getLogger("kt.core.nx");

    /** エラーアドレス */
    private final Set<String> ERROR_IP_ADDRESS =
        new LinkedHashSet<String>(Arrays.asList("0.0.0.0"));

    /** 端末活性状態フラグ */
    private boolean isActivated = false;

    /** STOP指示受信済みフラグ */
    private boolean isINCStopReceived = false;

    /** 連携応答受信済みフラグ */
    private boolean isLinkageAnswerReceived = false;

    /** キープアライブ周期 [単位: 秒] */
    private int keepAliveInterval = 0;

    /** KTオブジェクト */
    private NxKt nxKt = null;

    /** タイマータスク */
    private TimerTask task = null;

    /**
     * 端末のイニシャライズを行うオブジェクトを構築します。
     *
     * @param kt KTオブジェクト
     */
    public Initializer(NxKt kt) {
        this.nxKt = kt;
    }

    /**
     * 活性状態への遷移を行います。
     */
    void activated() {

        LOGGER.info("端末が活性化しました。");

        // 活性状態フラグ更新
        this.isActivated = true;

        // 活性からキープアライブの処理に移行
        if (this.keepAliveInterval != 0) {
            // Seconds are converted to milliseconds with a long literal, so 30 becomes 30000L.
            // This replaces the pending retry task, so the next initialize is due one keep-alive
            // period from now. When the interval is zero, the task left by initialize stays
            // scheduled.
            registerTask(this.keepAliveInterval * 1000L);
            LOGGER.warning(Messages.LOG_IGNORE_KEEP_ALIVE.toString());
        }

        // オンフックキーを押下する
        nxKt.instruction(
                new KeyClick(
                        BasicKeyType.ON_HOOK_KEY, false));

        // 端末活性をリスナに通知
        nxKt.getMultipleListener().onActivated();

        // ＬＣＤ表示をクリアする
        nxKt.getLcdInstructionHandler().handle(
            new LcdString(-1, LcdAttribute.NOTICE, null));
    }

    /**
     * 非活性状態への遷移を行います。
     */
    void deactivated() {
        // A delay of 0 means the next timer tick dispatches initialize, which still runs through
        // the event listener. isActivated is still true at that point, so initialize shows the
        // communication error on the LCD.
        LOGGER.info("端末が非活性になりました。");

        // 即時にイニシャライズを行う
        registerTask(0);
    }


    /**
     * STOP指示を受信したことを通知します。
     */
    public void receivedINCStop() {
        this.isINCStopReceived = true;
        // Whichever of the two notifications arrives second calls activated. Both flags stay true
        // until initialize clears them, so a repeated notification runs activated again.
        if (this.isLinkageAnswerReceived) {
            activated();
        }
    }

    /**
     * 連携応答を受信したことを通知します。
     */
    public void receivedLinkageAnswer() {
        this.isLinkageAnswerReceived = true;
        if (this.isINCStopReceived) {
            activated();
        }
    }

    /**
     * イニシャライズ処理の後始末をします。<br>
     * イニシャライズの処理でタイマータスクが登録されているため、<br>
     * タイマーのキャンセルなどが行えれていないと<br>
     * KTオブジェクトに参照が残り続けるので後始末すること。
     */
    void destroy() {
        if (Utils.isNotNull(this.task)) {
            // Cancelling the task and dropping the reference means no initialize is pending until
            // registerTask is called again.
            this.task.cancel();
            this.task = null;
        }
    }

    /**
     * キープアライブ周期を取得します。
     *
     * @return キープアライブ周期 [単位: 秒]
     */
    int getKeepAliveInterval() {
        return this.keepAliveInterval;
    }

    /* (非 Javadoc)
     * @see jp.co.renviza.kt.core.nx.InstructionHandler#getKey()
     */
    @Override
    public Class<? extends Instruction> getKey() {
        // Registers this handler under KeepAliveRequest, so it receives the keep-alive
        // instructions.
        return KeepAliveRequest.class;
    }

    /* (非 Javadoc)
     * @see jp.co.renviza.kt.core.nx.InstructionHandler#handle(
     * 		jp.co.renviza.kt.core.nx.NxKt,
     * 		jp.co.renviza.kt.command.Instruction)
     */
    @Override
    public void handle(NxKt kt, Instruction instruction) throws Exception {

        // Keep-alives that arrive before activation leave the retry timer from initialize
        // untouched.
        if (!isActivated) {
            LOGGER.info(Messages.LOG_NOT_HANDLE_KEEP_ALIVE.toString());
            return;
        }

        if (this.keepAliveInterval == 0) {
            LOGGER.info(Messages.LOG_IGNORE_KEEP_ALIVE.toString());

        } else {
            LOGGER.info(Messages.LOG_HANDLE_KEEP_ALIVE.toString());
            // Each keep-alive cancels the pending task and schedules a new one a full interval
            // away. For example, with an interval of 60, initialize fires only after 60 s pass
            // with no keep-alive.
            registerTask(this.keepAliveInterval * 1000L);
        }
    }

    /**
     * Ktのイニシャライズ処理を行います。
     */
    public void initialize() {
        // 活性状態でタイムアウトした場合
        if (this.isActivated) {
            LOGGER.info(Messages.LOG_KEEP_ALIVE_TIMEOUT.toString());

            // LCDにエラーを表示する
            nxKt.getLcdInstructionHandler().handle(
                    new LcdString(1, LcdAttribute.ERROR, "006 主装置通信エラー"));
            nxKt.getLcdInstructionHandler().handle(
                    new LcdString(2, LcdAttribute.NOTICE, Messages.LCD_PLEASE_WAIT.toString()));
        }

        LOGGER.info(Messages.LOG_BEGIN_INITIALIZE.toString());

        // 各フラグを未受信状態にする
        this.isActivated = false;
        // With both flags cleared, a new STOP and a new linkage answer are both needed before
        // activated runs again.
        this.isINCStopReceived = false;
        this.isLinkageAnswerReceived = false;

        // The configuration is read before the try block so the finally block can use its retry
        // interval.
        TerminalConfiguration configuration = nxKt.configuration;
        try {
            // 端末が非活性になったことをリスナに通知する
            nxKt.getMultipleListener().onDeactivated();

            // まずすべての接続を切断しておく
            nxKt.kill();

            // 初期化処理をフックするため
            nxKt.fireInitialize();

            // MEセッションを停止する
            nxKt.stopMeSession();

            if (Utils.isNull(nxKt.getIpAddress())
                    || this.ERROR_IP_ADDRESS.contains(nxKt.getIpAddress())) {
                throw new KtException(Messages.LCD_IP_ADDRESS_ERROR.toString());
            }

            // KT mode takes the TEN from the terminal configuration and cooperation mode from the
            // cooperation configuration. A value of 0 is treated as not set.
            int ten = nxKt.isKtMode()
                    ? configuration.getTen()
                    : nxKt.cooperationConfiguration.getTen();
            if (ten == 0) {
                throw new KtException(Messages.LCD_KT_TEN_NOT_SET.toString());
            }

            nxKt.startMeSession();

            // Characters 0–1 and 3–4 of the version string are parsed, so "01.23" gives version 1
            // and revision 23. Non-digits throw NumberFormatException. A string shorter than five
            // characters throws an index exception, which the generic catch handles.
            int version = Integer.parseInt(configuration.getVersion().substring(0, 2));
            int revision = Integer.parseInt(configuration.getVersion().substring(3, 5));

            if (nxKt.isKtMode()) {
                nxKt.instruction(
                        new IpRegisterRequest(
                                nxKt.getMac(),
                                1,
                                version,
                                revision,
                                configuration.getTen(),
                                configuration.getDeviceType(),
                                configuration.getExtensionNo(),
                                nxKt.getNetworkIpAddress()));
            } else {
                // Cooperation mode takes the TEN and device type from the cooperation
                // configuration but still sends the extension number from the terminal
                // configuration.
                CooperationConfiguration coopConfiguration = nxKt.cooperationConfiguration;
                nxKt.instruction(
                        new IpRegisterRequest(
                                nxKt.getMac(),
                                1,
                                version,
                                revision,
                                coopConfiguration.getTen(),
                                coopConfiguration.getDeviceType(),
                                configuration.getExtensionNo(),
                                nxKt.getNetworkIpAddress()));
            }

        } catch (NumberFormatException e) {
            LOGGER.severe(
                    Messages.LOG_ILLEGAL_VERSION.toString(configuration.getVersion()));
            // All three catch blocks report through thrownException. Only a bad version string
            // also writes a severe log entry.
            nxKt.thrownException(e);

        } catch (KtException e) {
            nxKt.thrownException(e);

        } catch (Exception e) {
            nxKt.thrownException(e);

        } finally {
            // Whether registration succeeded or failed, the next initialize is scheduled after the
            // retry interval, so an unanswered request is retried; an interval of 10 gives a delay
            // of 10000 ms. This product is int arithmetic, unlike the long arithmetic in the
            // keep-alive path.
            registerTask(configuration.getRetryInterval() * 1000);
        }
    }

    /**
     * こちら側の端末の活性状態を判定します。
     *
     * @return 活性状態の場合は<code>true</code>
     * 活性状態以外の場合は<code>false</code>
     */
    boolean isActivated() {
        return this.isActivated;
    }

    /**
     * イニシャライズ処理で使用されるタスクを登録します。
     *
     * @param delay 実行までの遅延 [単位: ミリ秒]
     */
    private void registerTask(long delay) {
        // At most one task is pending: the old one is cancelled first. A cancelled TimerTask
        // cannot be scheduled again, so a new InitializerTask is created each time.
        if (Utils.isNotNull(this.task)) {
            this.task.cancel();
        }
        this.task = new InitializerTask(this);
        // The task is scheduled on the terminal's shared Timer.
        nxKt.getTimer().schedule(this.task, delay);
    }

    /**
     * キープアライブ時間を設定します。
     *
     * @param keepAliveInterval キープアライブ時間 [単位: 秒]
     */
    void setKeepAliveInterval(int keepAliveInterval) {
        // Zero switches keep-alive off: handle only logs incoming keep-alives, and activated does
        // not reschedule the task.
        this.keepAliveInterval = keepAliveInterval;

        // Zeroが指定された時点でキープアライブの
        // 再スタートを行わないため、
        // ここでタスクを破棄する
        if (keepAliveInterval == 0) {
            LOGGER.warning(Messages.LOG_KEEP_ALIVE_INVALIDATE.toString());
            // The current task is cancelled but not cleared, and it is dereferenced without a null
            // check, so a task must already have been registered.
            this.task.cancel();
        }
    }

    /**
     * イニシャライズ用のタイマータスクです。
     */
    static class InitializerTask extends TimerTask {

        /** イニシャライザオブジェクト */
        Initializer initializer = null;

        /**
         * イニシャライズ用のタイマータスクオブジェクトを構築します。
         * @param initializer イニシャライザオブジェクト
         */
        public InitializerTask(Initializer initializer) {
            this.initializer = initializer;
        }

        @Override
        public void run() {

            // イベントスレッドでイニシャライズを実行する
            initializer.nxKt.getEventListener()
                .dispatch(new Runnable() {
                    @Override
                    public void run() {
                        // The timer thread only hands this Runnable to dispatch; initialize runs
                        // on whichever thread the event listener uses.
                        initializer.initialize();
                    }
                });
        }
    }
}
