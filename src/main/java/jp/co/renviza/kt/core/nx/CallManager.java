/*
 * Tracks the phone's calls from ECS instructions and derives one KtStatus from them. handle either
 * applies a functional status (stop, stop-clear, congestion) or, for a call status, releases a
 * call on LINECALLSTATE_IDLE or replaces it by key identifier or by scope, then recomputes the
 * status. Calls live in three slots that every method shares: one captured call, one incoming call
 * and a map of held calls keyed by key identifier. Warning tones from handleTone also feed the
 * status, and a listener is told when a tone changes it. All non-private methods are synchronized
 * on the instance, so the slots change under one lock.
 */
package jp.co.renviza.kt.core.nx;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alpha.ToneId;
import jp.co.renviza.kt.command.alpha.ToneInstruction;
import jp.co.renviza.kt.command.softphone.CallStatus;
import jp.co.renviza.kt.command.softphone.EcsInstruction;
import jp.co.renviza.kt.command.softphone.Scope;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.FunctionalStatus;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.common.MeetingKeyType;
import jp.co.renviza.kt.common.Tone;
import jp.co.renviza.kt.core.KtDisableException;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.PortCongestionException;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * CallManager.java<br>
 * 電話機内部の呼の状態を管理する。<br>
 */
class CallManager implements InstructionHandler {
    /** ロガー */
    private static final Logger LOGGER = LoggerManager.getLogger("kt.core.nx");

    /**
     * Call statuses whose call occupies the single captured slot: dial tone, ringback, busy,
     * special info, connected, conferenced and the disconnect modes. LINECALLSTATE_IDLE is not in
     * it, so resolveScope returns null for idle.
     */
    private static final EnumSet<CallStatus> CAPTURED_SCOPE = EnumSet.of(
        CallStatus.LINEDIALTONEMODE_INTERNAL,
        CallStatus.LINEDIALTONEMODE_EXTERNAL,
        CallStatus.LINECALLSTATE_RINGBACK,
        CallStatus.LINEBUSYMODE_STATION,
        CallStatus.LINEBUSYMODE_UNAVAIL,
        CallStatus.LINEBUSYMODE_TRUNK,
        CallStatus.LINECALLSTATE_SPECIALINFO,
        CallStatus.LINECALLSTATE_CONNECTED,
        CallStatus.LINECALLSTATE_CONFERENCED,
        CallStatus.LINEDISCONNECTMODE_NORMAL,
        CallStatus.LINEDISCONNECTMODE_UNKNOWN);

    /**
     * Hold states; each resolves to Scope.HOLD and is stored in holdCalls keyed by key id, so
     * several calls can be held at once.
     */
    private static final EnumSet<CallStatus> HOLD_SCOPE = EnumSet.of(
        CallStatus.LINECALLSTATE_ONHOLD,
        CallStatus.LINECALLSTATE_ONHOLDPENDCONF,
        CallStatus.LINECALLSTATE_ONHOLDPENDTRANSF);

    /**
     * Only LINECALLSTATE_OFFERING resolves to the incoming slot.
     */
    private static final EnumSet<CallStatus> INCOMING_SCOPE = EnumSet.of(
        CallStatus.LINECALLSTATE_OFFERING);

