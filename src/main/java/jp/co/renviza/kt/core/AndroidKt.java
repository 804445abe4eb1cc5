/*
 * Extends Kt with Android-facing operations: key queries by KeyType, dialing, transfer, hold,
 * conference control, audio mute and one-touch dial recording. Only signatures are fixed here;
 * behavior belongs to implementations.
 */
package jp.co.renviza.kt.core;

import java.util.List;
import java.util.Set;

import jp.co.renviza.kt.bean.OneTouchDial;
import jp.co.renviza.kt.common.KeyType;

public interface AndroidKt extends Kt {

    int getKeyType(KeyType keyType);

    boolean isServiceKey(KeyType keyType);

    boolean isTrunk(KeyType keyType);

    boolean isParkKey(KeyType keyType);

    void captureIncoming();

    boolean isKeyIncoming(KeyType keyType);

    boolean isIncoming();

    boolean isKeyOtherHold(KeyType keyType);

    boolean isOtherHold();

    boolean isKeyIHold(KeyType keyType);

    boolean isIHold();

    boolean isHold(KeyType keyType);

    boolean isHold();

    void outgoing(String number);

    /**
     * These two outgoing overloads sit beside Kt's outgoing(String, OrgInstrcution.Type).
     */
    void outgoing(String dial, KeyType keyType);

    void transfer();

    void hold();

    void endCall();

    ConferenceType getConferenceType();

    List<ConferenceType> getConferenceTypes();

    void setConferenceType(ConferenceType conferenceType);

    void beginConference(ConferenceType conferenceType);

    void endConference();

    boolean canMonitoring(KeyType keyType);

    boolean isAudioMute();

    void setAudioMute(boolean isMute);

    boolean isDirectKey(KeyType keyType);

    void beginRecord();

    /**
     * The list returned here has the element type playbackByOneTouch takes, so it can be passed
     * back directly.
     */
    List<? extends OneTouchDial> endRecord();

    void playbackByOneTouch(List<? extends OneTouchDial> oneTouchDials);

    Set<String> getRegulationDials();

    boolean isActivate();

}
