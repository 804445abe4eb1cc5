/*
 * Wraps the AndroidKt held by AndroidKtService, forwarding every interface call to it. Before a
 * dial key press is passed on, it is checked against the regulation dial set. Each call fetches
 * the current instance through service.getKt(), so if the service replaces its KT the wrapper
 * follows without being rebuilt. Only click runs the check; outgoing, longClick and
 * playbackByOneTouch forward without it. The OutgoingRegulator keeps the digits pressed so far
 * across clicks, and only reset clears it; onhook, endCall and the other forwarded calls leave it
 * untouched.
 */
package jp.co.renviza.kt.core.app;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.renviza.kt.bean.OneTouchDial;
import jp.co.renviza.kt.command.alpha.OrgInstrcution;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.common.OutgoingRegulator;
import jp.co.renviza.kt.core.AndroidKt;
import jp.co.renviza.kt.core.ConferenceType;
import jp.co.renviza.kt.core.InitializerListener;
import jp.co.renviza.kt.core.Key;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.OutgoingRegulationException;
import jp.co.renviza.kt.core.StateListener;
import jp.co.renviza.kt.util.Utils;

/**
 * 規制をかける KT 実装
 */
public class RegulatedAndroidKt implements AndroidKt {

    /**
     * Maps the twelve dial pad keys to the characters fed to the regulator; any key not in this
     * map skips the check entirely.
     */
    private static Map<KeyType, Character> DIAL_MAP;
    static {
        Map<KeyType, Character> tmpMap = Utils.newHashMap();
        tmpMap.put(BasicKeyType.DIAL_KEY_0, '0');
        tmpMap.put(BasicKeyType.DIAL_KEY_1, '1');
        tmpMap.put(BasicKeyType.DIAL_KEY_2, '2');
        tmpMap.put(BasicKeyType.DIAL_KEY_3, '3');
        tmpMap.put(BasicKeyType.DIAL_KEY_4, '4');
        tmpMap.put(BasicKeyType.DIAL_KEY_5, '5');
        tmpMap.put(BasicKeyType.DIAL_KEY_6, '6');
        tmpMap.put(BasicKeyType.DIAL_KEY_7, '7');
        tmpMap.put(BasicKeyType.DIAL_KEY_8, '8');
        tmpMap.put(BasicKeyType.DIAL_KEY_9, '9');
        tmpMap.put(BasicKeyType.DIAL_KEY_ASTERISK, '*');
        tmpMap.put(BasicKeyType.DIAL_KEY_SHARP, '#');
        DIAL_MAP = Collections.unmodifiableMap(tmpMap);
    }

    /**
     * Per-instance buffer of accepted dial digits, carried over between successive click calls
     * until reset is called.
     */
    private OutgoingRegulator regulator = new OutgoingRegulator();

    private AndroidKtService service = null;

    /**
     * The service is stored without a null check, and every delegating method dereferences it
     * through getKt.
     */
    public RegulatedAndroidKt(AndroidKtService s) {
        service = s;
    }

    @Override
    public void thrownException(final Exception cause) {
        getKt().thrownException(cause);
    }

    @Override
    public void outgoing(String dial) {
        getKt().outgoing(dial);
    }

    @Override
    public void start() {
        getKt().start();
    }

    @Override
    public void outgoing(String dial, KeyType key) {
        getKt().outgoing(dial, key);
    }

    @Override
    public void stop() {
        getKt().stop();
    }

    @Override
    public void clearQueue() {
        getKt().clearQueue();
    }

    @Override
    public void captureIncoming() {
        getKt().captureIncoming();
    }

    @Override
    public Map<KeyType, ? extends Key> getKeys() {
        return getKt().getKeys();
    }

    @Override
    public void hold() {
        getKt().hold();
    }

    @Override
    public Key getKey(final KeyType key) {
        return getKt().getKey(key);
    }

    @Override
    public void transfer() {
        getKt().transfer();
    }

    @Override
    public void endCall() {
        getKt().endCall();
    }

    @Override
    public void onhook() {
        getKt().onhook();
    }

    @Override
    public void beginRecord() {
        getKt().beginRecord();
    }

    @Override
    public void offhook() {
        getKt().offhook();
    }

    @Override
    public void click(final KeyType keyType) {
        // The check runs first, so a regulated digit throws OutgoingRegulationException and the
        // key press never reaches the KT.
        check(keyType);
        getKt().click(keyType);
    }

    @Override
    public List<? extends OneTouchDial> endRecord() {
        return getKt().endRecord();
    }

    @Override
    public void longClick(final KeyType keyType) {
        getKt().longClick(keyType);
    }

    @Override
    public void beginConference(final ConferenceType conferenceType) {
        getKt().beginConference(conferenceType);
    }

    @Override
    public void endConference() {
        getKt().endConference();
    }

    @Override
    public KtStatus getStatus() {
        return getKt().getStatus();
    }