    /**
     * Line keys 01 to 40; an ECS instruction carrying one of these ids is matched by key rather
     * than by scope in handle.
     */
    private static final Set<? extends KeyType> LK_ID = EnumSet.of(
        BasicKeyType.LINE_KEY_01, BasicKeyType.LINE_KEY_02, BasicKeyType.LINE_KEY_03, BasicKeyType.LINE_KEY_04, BasicKeyType.LINE_KEY_05,
        BasicKeyType.LINE_KEY_06, BasicKeyType.LINE_KEY_07, BasicKeyType.LINE_KEY_08, BasicKeyType.LINE_KEY_09, BasicKeyType.LINE_KEY_10,
        BasicKeyType.LINE_KEY_11, BasicKeyType.LINE_KEY_12, BasicKeyType.LINE_KEY_13, BasicKeyType.LINE_KEY_14, BasicKeyType.LINE_KEY_15,
        BasicKeyType.LINE_KEY_16, BasicKeyType.LINE_KEY_17, BasicKeyType.LINE_KEY_18, BasicKeyType.LINE_KEY_19, BasicKeyType.LINE_KEY_20,
        BasicKeyType.LINE_KEY_21, BasicKeyType.LINE_KEY_22, BasicKeyType.LINE_KEY_23, BasicKeyType.LINE_KEY_24, BasicKeyType.LINE_KEY_25,
        BasicKeyType.LINE_KEY_26, BasicKeyType.LINE_KEY_27, BasicKeyType.LINE_KEY_28, BasicKeyType.LINE_KEY_29, BasicKeyType.LINE_KEY_30,
        BasicKeyType.LINE_KEY_31, BasicKeyType.LINE_KEY_32, BasicKeyType.LINE_KEY_33, BasicKeyType.LINE_KEY_34, BasicKeyType.LINE_KEY_35,
        BasicKeyType.LINE_KEY_36, BasicKeyType.LINE_KEY_37, BasicKeyType.LINE_KEY_38, BasicKeyType.LINE_KEY_39, BasicKeyType.LINE_KEY_40
    );

    /**
     * The meeting key; like the line keys, its instructions are matched by key id.
     */
    private static final Set<? extends KeyType> CONFERENCE_ID = Collections.singleton(MeetingKeyType.KEY);

    /**
     * The extension key is matched by key id only when the status is LINECALLSTATE_CONFERENCED;
     * otherwise its instructions go by scope.
     */
    private static final Set<? extends KeyType> EXTENSION_ID = Collections.singleton(BasicKeyType.EXTENSION_KEY);

    /**
     * Tone types that count as warnings: a ToneInstruction of one of these types adds its id to
     * warningTones, and any other type removes it.
     */
    private static final EnumSet<Tone.ToneType> WARNING_TONE_TYPES = EnumSet.of(
        Tone.ToneType.WNR
    );

    /**
     * At most one captured call; its status takes precedence over everything else in
     * settingKtStatus.
     */
    private Call capturedCall = null;
    /**
     * Held calls keyed by key id, so a new hold on the same key replaces the old entry instead of
     * adding a second one.
     */
    private Map<KeyType, Call> holdCalls = Utils.newLinkedHashMap();
    /**
     * At most one offering call; a new one replaces it rather than queueing.
     */
    private Call incomingCall = null;

    /**
     * Last status computed by settingKtStatus; changed only there and in clear.
     */
    private KtStatus status = KtStatus.IDEL;
    /**
     * Set by a DISABLED functional status and reset by DISABLED_CLEAR or clear.
     */
    private boolean isDisable = false;
    /**
     * Ids of warning tones currently sounding; a non-empty set makes the status OFFERING when no
     * captured call decides it.
     */
    private Set<ToneId> warningTones = Utils.newHashSet();

    /**
     * Picks the slot by membership in the three sets: LINECALLSTATE_ONHOLD gives HOLD,
     * LINECALLSTATE_OFFERING gives INCOMING, and a status in none of them gives null, which
     * handleCall logs and ignores.
     */
    private static Scope resolveScope(CallStatus status) {
        return INCOMING_SCOPE.contains(status) ? Scope.INCOMING
            : CAPTURED_SCOPE.contains(status) ? Scope.CAPTURED
            : HOLD_SCOPE.contains(status) ? Scope.HOLD
            : null;
    }

    /**
     * Registers this handler for EcsInstruction, the type that handle casts to.
     */
    @Override
    public synchronized Class<? extends Instruction> getKey() {
        return EcsInstruction.class;
    }

    /**
     * A functional status takes priority and skips call handling, including the status recompute;
     * the exceptions thrown for DISABLED or CALL_INITIAL propagate to the caller.
     */
    @Override
    public synchronized void handle(NxKt kt, Instruction instruction) throws Exception {
        EcsInstruction ecs = EcsInstruction.class.cast(instruction);
        if (Utils.isNotNull(ecs.getFunctionalStatus())) {
            // ECS命令の機能状態がnullで無い場合は、電話機へ機能状態を設定する。
            handleFunctionalStatus(kt, ecs);
        } else {

            CallStatus status = ecs.getCallStatus();
            Scope scope = ecs.getScopeId();
            KeyType id = ecs.getKeyId();

            LOGGER.info(Messages.LOG_HANDLE_ECS.toString(status, scope, id));

            if (Utils.isEqual(status, CallStatus.LINECALLSTATE_IDLE)) {
                LOGGER.finest(String.format("呼を開放します。呼=%s", new Call(scope, id, status)));
                // コールステータスがLINECALLSTATE_IDLEの場合はスコープと識別を使用して該当の呼を開放する
                release(scope, id);
            } else {
                // For example CONFERENCED on EXTENSION_KEY goes by key, while CONNECTED on
                // EXTENSION_KEY goes by scope. Matching by key clears that id from every slot
                // first, so a line key moving from hold to captured does not also stay held.
                if (LK_ID.contains(id) || CONFERENCE_ID.contains(id)
                    // 会議状態の場合は内線キーも識別子で扱う
                    || (Utils.isEqual(status, CallStatus.LINECALLSTATE_CONFERENCED)
                            && (LK_ID.contains(id) || EXTENSION_ID.contains(id)))) {
                    // キー識別子がラインキー番号、又は会議キー関連の場合、
                    // スコープに関係なく同じキーを監視しているコールを変更する。
                    LOGGER.finest(String.format("キー識別子を使用して呼を変更します。呼=%s", new Call(scope, id,
                            status)));
                    changeCallById(status, scope, id);
                } else {
                    LOGGER.finest(String.format("スコープを使用して呼を変更します。呼=%s", new Call(scope, id,
                            status)));
                    changeCallByScope(status, scope, id);
                }
            }
            LOGGER.finest(String.format("呼一覧 捕捉=%s, 着信=%s, 保留=%s",
                    capturedCall, incomingCall, holdCalls));
            // The status is recomputed after every call change, but unlike handleTone no listener
            // is notified here.
            settingKtStatus();
            LOGGER.info(String.format("電話機の状態は %s です。", this.status));
        }
    }

    /**
     * 呼を開放する。
     * 
     * @param scope
     * @param id
     */
    private void release(Scope scope, KeyType id) {
        // A captured release clears the captured slot whatever the id; other scopes need the id to
        // match the incoming call, else a held entry, and only the first match is cleared.
        // Example: IDLE with scope HOLD on LINE_KEY_02 removes only the held call on LINE_KEY_02.
        if (Utils.isEqual(scope, Scope.CAPTURED)) {
            capturedCall = null;
        } else if (Utils.isNotNull(incomingCall)
            && Utils.isEqual(incomingCall.getId(), id)) {
            incomingCall = null;
        } else if (holdCalls.containsKey(id)) {
            holdCalls.remove(id);
        }
    }

    /**
     * キー識別子を使用して、既存のコールを削除し、新しい呼を生成する。
     * 
     * @param status
     * @param scope
     * @param id
     */
    private void changeCallById(CallStatus status, Scope scope, KeyType id) {

        // 同じ識別子の呼が既にスコープ別の管理(着信/捕捉/保留)に登録されていた場合は削除する。
        if (Utils.isNotNull(capturedCall)
            && Utils.isEqual(capturedCall.getId(), id)) {
            // 捕捉別に使用されている識別子を持つ場合は削除する。
            capturedCall = null;
        }
        if (Utils.isNotNull(incomingCall)
            && Utils.isEqual(incomingCall.getId(), id)) {
            // 着信別に使用されている識別子を持つ場合は削除する。
            incomingCall = null;
        }
        if (holdCalls.containsKey(id)) {
            // 保留別に使用されている識別子を持つ場合は削除する。
            holdCalls.remove(id);
        }
        // The new call's slot comes from its status, not from the instruction's scope, so it can
        // land in a different slot from the ones just cleared.
        handleCall(status, id);
    }