    @Override
    public ConferenceType getConferenceType() {
        return getKt().getConferenceType();
    }

    @Override
    public KeyType getCapturedKey() {
        return getKt().getCapturedKey();
    }

    @Override
    public void setConferenceType(final ConferenceType conference) {
        getKt().setConferenceType(conference);
    }

    @Override
    public void addStateListener(StateListener listener) {
        getKt().addStateListener(listener);
    }

    @Override
    public void setAudioMute(final boolean isMute) {
        getKt().setAudioMute(isMute);
    }

    @Override
    public void removeStateListener(StateListener listener) {
        getKt().removeStateListener(listener);
    }

    @Override
    public boolean isAudioMute() {
        return getKt().isAudioMute();
    }

    @Override
    public void addInitializerListener(InitializerListener initializerListener) {
        getKt().addInitializerListener(initializerListener);
    }

    @Override
    public void playbackByOneTouch(final List<? extends OneTouchDial> oneDial) {
        getKt().playbackByOneTouch(oneDial);
    }

    @Override
    public void removeInitializerListener(InitializerListener initializerListener) {
        getKt().removeInitializerListener(initializerListener);
    }

    @Override
    public boolean isTrunk(KeyType key) {
        return getKt().isTrunk(key);
    }

    @Override
    public Collection<? extends StateListener> getStateListener() {
        return getKt().getStateListener();
    }

    @Override
    public boolean isKeyIHold(KeyType keyType) {
        return getKt().isKeyIHold(keyType);
    }

    @Override
    public void outgoing(String dial, OrgInstrcution.Type type) throws UnsupportedOperationException {
        getKt().outgoing(dial, type);
    }

    @Override
    public boolean isKeyOtherHold(KeyType keyType) {
        return getKt().isKeyOtherHold(keyType);
    }

    @Override
    public boolean isHold(final KeyType keyType) {
        return getKt().isHold(keyType);
    }

    @Override
    public boolean isIHold() {
        return getKt().isIHold();
    }

    @Override
    public boolean isOtherHold() {
        return getKt().isOtherHold();
    }

    @Override
    public boolean isHold() {
        return getKt().isHold();
    }

    @Override
    public boolean isKeyIncoming(final KeyType keyType) {
        return getKt().isKeyIncoming(keyType);
    }

    @Override
    public boolean isIncoming() {
        return getKt().isIncoming();
    }

    @Override
    public boolean isServiceKey(final KeyType keyType) {
        return getKt().isServiceKey(keyType);
    }

    @Override
    public boolean isParkKey(final KeyType keyType) {
        return getKt().isParkKey(keyType);
    }

    @Override
    public boolean isDirectKey(final KeyType keyType) {
        return getKt().isDirectKey(keyType);
    }

    @Override
    public boolean isActivate() {
        return getKt().isActivate();
    }

    @Override
    public boolean canMonitoring(final KeyType keyType) {
        return getKt().canMonitoring(keyType);
    }

    @Override
    public List<ConferenceType> getConferenceTypes() {
        return getKt().getConferenceTypes();
    }

    @Override
    public int getKeyType(final KeyType keyType) {
        return getKt().getKeyType(keyType);
    }

    @Override
    public Set<String> getRegulationDials() {
        return getKt().getRegulationDials();
    }

    /**
     * Empties the digit buffer so the next check starts a fresh dial sequence.
     */
    public void reset() {
        regulator.reset();
    }

    /**
     * 規制チェック
     */
    private void check(final KeyType keyType) throws OutgoingRegulationException {
        // c is null for keys outside the map, but it is only used after containsKey has confirmed
        // the key is a dial key.
        Character c = DIAL_MAP.get(keyType);
        // Digits are recorded only while the status is WAIT_FOR_INTERNAL_DIAL_INPUT. In any other
        // status, a dial key press passes unchecked and is not added to the buffer.
        if (DIAL_MAP.containsKey(keyType)
                && EnumSet.of(KtStatus.WAIT_FOR_INTERNAL_DIAL_INPUT).contains(getKt().getStatus())) {
            // Targets are refreshed from the KT on every digit, so a change to the regulation
            // dials affects the very next press.
            regulator.setRegulationTargets(getKt().getRegulationDials());
            regulator.add(c);
            if (regulator.isRegulated()) {
                // The dial is read before removeLast, so the exception reports the sequence as it
                // stood when regulation matched.
                String dial = regulator.getDial();
                // Dropping the rejected digit leaves only accepted digits in the buffer, so the
                // user can keep typing other digits after the rejection.
                regulator.removeLast();
                throw new OutgoingRegulationException(dial);
            }
        }
    }

    /**
     * AndroidKt 実体を取得
     * 
     * @return AndroidKt 実体
     */
    private AndroidKt getKt() {
        // Not cached. If the service returns null, every delegating call fails with a
        // NullPointerException.
        return service.getKt();
    }

}