    /**
     * スコープを使用して、既存のコールを削除し、新しい呼を生成する。
     * 
     * @param status
     * @param scope
     * @param id
     */
    private void changeCallByScope(CallStatus status, Scope scope, KeyType id) {
        // Only the slot named by the instruction's scope is cleared; a call with the same id in
        // another slot stays, and handleCall then places the new call by its status.
        switch (scope) {
        case CAPTURED:
            // 捕捉の呼を削除する。
            capturedCall = null;
            break;
        case INCOMING:
            // 着信の呼を削除する。
            incomingCall = null;
            break;
        case HOLD:
            // 同じ識別子の保留の呼を削除する。
            holdCalls.remove(id);
            break;
        default:
            break;
        }

        handleCall(status, id);
    }

    /**
     * 呼を削除せず、追加する。
     * 
     * @param status
     * @param id
     */
    private void handleCall(CallStatus status, KeyType id) {
        // Example: CONNECTED on LINE_KEY_01 resolves to CAPTURED and replaces capturedCall; ONHOLD
        // on LINE_KEY_01 and then on LINE_KEY_02 leaves two held entries.
        Scope resolvedScope = resolveScope(status);
        if (Utils.isNull(resolvedScope)) {
            LOGGER.warning(Messages.LOG_ECS_UNRESOLVE_SCOPE_ID.toString(status));
            // 不明なコールステータスの場合は、スコープIDにnullが設定されるのでログを出力し何もしない。
        } else {
            switch (resolvedScope) {
            case CAPTURED:
                // 捕捉の呼は一つしか無いので単純に上書きすれば良い。
                capturedCall = new Call(resolvedScope, id, status);
                break;
            case INCOMING:
                // 着信の呼は一つしか無いので単純に上書きすれば良い。
                incomingCall = new Call(resolvedScope, id, status);
                break;
            case HOLD:
                // 保留は複数あるので、識別子をキーにして保留リストに追加してやる。
                holdCalls.put(id, new Call(resolvedScope, id, status));
                break;
            default:
                break;
            }
        }
    }

    /**
     * Does anything only when the configuration's getMeType() returns 1; otherwise tones are
     * ignored and the status is left as it is.
     */
    synchronized void handleTone(NxKt kt, ToneInstruction toneInstruction) {
        if (kt.configuration.getMeType() == 1) {
            ToneId id = toneInstruction.getId();
            Tone tone = toneInstruction.getTone();
            // A non-warning tone on an id that earlier carried a warning tone removes that id,
            // which is how a warning ends.
            if (!WARNING_TONE_TYPES.contains(tone.getType())) {
                LOGGER.finest(String.format("鳴動情報 %s を削除します。", id));
                // 警報音ではない場合は鳴動リストから削除する。
                warningTones.remove(id);
            } else {
                LOGGER.finest(String.format("鳴動情報 %s を追加します。", id));
                // 警報音の場合は鳴動の識別子を登録する。
                warningTones.add(id);
            }

            // Status is compared before and after so the listener hears only real changes: the
            // first warning tone with no calls moves IDEL to OFFERING and notifies, while a second
            // warning tone keeps OFFERING and does not.
            KtStatus previousStatus = getStatus();
            settingKtStatus();
            KtStatus currentStatus = getStatus();
            if (!Utils.isEqual(previousStatus, currentStatus)) {
                LOGGER.finest("警報を通知します。");
                // 電話機の状態が変化した場合は状態変化を通知する。
                kt.getMultipleListener().onStateChange(getStatus());
            }

            LOGGER.finest(String.format("鳴動 %s 、状態 %s です。", warningTones,
                    currentStatus));
        }
    }

    synchronized KtStatus getStatus() {
        return status;
    }

    /**
     * Key id of the captured call, or null when nothing is captured.
     */
    synchronized KeyType getCapturedKey() {
        return Utils.isNull(capturedCall) ? null : capturedCall.getId();
    }

    /**
     * Priority is captured call, then incoming call, then warning tones, then idle. Example:
     * captured CONNECTED with an incoming call still gives CONNECTED; with no captured call, an
     * incoming call or any warning tone gives OFFERING. Held calls never affect the status, and a
     * captured status outside the listed cases falls through to the later checks.
     */
    private void settingKtStatus() {
        if (Utils.isNotNull(capturedCall)) {
            switch (capturedCall.callStatus) {
            case LINECALLSTATE_IDLE:
                this.status = KtStatus.IDEL;
                return;
            case LINEDIALTONEMODE_INTERNAL:
                this.status = KtStatus.WAIT_FOR_INTERNAL_DIAL_INPUT;
                return;
            case LINEDIALTONEMODE_EXTERNAL:
                this.status = KtStatus.WAIT_FOR_EXTERNAL_DIAL_INPUT;
                return;
            case LINECALLSTATE_RINGBACK:
                this.status = KtStatus.RINGBACK;
                return;
            case LINEBUSYMODE_STATION:
                this.status = KtStatus.BUSY;
                return;
            case LINEBUSYMODE_TRUNK:
                this.status = KtStatus.BUSY;
                return;
            case LINEBUSYMODE_UNAVAIL:
                this.status = KtStatus.BUSY;
                return;
            case LINECALLSTATE_SPECIALINFO:
                this.status = KtStatus.DISCONNECTED;
                return;
            case LINECALLSTATE_CONNECTED:
                this.status = KtStatus.CONNECTED;
                return;
            case LINECALLSTATE_CONFERENCED:
                this.status = KtStatus.CONFERENCE;
                return;
            case LINEDISCONNECTMODE_NORMAL:
                this.status = KtStatus.DISCONNECTED;
                return;
            case LINEDISCONNECTMODE_UNKNOWN:
                this.status = KtStatus.DISCONNECTED;
                return;
            default:
                break;
            }
        }
        if (Utils.isNotNull(incomingCall)) {
            this.status = KtStatus.OFFERING;
        } else if (!warningTones.isEmpty()) {
            this.status = KtStatus.OFFERING;
        } else {
            this.status = KtStatus.IDEL;
        }
    }

    /**
     * DISABLED marks the phone stopped before throwing KtDisableException, so isDisable reports
     * true to a caller that catches it. DISABLED_CLEAR clears the LCD error, resets all call and
     * tone state through clear, then goes on-hook. CALL_INITIAL throws PortCongestionException
     * without changing state, and other statuses do nothing.
     */
    private void handleFunctionalStatus(NxKt kt, EcsInstruction instruction) {
        FunctionalStatus functionalStatus = instruction.getFunctionalStatus();
        switch (functionalStatus) {
        case DISABLED:
            // 電話機停止状態の設定
            isDisable = true;
            throw new KtDisableException(Messages.LCD_KT_DISABLE.toString());
        case DISABLED_CLEAR:
            // 電話機停止状態解除
            isDisable = false;
            kt.getLcdInstructionHandler().clearError();
            clear();
            kt.onhook();
            break;
        case CALL_INITIAL:
            // 錯綜状態の設定
            throw new PortCongestionException(Messages.LCD_CONGESTION.toString());
        default:
            break;
        }
    }

    /**
     * Drops every call and tone and resets the status and stop flag, without notifying any
     * listener.
     */
    synchronized void clear() {
        warningTones.clear();
        this.status = KtStatus.IDEL;
        capturedCall = null;
        incomingCall = null;
        holdCalls.clear();
        isDisable = false;
    }

    /**
     * 電話機の停止状態を返す。
     * 
     * @return 停止状態はtrue
     */
    synchronized boolean isDisable() {
        return isDisable;
    }

    /**
     * Mutable holder of the scope, key id and call status of one call, as stored in the three
     * slots.
     */
    static class Call {
        public Call(Scope scope, KeyType id, CallStatus callStatus) {
            this.scope = scope;
            this.id = id;
            this.callStatus = callStatus;
        }

        @Override
        public String toString() {
            return "Call [callStatus=" + callStatus + ", id=" + id + ", scope="
                    + scope + "]";
        }
        public CallStatus getCallStatus() {
            return callStatus;
        }
        public KeyType getId() {
            return id;
        }
        public Scope getScope() {
            return scope;
        }
        public void setCallStatus(CallStatus callStatus) {
            this.callStatus = callStatus;
        }
        public void setId(KeyType id) {
            this.id = id;
        }
        public void setScope(Scope scope) {
            this.scope = scope;
        }
        private Scope scope;
        private KeyType id;
        private CallStatus callStatus;
    }
}
