/*
 * Builds 16-bit mono sample buffers at 44100 Hz for the tone, ringer and chime types of a Tone,
 * returning one cycle of audio per generate call. The constructor stores a fade length and then
 * prebuilds every fixed pattern through builtInToneGenbrator, so those fields are filled before
 * generate reads them. Ringer types are instead built on each call by RingerPattern from the
 * tone's own frequencies. All three inner pattern classes compute samples with generateSignal, and
 * TonePattern and RingerPattern soften element edges with filterToneSignal. generate copies the
 * chosen pattern into a new array sized from the tone's cycle or chime settings; types it cannot
 * build are logged and raise IOException.
 */
package jp.co.renviza.kt.media.nx;

import java.io.IOException;
import java.util.Arrays;

import jp.co.renviza.kt.common.Chime;
import jp.co.renviza.kt.common.Tone;
import jp.co.renviza.kt.common.ToneFrequency;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * Generates tone sample buffers.
 * RingerPattern class builds ringer tones such as CR, IR, WNR etc.
 * <p>
 * TonePattern class builds tones such as CDT, BT etc., while
 * TonePatternSawTooth class builds decaying tones such as DOT and CHM.
 */
class ToneGenerator {

    /**
     * Used only to size pattern buffers as samples * CHANNEL; every writer advances one index per
     * sample, so with 1 each short is one mono sample.
     */
    protected static final int CHANNEL = 1;
    /**
     * Milliseconds become samples as ms * SAMPLERATE / 1000 with integer truncation, so 125 ms
     * gives 5512 samples and 500 ms gives 22050. The sample loops in TonePattern repeat 44100 as a
     * literal, so the two must agree.
     */
    protected static final int SAMPLERATE = 44100;
    /**
     * Fixed patterns built once by builtInToneGenbrator during construction and afterwards only
     * read by generate, which copies their audioBuffer into a new array rather than returning it.
     */
    TonePattern CDT;
    TonePattern BT;
    TonePattern PDT;
    TonePattern SDT;
    TonePattern RBT;
    TonePattern ROT;
    TonePattern BT380;
    TonePattern SRBT;
    /**
     * Decaying patterns whose segments each fall linearly from full to zero amplitude; the DOT,
     * CHM and BC_CHIME cases of generate copy from these.
     */
    TonePatternSawTooth DOT1;
    TonePatternSawTooth DOT2;
    TonePatternSawTooth CHM1S;
    TonePatternSawTooth CHM2S;
    TonePatternSawTooth CHM3S;
    TonePatternSawTooth CHM4S;
    TonePatternSawTooth CHM1L;
    TonePatternSawTooth CHM2L;
    TonePatternSawTooth CHM3L;
    TonePatternSawTooth CHM4L;
    TonePatternSawTooth BCCHM_SS;
    TonePatternSawTooth BCCHM_SE;
    TonePatternSawTooth BCCHM_L;
    TonePattern SPR1;
    TonePattern SPR2;
    TonePattern SPR3;
    TonePattern TIM;
    TonePattern SSA;
    TonePattern KBT;
    TonePattern SIR1;
    TonePattern SIR2;
    TonePattern CTL;
    TonePattern OKT;
    TonePattern ERT;
    TonePattern LSP;
    /**
     * Length in ms of the linear fade at each on element's start and end; 0 turns off both the
     * fade and the tail trimming tied to it. It is passed to every RingerPattern except CR and to
     * every TonePattern except CDT.
     */
    private int filterSlopePeriod = 0;

    /**
     * The field must be assigned before builtInToneGenbrator runs, because the prebuilt patterns
     * take their fade length from it while being built and keep that result.
     */
    ToneGenerator( int filterSlopePeriod) {
        this.filterSlopePeriod = filterSlopePeriod;
        builtInToneGenbrator();
    }

    /**
     * Builds patterns with no fades, so on elements start and stop abruptly and no tail samples
     * are silenced.
     */
    ToneGenerator() {
        this(0);
    }


    /**
     * Generates the one-cycle sample buffer for the given tone.
     *
     * @param tone Tone to play
     * @throws java.io.IOException if the tone type can't be generated
     */
    public short[] generate(Tone tone) throws IOException {
        // Every handled branch leaves either a newly allocated buffer or a raised refLogger flag.
        // Java zero-fills new arrays, so any space past the copied pattern, such as the 160
        // appended samples (about 3.6 ms at 44100 Hz), is silence.
        short[] toneOneCycleBuffer = null;
        // Raised by the types this method cannot synthesize; it is checked once after the switch
        // so they all share one log-and-throw path.
        boolean refLogger = false;
        Chime chime;

        // The tone's cycle means different things per group: for ringers and DOT a nonzero cycle
        // appends 160 silent samples, for SPR-like types -1 keeps the natural length, and for
        // CDT-like types 0 keeps the natural length.
        switch (tone.getType()) {
            // OFF has no buffer to build, so it takes the log-and-throw path.
            case OFF:
                refLogger = true;
                break;

            case CR: {
                // CR passes a slope period of 0, so it is never faded even when the generator has
                // a fade length. Its pattern is one 1000 ms on element, 44100 samples, or 44260
                // with the appended silence.
                RingerPattern ringerPattern = new RingerPattern(tone.getType(), tone.getFrequency().getFrequency(), tone.getFrequency().getPattern(), 0);
                int oneCycleBufferSize = ringerPattern.audioBuffer.length;
                // if tone cycle is not 0, silent samples are appended
                if (tone.getCycle() != 0) oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(ringerPattern.audioBuffer, 0, toneOneCycleBuffer, 0, ringerPattern.audioBuffer.length);
                break;
            }
            case WNR: {
                // Unlike CR, WNR and the ringer types below pass filterSlopePeriod, fading each on
                // element. WNR alternates 250 ms on and off twice, so 1000 ms gives 44100 samples.
                RingerPattern ringerPattern = new RingerPattern(tone.getType(), tone.getFrequency().getFrequency(), tone.getFrequency().getPattern(), filterSlopePeriod);
                int oneCycleBufferSize = ringerPattern.audioBuffer.length;
                // if tone cycle is not 0, silent samples are appended
                if (tone.getCycle() != 0) oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(ringerPattern.audioBuffer, 0, toneOneCycleBuffer, 0, ringerPattern.audioBuffer.length);
                break;
            }
            case IR: {
                // IR is 1000 ms on then 2000 ms off, so its buffer holds 132300 samples before the
                // optional padding.
                RingerPattern ringerPattern = new RingerPattern(tone.getType(), tone.getFrequency().getFrequency(), tone.getFrequency().getPattern(), filterSlopePeriod);
                int oneCycleBufferSize = ringerPattern.audioBuffer.length;
                // if tone cycle is not 0, silent samples are appended
                if (tone.getCycle() != 0) oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(ringerPattern.audioBuffer, 0, toneOneCycleBuffer, 0, ringerPattern.audioBuffer.length);
                break;
            }
            case CIR: {
                // CIR plays 250 ms on, 250 off, 250 on, then 2250 off, 3000 ms or 132300 samples.
                RingerPattern ringerPattern = new RingerPattern(tone.getType(), tone.getFrequency().getFrequency(), tone.getFrequency().getPattern(), filterSlopePeriod);
                int oneCycleBufferSize = ringerPattern.audioBuffer.length;
                // if tone cycle is not 0, silent samples are appended
                if (tone.getCycle() != 0) oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(ringerPattern.audioBuffer, 0, toneOneCycleBuffer, 0, ringerPattern.audioBuffer.length);
                break;
            }
            case TIR: {
                // TIR plays four 125 ms bursts with 125 ms gaps, the last gap stretched to 2125
                // ms, 3000 ms in all.
                RingerPattern ringerPattern = new RingerPattern(tone.getType(), tone.getFrequency().getFrequency(), tone.getFrequency().getPattern(), filterSlopePeriod);
                int oneCycleBufferSize = ringerPattern.audioBuffer.length;
                // if tone cycle is not 0, silent samples are appended
                if (tone.getCycle() != 0) oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(ringerPattern.audioBuffer, 0, toneOneCycleBuffer, 0, ringerPattern.audioBuffer.length);
                break;
            }
            case SIR: {
                RingerPattern ringerPattern = new RingerPattern(tone.getType(), tone.getFrequency().getFrequency(), tone.getFrequency().getPattern(), filterSlopePeriod);
                int oneCycleBufferSize = ringerPattern.audioBuffer.length;
                // if tone cycle is not 0, silent samples are appended
                if (tone.getCycle() != 0) oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(ringerPattern.audioBuffer, 0, toneOneCycleBuffer, 0, ringerPattern.audioBuffer.length);
                break;
            }
            case LIR: {
                // LIR fills all eight elements with 125 ms, four bursts in 1000 ms, so no long
                // pause ends its cycle.
                RingerPattern ringerPattern = new RingerPattern(tone.getType(), tone.getFrequency().getFrequency(), tone.getFrequency().getPattern(), filterSlopePeriod);
                int oneCycleBufferSize = ringerPattern.audioBuffer.length;
                // if tone cycle is not 0, silent samples are appended
                if (tone.getCycle() != 0) oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(ringerPattern.audioBuffer, 0, toneOneCycleBuffer, 0, ringerPattern.audioBuffer.length);
                break;
            }
            case MELODY:
                refLogger = true;
                break;
            // DOT_1 reuses the prebuilt DOT1 buffer of 114660 samples (600 ms plus 2000 ms); the
            // copy leaves the shared field unchanged.
            case DOT_1: {
                int oneCycleBufferSize = DOT1.audioBuffer.length;
                // if tone cycle is not 0, silent samples are appended
                if (tone.getCycle() != 0) oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(DOT1.audioBuffer, 0, toneOneCycleBuffer, 0, DOT1.audioBuffer.length);
                break;
            }
            case DOT_2: {
                int oneCycleBufferSize = DOT2.audioBuffer.length;
                // if tone cycle is not 0, silent samples are appended
                if (tone.getCycle() != 0) oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(DOT2.audioBuffer, 0, toneOneCycleBuffer, 0, DOT2.audioBuffer.length);
                break;
            }
            case CHM:
                // A chime picks its buffer by chime type, and an UNDEFINED type takes the
                // log-and-throw path.
                chime = tone.getChime();
                switch (chime.getChimeType()) {
                    case UNDEFINED:
                        refLogger = true;
                        break;
                    case CHM1S:
                        // RING_MODE_TIMES repeats the ring getRingTimes() times back to back and
                        // ends with 160 silent samples; any other mode yields one ring with no
                        // trailing silence, except CHM4L below.
                        if (chime.getRingMode().equals(Chime.RingChimeMode.RING_MODE_TIMES)) {
                            int ringTimes = chime.getRingTimes();
                            int oneCycleBufferSize = CHM1S.audioBuffer.length;
                            // With CHM1S at 110250 samples (600 ms + 1900 ms) and three rings, the
                            // buffer is 330750 + 160 = 330910 samples; zero rings leave only the
                            // 160 silent samples.
                            oneCycleBufferSize *= ringTimes;
                            // silent samples are appended
                            oneCycleBufferSize += 160;
                            toneOneCycleBuffer = new short[oneCycleBufferSize];
                            // Ring i starts at i times the ring length, so copies abut without
                            // gaps and the last one ends exactly where the silence begins.
                            for (int i = 0; i < ringTimes; i++) {
                                System.arraycopy(CHM1S.audioBuffer, 0, toneOneCycleBuffer, i * CHM1S.audioBuffer.length, CHM1S.audioBuffer.length);
                            }
                        } else {
                            int oneCycleBufferSize = CHM1S.audioBuffer.length;
                            toneOneCycleBuffer = new short[oneCycleBufferSize];
                            System.arraycopy(CHM1S.audioBuffer, 0, toneOneCycleBuffer, 0, CHM1S.audioBuffer.length);
                        }
                        break;
                    case CHM2S:
                        if (chime.getRingMode().equals(Chime.RingChimeMode.RING_MODE_TIMES)) {
                            int ringTimes = chime.getRingTimes();
                            int oneCycleBufferSize = CHM2S.audioBuffer.length;
                            oneCycleBufferSize *= ringTimes;
                            // silent samples are appended
                            oneCycleBufferSize += 160;
                            toneOneCycleBuffer = new short[oneCycleBufferSize];
                            for (int i = 0; i < ringTimes; i++) {
                                System.arraycopy(CHM2S.audioBuffer, 0, toneOneCycleBuffer, i * CHM2S.audioBuffer.length, CHM2S.audioBuffer.length);
                            }
                        } else {
                            int oneCycleBufferSize = CHM2S.audioBuffer.length;
                            toneOneCycleBuffer = new short[oneCycleBufferSize];
                            System.arraycopy(CHM2S.audioBuffer, 0, toneOneCycleBuffer, 0, CHM2S.audioBuffer.length);
                        }
                        break;
                    case CHM3S:
                        if (chime.getRingMode().equals(Chime.RingChimeMode.RING_MODE_TIMES)) {
                            int ringTimes = chime.getRingTimes();
                            int oneCycleBufferSize = CHM3S.audioBuffer.length;
                            oneCycleBufferSize *= ringTimes;
                            // silent samples are appended
                            oneCycleBufferSize += 160;
                            toneOneCycleBuffer = new short[oneCycleBufferSize];
                            for (int i = 0; i < ringTimes; i++) {
                                System.arraycopy(CHM3S.audioBuffer, 0, toneOneCycleBuffer, i * CHM3S.audioBuffer.length, CHM3S.audioBuffer.length);
                            }
                        } else {
                            int oneCycleBufferSize = CHM3S.audioBuffer.length;
                            toneOneCycleBuffer = new short[oneCycleBufferSize];
                            System.arraycopy(CHM3S.audioBuffer, 0, toneOneCycleBuffer, 0, CHM3S.audioBuffer.length);
                        }
                        break;
                    case CHM4S:
                        if (chime.getRingMode().equals(Chime.RingChimeMode.RING_MODE_TIMES)) {
                            int ringTimes = chime.getRingTimes();
                            int oneCycleBufferSize = CHM4S.audioBuffer.length;
                            oneCycleBufferSize *= ringTimes;
                            // silent samples are appended
                            oneCycleBufferSize += 160;
                            toneOneCycleBuffer = new short[oneCycleBufferSize];
                            for (int i = 0; i < ringTimes; i++) {
                                System.arraycopy(CHM4S.audioBuffer, 0, toneOneCycleBuffer, i * CHM4S.audioBuffer.length, CHM4S.audioBuffer.length);
                            }
                        } else {
                            int oneCycleBufferSize = CHM4S.audioBuffer.length;
                            toneOneCycleBuffer = new short[oneCycleBufferSize];
                            System.arraycopy(CHM4S.audioBuffer, 0, toneOneCycleBuffer, 0, CHM4S.audioBuffer.length);
                        }
                        break;
                    case CHM1L:
                        if (chime.getRingMode().equals(Chime.RingChimeMode.RING_MODE_TIMES)) {
                            int ringTimes = chime.getRingTimes();
                            int oneCycleBufferSize = CHM1L.audioBuffer.length;
                            oneCycleBufferSize *= ringTimes;
                            // silent samples are appended
                            oneCycleBufferSize += 160;
                            toneOneCycleBuffer = new short[oneCycleBufferSize];
                            for (int i = 0; i < ringTimes; i++) {
                                System.arraycopy(CHM1L.audioBuffer, 0, toneOneCycleBuffer, i * CHM1L.audioBuffer.length, CHM1L.audioBuffer.length);
                            }
                        } else {
                            int oneCycleBufferSize = CHM1L.audioBuffer.length;
                            toneOneCycleBuffer = new short[oneCycleBufferSize];
                            System.arraycopy(CHM1L.audioBuffer, 0, toneOneCycleBuffer, 0, CHM1L.audioBuffer.length);
                        }
                        break;
                    case CHM2L:
                        if (chime.getRingMode().equals(Chime.RingChimeMode.RING_MODE_TIMES)) {
                            int ringTimes = chime.getRingTimes();
                            int oneCycleBufferSize = CHM2L.audioBuffer.length;
                            oneCycleBufferSize *= ringTimes;
                            // silent samples are appended
                            oneCycleBufferSize += 160;
                            toneOneCycleBuffer = new short[oneCycleBufferSize];
                            for (int i = 0; i < ringTimes; i++) {
                                System.arraycopy(CHM2L.audioBuffer, 0, toneOneCycleBuffer, i * CHM2L.audioBuffer.length, CHM2L.audioBuffer.length);
                            }
                        } else {
                            int oneCycleBufferSize = CHM2L.audioBuffer.length;
                            toneOneCycleBuffer = new short[oneCycleBufferSize];
                            System.arraycopy(CHM2L.audioBuffer, 0, toneOneCycleBuffer, 0, CHM2L.audioBuffer.length);
                        }
                        break;
                    case CHM3L:
                        if (chime.getRingMode().equals(Chime.RingChimeMode.RING_MODE_TIMES)) {
                            int ringTimes = chime.getRingTimes();
                            int oneCycleBufferSize = CHM3L.audioBuffer.length;
                            oneCycleBufferSize *= ringTimes;
                            // silent samples are appended
                            oneCycleBufferSize += 160;
                            toneOneCycleBuffer = new short[oneCycleBufferSize];
                            for (int i = 0; i < ringTimes; i++) {
                                System.arraycopy(CHM3L.audioBuffer, 0, toneOneCycleBuffer, i * CHM3L.audioBuffer.length, CHM3L.audioBuffer.length);
                            }
                        } else {
                            int oneCycleBufferSize = CHM3L.audioBuffer.length;
                            toneOneCycleBuffer = new short[oneCycleBufferSize];
                            System.arraycopy(CHM3L.audioBuffer, 0, toneOneCycleBuffer, 0, CHM3L.audioBuffer.length);
                        }
                        break;
                    case CHM4L:
                        if (chime.getRingMode().equals(Chime.RingChimeMode.RING_MODE_TIMES)) {
                            int ringTimes = chime.getRingTimes();
                            int oneCycleBufferSize = CHM4L.audioBuffer.length;
                            oneCycleBufferSize *= ringTimes;
                            // silent samples are appended
                            oneCycleBufferSize += 160;
                            toneOneCycleBuffer = new short[oneCycleBufferSize];
                            for (int i = 0; i < ringTimes; i++) {
                                System.arraycopy(CHM4L.audioBuffer, 0, toneOneCycleBuffer, i * CHM4L.audioBuffer.length, CHM4L.audioBuffer.length);
                            }
                        } else {
                            // two rings, each followed by 200ms of silence
                            int oneCycleBufferSize = CHM4L.audioBuffer.length + SAMPLERATE / 5;
                            // Each slot is the 17640-sample CHM4L ring plus SAMPLERATE / 5 = 8820
                            // silent samples, 26460 in all, so two slots make 52920 samples, 1.2
                            // s.
                            toneOneCycleBuffer = new short[oneCycleBufferSize * 2];
                            System.arraycopy(CHM4L.audioBuffer, 0, toneOneCycleBuffer, 0, CHM4L.audioBuffer.length);
                            // The second ring starts one full slot in, after the first ring's 200
                            // ms of silence.
                            System.arraycopy(CHM4L.audioBuffer, 0, toneOneCycleBuffer, oneCycleBufferSize, CHM4L.audioBuffer.length);
                        }
                        break;
                }
                break;
            // Here a cycle of -1 keeps the pattern's own length; any other value is seconds
            // truncated to samples, so 3 gives 132300. Either way 160 silent samples follow.
            case SPR_1: {
                int oneCycleBufferSize = 0;
                if (tone.getCycle() == -1) {
                    oneCycleBufferSize = SPR1.audioBuffer.length;
                } else {
                    oneCycleBufferSize = (int) (tone.getCycle() * SAMPLERATE);
                }
                // silent samples are appended
                oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                // The whole pattern is copied, so the requested length must reach the pattern
                // length minus the 160 padding; SPR1 is 88200 samples, so a cycle of 1 (44260
                // samples) makes System.arraycopy throw IndexOutOfBoundsException.
                System.arraycopy(SPR1.audioBuffer, 0, toneOneCycleBuffer, 0, SPR1.audioBuffer.length);
                break;
            }
            case SPR_2: {
                int oneCycleBufferSize = 0;
                if (tone.getCycle() == -1) {
                    oneCycleBufferSize = SPR2.audioBuffer.length;
                } else {
                    oneCycleBufferSize = (int) (tone.getCycle() * SAMPLERATE);
                }
                // silent samples are appended
                oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(SPR2.audioBuffer, 0, toneOneCycleBuffer, 0, SPR2.audioBuffer.length);
                break;
            }
            case SPR_3: {
                int oneCycleBufferSize = 0;
                if (tone.getCycle() == -1) {
                    oneCycleBufferSize = SPR3.audioBuffer.length;
                } else {
                    oneCycleBufferSize = (int) (tone.getCycle() * SAMPLERATE);
                }
                // silent samples are appended
                oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(SPR3.audioBuffer, 0, toneOneCycleBuffer, 0, SPR3.audioBuffer.length);
                break;
            }
            // LSP is three passes of 125 ms on and 125 ms off, 33075 samples at its natural
            // length.
            case LSP: {
                int oneCycleBufferSize = 0;
                if (tone.getCycle() == -1) {
                    oneCycleBufferSize = LSP.audioBuffer.length;
                } else {
                    oneCycleBufferSize = (int) (tone.getCycle() * SAMPLERATE);
                }
                // silent samples are appended
                oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(LSP.audioBuffer, 0, toneOneCycleBuffer, 0, LSP.audioBuffer.length);
                break;
            }
            case TIM: {
                int oneCycleBufferSize = 0;
                if (tone.getCycle() == -1) {
                    oneCycleBufferSize = TIM.audioBuffer.length;
                } else {
                    oneCycleBufferSize = (int) (tone.getCycle() * SAMPLERATE);
                }
                // silent samples are appended
                oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(TIM.audioBuffer, 0, toneOneCycleBuffer, 0, TIM.audioBuffer.length);
                break;
            }
            case SSA: {
                int oneCycleBufferSize = 0;
                if (tone.getCycle() == -1) {
                    oneCycleBufferSize = SSA.audioBuffer.length;
                } else {
                    oneCycleBufferSize = (int) (tone.getCycle() * SAMPLERATE);
                }
                // silent samples are appended
                oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(SSA.audioBuffer, 0, toneOneCycleBuffer, 0, SSA.audioBuffer.length);
                break;
            }
            case KBT: {
                int oneCycleBufferSize = 0;
                if (tone.getCycle() == -1) {
                    oneCycleBufferSize = KBT.audioBuffer.length;
                } else {
                    oneCycleBufferSize = (int) (tone.getCycle() * SAMPLERATE);
                }
                // silent samples are appended
                oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(KBT.audioBuffer, 0, toneOneCycleBuffer, 0, KBT.audioBuffer.length);
                break;
            }
            case SIR_1: {
                // SIR_1 ignores the requested cycle and writes -1 back through setCycle, so the
                // caller's Tone afterwards reports natural length.
                tone.setCycle(-1);
                int oneCycleBufferSize = SIR1.audioBuffer.length;
                // silent samples are appended
                oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(SIR1.audioBuffer, 0, toneOneCycleBuffer, 0, SIR1.audioBuffer.length);
                break;
            }
            case SIR_2: {
                tone.setCycle(-1);
                int oneCycleBufferSize = SIR2.audioBuffer.length;
                // silent samples are appended
                oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(SIR2.audioBuffer, 0, toneOneCycleBuffer, 0, SIR2.audioBuffer.length);
                break;
            }
            case BC_CHIME:
                // BC_CHIME writes -1 into the tone's cycle before reading the chime, so it does so
                // even when the chime type proves UNDEFINED and the call throws.
                tone.setCycle(-1);
                chime = tone.getChime();
                switch (chime.getBcChimeType()) {
                    case UNDEFINED:
                        refLogger = true;
                        break;
                    case BC_CHIME_S_START:
                        // This declaration lives in the switch block, so the later case labels
                        // reuse the variable by plain assignment; removing or moving this case
                        // would stop them compiling.
                        int oneCycleBufferSize = BCCHM_SS.audioBuffer.length;
                        // silent samples are appended
                        oneCycleBufferSize += 160;
                        toneOneCycleBuffer = new short[oneCycleBufferSize];
                        System.arraycopy(BCCHM_SS.audioBuffer, 0, toneOneCycleBuffer, 0, BCCHM_SS.audioBuffer.length);
                        break;
                    case BC_CHIME_S_END:
                        // Assigned, not declared, because the variable from the BC_CHIME_S_START
                        // label is still in scope here.
                        oneCycleBufferSize = BCCHM_SE.audioBuffer.length;
                        // silent samples are appended
                        oneCycleBufferSize += 160;
                        toneOneCycleBuffer = new short[oneCycleBufferSize];
                        System.arraycopy(BCCHM_SE.audioBuffer, 0, toneOneCycleBuffer, 0, BCCHM_SE.audioBuffer.length);
                        break;
                    case BC_CHIME_L:
                        oneCycleBufferSize = BCCHM_L.audioBuffer.length;
                        // silent samples are appended
                        oneCycleBufferSize += 160;
                        toneOneCycleBuffer = new short[oneCycleBufferSize];
                        System.arraycopy(BCCHM_L.audioBuffer, 0, toneOneCycleBuffer, 0, BCCHM_L.audioBuffer.length);
                        break;
                }
                break;
            case CTL: {
                // CTL writes 0 into the tone's cycle and returns its pattern without trailing
                // silence: two 250 ms on/off pairs in one pass, 44100 samples.
                tone.setCycle(0);
                int oneCycleBufferSize = CTL.audioBuffer.length;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(CTL.audioBuffer, 0, toneOneCycleBuffer, 0, CTL.audioBuffer.length);
                break;
            }
            case ERT: {
                // ERT's pattern is a single 250 ms on element, so the buffer is 11025 + 160
                // samples.
                tone.setCycle(-1);
                int oneCycleBufferSize = ERT.audioBuffer.length;
                // silent samples are appended
                oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(ERT.audioBuffer, 0, toneOneCycleBuffer, 0, ERT.audioBuffer.length);
                break;
            }
            case OKT: {
                tone.setCycle(-1);
                int oneCycleBufferSize = OKT.audioBuffer.length;
                // silent samples are appended
                oneCycleBufferSize += 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(OKT.audioBuffer, 0, toneOneCycleBuffer, 0, OKT.audioBuffer.length);
                break;
            }
            case CDT: {
                int oneCycleBufferSize = 0;
                // Here a cycle of 0 keeps the exact pattern length with no padding, while any
                // other value is seconds truncated to samples plus 160; CDT is 22050 samples, so a
                // cycle of 2 gives 88360 with the 500 ms tone at the start.
                if (tone.getCycle() == 0) oneCycleBufferSize = CDT.audioBuffer.length;
                else oneCycleBufferSize = (int) (tone.getCycle() * SAMPLERATE) + 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(CDT.audioBuffer, 0, toneOneCycleBuffer, 0, CDT.audioBuffer.length);
                break;
            }
            case BT: {
                int oneCycleBufferSize = 0;
                if (tone.getCycle() == 0) oneCycleBufferSize = BT.audioBuffer.length;
                else oneCycleBufferSize = (int) (tone.getCycle() * SAMPLERATE) + 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(BT.audioBuffer, 0, toneOneCycleBuffer, 0, BT.audioBuffer.length);
                break;
            }
            case PDT: {
                int oneCycleBufferSize = 0;
                if (tone.getCycle() == 0) oneCycleBufferSize = PDT.audioBuffer.length;
                else oneCycleBufferSize = (int) (tone.getCycle() * SAMPLERATE) + 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(PDT.audioBuffer, 0, toneOneCycleBuffer, 0, PDT.audioBuffer.length);
                break;
            }
            case SDT: {
                int oneCycleBufferSize = 0;
                if (tone.getCycle() == 0) oneCycleBufferSize = SDT.audioBuffer.length;
                else oneCycleBufferSize = (int) (tone.getCycle() * SAMPLERATE) + 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(SDT.audioBuffer, 0, toneOneCycleBuffer, 0, SDT.audioBuffer.length);
                break;
            }
            case RBT: {
                int oneCycleBufferSize = 0;
                if (tone.getCycle() == 0) oneCycleBufferSize = RBT.audioBuffer.length;
                else oneCycleBufferSize = (int) (tone.getCycle() * SAMPLERATE) + 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(RBT.audioBuffer, 0, toneOneCycleBuffer, 0, RBT.audioBuffer.length);
                break;
            }
            // HOLD, like OFF, MELODY and CONGESTION, has no synthesized buffer and takes the
            // log-and-throw path.
            case HOLD:
                refLogger = true;
                break;
            case ROT: {
                int oneCycleBufferSize = 0;
                if (tone.getCycle() == 0) oneCycleBufferSize = ROT.audioBuffer.length;
                else oneCycleBufferSize = (int) (tone.getCycle() * SAMPLERATE) + 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(ROT.audioBuffer, 0, toneOneCycleBuffer, 0, ROT.audioBuffer.length);
                break;
            }
            case BT380: {
                int oneCycleBufferSize = 0;
                if (tone.getCycle() == 0) oneCycleBufferSize = BT380.audioBuffer.length;
                else oneCycleBufferSize = (int) (tone.getCycle() * SAMPLERATE) + 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(BT380.audioBuffer, 0, toneOneCycleBuffer, 0, BT380.audioBuffer.length);
                break;
            }
            case SRBT: {
                int oneCycleBufferSize = 0;
                if (tone.getCycle() == 0) oneCycleBufferSize = SRBT.audioBuffer.length;
                else oneCycleBufferSize = (int) (tone.getCycle() * SAMPLERATE) + 160;
                toneOneCycleBuffer = new short[oneCycleBufferSize];
                System.arraycopy(SRBT.audioBuffer, 0, toneOneCycleBuffer, 0, SRBT.audioBuffer.length);
                break;
            }
            case CONGESTION:
                refLogger = true;
                break;
        }

        if (refLogger) {
            // The warning goes to the logger named kt.media.nx and the IOException carries no
            // message, so callers can tell the failure only by its type.
            LoggerManager.getLogger("kt.media.nx").warning(Messages.LOG_FAIL_TO_GENERATE_TONE.toString());
            throw new IOException();
        }
        // The array is allocated in this call, so callers may change it without touching the
        // prebuilt patterns.
        return toneOneCycleBuffer;
    }

    /**
     * Runs every fixed pattern's sample loop once per generator, so the synthesis cost falls at
     * construction and generate for these types is only an allocation and copy.
     */
    private void builtInToneGenbrator() {
        // set main amplitude
        double mainAmp = 0.5;
        // TonePattern arguments run: pass count, carrier Hz, modulating Hz, amplitude, modulation
        // percent, four (on flag, ms) elements, fade ms. CDT is one 500 ms on element with fade 0
        // instead of filterSlopePeriod, so it is never faded or trimmed; 22050 samples.
        CDT = new TonePattern(0, 400.0, 0.0, 1.0 * mainAmp, 0.0, true, 500, false, 0, false, 0, false, 0, 0);
        // BT is 500 ms on then 500 ms off, 44100 samples; PDT and SDT below halve and quarter both
        // times.
        BT = new TonePattern(0, 400.0, 0.0, 1.0 * mainAmp, 0.0, true, 500, false, 500, false, 0, false, 0, filterSlopePeriod);
        PDT = new TonePattern(0, 400.0, 0.0, 1.0 * mainAmp, 0.0, true, 250, false, 250, false, 0, false, 0, filterSlopePeriod);
        SDT = new TonePattern(0, 400.0, 0.0, 1.0 * mainAmp, 0.0, true, 125, false, 125, false, 0, false, 0, filterSlopePeriod);
        // RBT modulates a 400 Hz carrier at 16 Hz and 85 percent: sidebands at 384 and 416 Hz each
        // get 0.5 × 0.85 / 2 = 0.2125, so the peak is at most 0.925 of full scale. One second on
        // and two off make 132300 samples.
        RBT = new TonePattern(0, 400.0, 16.0, 1.0 * mainAmp, 85.0, true, 1000, false, 2000, false, 0, false, 0, filterSlopePeriod);
        // ROT uses a 1000 Hz carrier: two 200 ms bursts with a 200 ms gap, then 400 ms of silence,
        // 44100 samples.
        ROT = new TonePattern(0, 1000.0, 0.0, 1.0 * mainAmp, 0.0, true, 200, false, 200, true, 200, false, 400, filterSlopePeriod);
        BT380 = new TonePattern(0, 400.0, 0.0, 1.0 * mainAmp, 0.0, true, 125, false, 125, true, 125, false, 625, filterSlopePeriod);
        SRBT = new TonePattern(0, 400.0, 16.0, 1.0 * mainAmp, 85.0, true, 1000, false, 500, false, 0, false, 0, filterSlopePeriod);
        // A first argument of 2 plays the element sequence twice, so SPR1 is (500 + 500) ms × 2,
        // 88200 samples; 0 and 1 both mean a single pass.
        SPR1 = new TonePattern(2, 667.0, 0.0, 1.0 * mainAmp, 0.0, true, 500, false, 500, false, 0, false, 0, filterSlopePeriod);
        SPR2 = new TonePattern(6, 667.0, 0.0, 1.0 * mainAmp, 0.0, true, 125, false, 125, false, 0, false, 0, filterSlopePeriod);
        SPR3 = new TonePattern(2, 667.0, 0.0, 1.0 * mainAmp, 0.0, true, 125, false, 125, false, 0, false, 0, filterSlopePeriod);
        LSP = new TonePattern(3, 667.0, 0.0, 1.0 * mainAmp, 0.0, true, 125, false, 125, false, 0, false, 0, filterSlopePeriod);
        // TIM plays two 125 ms bursts with a 125 ms gap, then 1125 ms of silence, repeated twice:
        // 1500 ms × 2, 132300 samples.
        TIM = new TonePattern(2, 667.0, 0.0, 1.0 * mainAmp, 0.0, true, 125, false, 125, true, 125, false, 1125, filterSlopePeriod);
        SSA = new TonePattern(12, 667.0, 0.0, 1.0 * mainAmp, 0.0, true, 125, false, 125, false, 0, false, 0, filterSlopePeriod);
        KBT = new TonePattern(1, 667.0, 0.0, 1.0 * mainAmp, 0.0, true, 125, false, 125, false, 0, false, 0, filterSlopePeriod);
        SIR1 = new TonePattern(3, 667.0, 0.0, 1.0 * mainAmp, 0.0, true, 500, false, 1000, false, 0, false, 0, filterSlopePeriod);
        SIR2 = new TonePattern(2, 667.0, 0.0, 1.0 * mainAmp, 0.0, true, 500, false, 1000, false, 0, false, 0, filterSlopePeriod);
        CTL = new TonePattern(1, 667.0, 0.0, 1.0 * mainAmp, 0.0, true, 250, false, 250, true, 250, false, 250, filterSlopePeriod);
        // OKT repeats 50 ms on and 50 ms off five times, 500 ms or 22050 samples.
        OKT = new TonePattern(5, 667.0, 0.0, 1.0 * mainAmp, 0.0, true, 50, false, 50, false, 0, false, 0, filterSlopePeriod);
        ERT = new TonePattern(1, 667.0, 0.0, 1.0 * mainAmp, 0.0, true, 250, false, 0, false, 0, false, 0, filterSlopePeriod);
        // TonePatternSawTooth arguments run: pass count, amplitude, modulation percent, then four
        // (Hz, ms) segments. DOT1 is 659 Hz for 600 ms then 532 Hz for 2000 ms, each decaying to
        // silence, 114660 samples; the 0 ms segments add nothing.
        DOT1 = new TonePatternSawTooth(1, 1.0 * mainAmp, 0.0, 659.0, 600, 532.0, 2000, 0.0, 0, 0.0, 0);
        DOT2 = new TonePatternSawTooth(2, 1.0 * mainAmp, 0.0, 1174.0, 400, 880.0, 1000, 0.0, 0, 0.0, 0);
        CHM1S = new TonePatternSawTooth(1, 1.0 * mainAmp, 0.0, 659.0, 600, 532.0, 1900, 0.0, 0, 0.0, 0);
        CHM2S = new TonePatternSawTooth(2, 1.0 * mainAmp, 0.0, 1174.0, 400, 880.0, 1100, 0.0, 0, 0.0, 0);
        // CHM3S uses all four segments, 786, 532, 659 and 532 Hz, 4800 ms in total or 211680
        // samples.
        CHM3S = new TonePatternSawTooth(1, 1.0 * mainAmp, 0.0, 786.0, 600, 532.0, 600, 659.0, 600, 532.0, 3000);
        CHM4S = new TonePatternSawTooth(2, 1.0 * mainAmp, 0.0, 1340.0, 400, 880.0, 400, 1174.0, 400, 880.0, 1800);
        CHM1L = new TonePatternSawTooth(2, 1.0 * mainAmp, 0.0, 880.0, 600, 690.0, 2000, 0.0, 0, 0.0, 0);
        CHM2L = new TonePatternSawTooth(2, 1.0 * mainAmp, 0.0, 1050.0, 400, 819.0, 1000, 0.0, 0, 0.0, 0);
        CHM3L = new TonePatternSawTooth(1, 1.0 * mainAmp, 0.0, 1176.0, 700, 988.0, 700, 784.0, 1600, 0.0, 0);
        // CHM4L is one 100 ms decay at 2352 Hz played four times, 4 × 4410 = 17640 samples, which
        // generate places twice with 200 ms gaps in its non-repeating mode.
        CHM4L = new TonePatternSawTooth(4, 1.0 * mainAmp, 0.0, 2352.0, 100, 0.0, 0, 0.0, 0, 0.0, 0);
        // BCCHM_SS steps upward through 528, 656, 748 and 1040 Hz and BCCHM_SE steps back down
        // through nearly the same tones, each 2300 ms or 101430 samples.
        BCCHM_SS = new TonePatternSawTooth(1, 1.0 * mainAmp, 0.0, 528.0, 500, 656.0, 500, 748.0, 500, 1040.0, 800);
        BCCHM_SE = new TonePatternSawTooth(1, 1.0 * mainAmp, 0.0, 1040.0, 500, 748.0, 500, 656.0, 500, 532.0, 800);
        BCCHM_L = new TonePatternSawTooth(1, 1.0 * mainAmp, 0.0, 683.0, 400, 809.0, 1000, 683.0, 400, 542.0, 1000);
    }

    //generate tone signal of each 1 sample
    public double generateSignal(int sample, boolean on, double carrerfrequency, double amplification, double modulation, double signalfrequency) {
        // time of the sample in seconds
        double t = (double) sample / SAMPLERATE;
        // AM modulation: carrier plus lower and upper side bands
        double s = (on ? Math.sin(2.0 * Math.PI * carrerfrequency * t) * amplification + (amplification * modulation / 100.0) / 2 * Math.sin(2.0 * Math.PI * (carrerfrequency - signalfrequency) * t) + (amplification * modulation / 100.0) / 2 * Math.sin(2.0 * Math.PI * (carrerfrequency + signalfrequency) * t) : 0.0);
        // Time comes from the absolute sample index, so consecutive segments at the same frequency
        // stay phase-continuous. With modulation 0 the result is amplification × sin(2πft); at 85
        // percent each sideband adds up to amplification × 0.425, so callers scaling by
        // Short.MAX_VALUE need amplification × (1 + modulation / 100) ≤ 1 to stay in short range.
        return s;
    }

    /* Builds a ringer tone from frequencies and an on-off pattern such as CR, CIR, WNR etc.
     * Frequency pattern can be configured with multiple frequencies.
     */
    private class RingerPattern {

        /**
         * On flag per time element; false elements are written as silence and are never filtered.
         */
        boolean[] on = new boolean[8]; //  true: turn on, false: turn off
        /**
         * The build loop stops at the first 0, so later entries and their on flags are ignored; CR
         * keeps only its first element.
         */
        int[] tm = new int[8]; // duration time (ms) ; maximun 8 duration times for the pattern
        /**
         * Running write index across all elements; it also drives generateSignal's time and the 25
         * ms frequency slot choice, so neither resets at element boundaries.
         */
        int setSample = 0;
        /**
         * Total from the summed durations; truncating each element separately can leave the final
         * few samples unwritten, and those stay zero.
         */
        int samples;
        /**
         * One ringer cycle, read by generate; it stays null when the constructor's switch returns
         * early.
         */
        short[] audioBuffer;

        /**
         * Fills on and tm for the tone type, maps up to four frequencies onto eight 25 ms slots of
         * a repeating 200 ms window, then renders each element, fading on elements when
         * slopePeriod is nonzero.
         */
        RingerPattern(Tone.ToneType toneType, double[] frequencies, ToneFrequency.Pattern frequencyPattern, int slopePeriod) {
            // set on-off pattern/time for each 1 cycle
            switch (toneType) {
                case CR:
                    on[0] = true;
                    on[1] = false;
                    on[2] = true;
                    on[3] = true;
                    on[4] = true;
                    on[5] = true;
                    on[6] = true;
                    on[7] = true;
                    tm[0] = 1000;
                    tm[1] = 0;
                    tm[2] = 0;
                    tm[3] = 0;
                    tm[4] = 0;
                    tm[5] = 0;
                    tm[6] = 0;
                    tm[7] = 0;
                    break;
                case WNR:
                    on[0] = true;
                    on[1] = false;
                    on[2] = true;
                    on[3] = false;
                    on[4] = true;
                    on[5] = true;
                    on[6] = true;
                    on[7] = true;
                    tm[0] = 250;
                    tm[1] = 250;
                    tm[2] = 250;
                    tm[3] = 250;
                    tm[4] = 0;
                    tm[5] = 0;
                    tm[6] = 0;
                    tm[7] = 0;
                    break;
                case IR:
                    on[0] = true;
                    on[1] = false;
                    on[2] = true;
                    on[3] = true;
                    on[4] = true;
                    on[5] = true;
                    on[6] = true;
                    on[7] = true;
                    tm[0] = 1000;
                    tm[1] = 2000;
                    tm[2] = 0;
                    tm[3] = 0;
                    tm[4] = 0;
                    tm[5] = 0;
                    tm[6] = 0;
                    tm[7] = 0;
                    break;
                case CIR:
                    on[0] = true;
                    on[1] = false;
                    on[2] = true;
                    on[3] = false;
                    on[4] = true;
                    on[5] = false;
                    on[6] = true;
                    on[7] = false;
                    tm[0] = 250;
                    tm[1] = 250;
                    tm[2] = 250;
                    tm[3] = 2250;
                    tm[4] = 0;
                    tm[5] = 0;
                    tm[6] = 0;
                    tm[7] = 0;
                    break;
                case TIR:
                    on[0] = true;
                    on[1] = false;
                    on[2] = true;
                    on[3] = false;
                    on[4] = true;
                    on[5] = false;
                    on[6] = true;
                    on[7] = false;
                    tm[0] = 125;
                    tm[1] = 125;
                    tm[2] = 125;
                    tm[3] = 125;
                    tm[4] = 125;
                    tm[5] = 125;
                    tm[6] = 125;
                    tm[7] = 2125;
                    break;
                case SIR:
                    on[0] = true;
                    on[1] = false;
                    on[2] = true;
                    on[3] = false;
                    on[4] = true;
                    on[5] = true;
                    on[6] = true;
                    on[7] = true;
                    tm[0] = 500;
                    tm[1] = 1000;
                    tm[2] = 500;
                    tm[3] = 1000;
                    tm[4] = 0;
                    tm[5] = 0;
                    tm[6] = 0;
                    tm[7] = 0;
                    break;
                case LIR:
                    on[0] = true;
                    on[1] = false;
                    on[2] = true;
                    on[3] = false;
                    on[4] = true;
                    on[5] = false;
                    on[6] = true;
                    on[7] = false;
                    tm[0] = 125;
                    tm[1] = 125;
                    tm[2] = 125;
                    tm[3] = 125;
                    tm[4] = 125;
                    tm[5] = 125;
                    tm[6] = 125;
                    tm[7] = 125;
                    break;
                default:
                    // Other types return before any allocation, leaving audioBuffer null; generate
                    // builds this class only for the seven ringer types handled above.
                    return;
            }
            // set frequency for every 25ms slot
            Arrays.sort(frequencies);
            // Sorting works in place on the received array, so slot 0 always gets the lowest
            // frequency. Only the four lowest are kept; missing ones become 0 Hz, whose sine is 0,
            // so a two-frequency pattern given one frequency is silent in its second-frequency
            // slots.
            double freq[] = new double[4];
            for (int ii = 0; ii < freq.length; ii++) {
                if (ii < frequencies.length) freq[ii] = frequencies[ii];
                else freq[ii] = 0.0;
            }
            // Eight 25 ms slots cover 200 ms, matching the SAMPLERATE / 5 modulo used when
            // rendering.
            double freqPatternEvery25ms[] = new double[8];
            switch (frequencyPattern) {
                case SINGLE:
                    freqPatternEvery25ms[0] = freq[0];
                    freqPatternEvery25ms[1] = freq[0];
                    freqPatternEvery25ms[2] = freq[0];
                    freqPatternEvery25ms[3] = freq[0];
                    freqPatternEvery25ms[4] = freq[0];
                    freqPatternEvery25ms[5] = freq[0];
                    freqPatternEvery25ms[6] = freq[0];
                    freqPatternEvery25ms[7] = freq[0];
                    break;
                // DOUBLE_SLOW switches frequency every 50 ms and DOUBLE_FAST every 25 ms; TRIPLE
                // sweeps up and back down, QUAD cycles through all four.
                case DOUBLE_SLOW:
                    freqPatternEvery25ms[0] = freq[0];
                    freqPatternEvery25ms[1] = freq[0];
                    freqPatternEvery25ms[2] = freq[1];
                    freqPatternEvery25ms[3] = freq[1];
                    freqPatternEvery25ms[4] = freq[0];
                    freqPatternEvery25ms[5] = freq[0];
                    freqPatternEvery25ms[6] = freq[1];
                    freqPatternEvery25ms[7] = freq[1];
                    break;
                case DOUBLE_FAST:
                    freqPatternEvery25ms[0] = freq[0];
                    freqPatternEvery25ms[1] = freq[1];
                    freqPatternEvery25ms[2] = freq[0];
                    freqPatternEvery25ms[3] = freq[1];
                    freqPatternEvery25ms[4] = freq[0];
                    freqPatternEvery25ms[5] = freq[1];
                    freqPatternEvery25ms[6] = freq[0];
                    freqPatternEvery25ms[7] = freq[1];
                    break;
                case TRIPLE:
                    freqPatternEvery25ms[0] = freq[0];
                    freqPatternEvery25ms[1] = freq[1];
                    freqPatternEvery25ms[2] = freq[2];
                    freqPatternEvery25ms[3] = freq[1];
                    freqPatternEvery25ms[4] = freq[0];
                    freqPatternEvery25ms[5] = freq[1];
                    freqPatternEvery25ms[6] = freq[2];
                    freqPatternEvery25ms[7] = freq[1];
                    break;
                case QUAD:
                    freqPatternEvery25ms[0] = freq[0];
                    freqPatternEvery25ms[1] = freq[1];
                    freqPatternEvery25ms[2] = freq[2];
                    freqPatternEvery25ms[3] = freq[3];
                    freqPatternEvery25ms[4] = freq[0];
                    freqPatternEvery25ms[5] = freq[1];
                    freqPatternEvery25ms[6] = freq[2];
                    freqPatternEvery25ms[7] = freq[3];
                    break;
            }
            // count total audio samples for CR, WNR and so on.
            samples = (tm[0] + tm[1] + tm[2] + tm[3] + tm[4] + tm[5] + tm[6] + tm[7]) * SAMPLERATE / 1000;
            // prepare audio signal array
            audioBuffer = new short[samples * CHANNEL];
            // Calculate filter wall width based on filter slop period.
            int filterSlopeSampleNum = SAMPLERATE * slopePeriod / 1000; // audio sample number in one filter slope period

            // set specified times of on/off timing such as CR, IR, etc in one cycle
            for (int timePeriod = 0; timePeriod < tm.length; timePeriod++) {
                // A zero duration ends the cycle, so patterns with fewer than eight elements pad
                // with 0, and a zero in the middle would drop everything after it.
                if (tm[timePeriod] == 0) break;
                // Set specified tone time for 1 time period; the frequency changes every 25ms
                for (int t = 0; t < (tm[timePeriod] * SAMPLERATE / 1000); t++) {
                    // Set tone pattern in accordance with timer running
                    int SampleIndexIn1SecPattern = setSample % (SAMPLERATE / 5);
                    // SAMPLERATE / 5 is 8820 samples, 200 ms; the thresholds are multiples of
                    // 1102.5 samples (25 ms) truncated. For setSample 10000, 10000 % 8820 = 1180,
                    // so slot 1 is used. Amplitude 1.0 makes ringers full scale, twice the fixed
                    // patterns' 0.5.
                    if (SampleIndexIn1SecPattern < 1102) {
                        audioBuffer[setSample] = (short) (generateSignal(setSample, on[timePeriod], freqPatternEvery25ms[0], 1.0, 0.0, 0.0) * Short.MAX_VALUE);
                    } else if (SampleIndexIn1SecPattern < 2205) {
                        audioBuffer[setSample] = (short) (generateSignal(setSample, on[timePeriod], freqPatternEvery25ms[1], 1.0, 0.0, 0.0) * Short.MAX_VALUE);
                    } else if (SampleIndexIn1SecPattern < 3307) {
                        audioBuffer[setSample] = (short) (generateSignal(setSample, on[timePeriod], freqPatternEvery25ms[2], 1.0, 0.0, 0.0) * Short.MAX_VALUE);
                    } else if (SampleIndexIn1SecPattern < 4410) {
                        audioBuffer[setSample] = (short) (generateSignal(setSample, on[timePeriod], freqPatternEvery25ms[3], 1.0, 0.0, 0.0) * Short.MAX_VALUE);
                    } else if (SampleIndexIn1SecPattern < 5512) {
                        audioBuffer[setSample] = (short) (generateSignal(setSample, on[timePeriod], freqPatternEvery25ms[4], 1.0, 0.0, 0.0) * Short.MAX_VALUE);
                    } else if (SampleIndexIn1SecPattern < 6615) {
                        audioBuffer[setSample] = (short) (generateSignal(setSample, on[timePeriod], freqPatternEvery25ms[5], 1.0, 0.0, 0.0) * Short.MAX_VALUE);
                    } else if (SampleIndexIn1SecPattern < 7717) {
                        audioBuffer[setSample] = (short) (generateSignal(setSample, on[timePeriod], freqPatternEvery25ms[6], 1.0, 0.0, 0.0) * Short.MAX_VALUE);
                    } else {
                        audioBuffer[setSample] = (short) (generateSignal(setSample, on[timePeriod], freqPatternEvery25ms[7], 1.0, 0.0, 0.0) * Short.MAX_VALUE);
                    }
                    // Filter sound in both beginning and ending timings in ringer single cycle
                    filterToneSignal(tm[timePeriod] * SAMPLERATE / 1000, setSample, t, filterSlopeSampleNum, on[timePeriod]);
                    // Advanced only after filtering, because filterToneSignal rescales the sample
                    // already stored at setSample.
                    setSample++;
                }
            }
        }

        /**
         * Fades the beginning and the end of a time element in one cycle linearly
         * and silences samples past the filter width.
         *
         * @param filterWidth            filter wall width in one cycle of tone
         * @param currentBufferPosition  current position of tone buffer in tone patter to be configured
         * @param curretnFilterPosition  current position in a filter wall to be modulated
         * @param slopeWidth             Sampling number of filter in slope background
         * @param pattern                On/Off pattern
         */
        protected void filterToneSignal(int filterWidth, int currentBufferPosition, int curretnFilterPosition, int slopeWidth, boolean pattern) {
            // Filtering touches only on elements, and only when the fade is nonzero and the
            // element is at least one fade long; shorter elements keep their abrupt edges.
            if (!(filterWidth < slopeWidth || slopeWidth == 0) && pattern) {
                if (curretnFilterPosition < slopeWidth) { // filter preceeding wall of tone
                    // Fade-in gain rises from 0 at the element's first sample by 1/slopeWidth per
                    // sample; with a 10 ms fade (441 samples) sample 220 keeps about half its
                    // value.
                    double attenuation = ((1.0 / slopeWidth) * curretnFilterPosition);
                    audioBuffer[currentBufferPosition] = (short) (audioBuffer[currentBufferPosition] * attenuation);
                } else if (curretnFilterPosition > filterWidth) { // silence samples past the filter width
                    audioBuffer[currentBufferPosition] = 0;
                } else if (curretnFilterPosition > (filterWidth - slopeWidth)) { // filter tailing wall of tone
                    // Fade-out gain is (filterWidth - position) / slopeWidth, reaching 0 at
                    // filterWidth; for a 250 ms element (11025 samples) and a 441-sample fade,
                    // position 10800 keeps 225/441, about 0.51.
                    double attenuation = (-1.0 / slopeWidth) * curretnFilterPosition + ((double) filterWidth / (double) slopeWidth);
                    // filter procssing
                    audioBuffer[currentBufferPosition] = (short) (audioBuffer[currentBufferPosition] * attenuation);
                }
            }
        }
    }

    /**
     * Renders a fixed tone from four on/off elements played over several passes, with optional
     * amplitude modulation, fading on elements and silencing each one's incomplete final carrier
     * wave when a fade length is given.
     */
    private class TonePattern {
        int samples;
        short[] audioBuffer;

        /**
         * Element sample counts are truncated separately inside the loop while the buffer uses the
         * truncated total, which is never smaller, so writes stay in bounds.
         */
        public TonePattern(int lp, double cf, double sf, double am, double md, boolean o1, int t1, boolean o2, int t2, boolean o3, int t3, boolean o4, int t4, int slopePeriod) {
            int loop;
            // A pass count of 0 is treated as 1.
            if (lp == 0) loop = 1;
            else loop = lp;

            // For SPR2, (125 + 125) × 44100 / 1000 × 6 = 66150, while each pass writes 5512 + 5512
            // samples, so the last 6 samples stay zero.
            samples = (t1 + t2 + t3 + t4) * SAMPLERATE / 1000 * loop;
            int setSample = 0;
            // Calculate filter slope wall number in audio sample based on filterSlopePeriod.
            int filterSlopeSampleNum = SAMPLERATE * slopePeriod / 1000; // Filter slope wall number in terom of audio sample
            audioBuffer = new short[samples * CHANNEL];
            // samples of the incomplete last wave period in each time element
            int remain1 = getRemainSampleNum(t1, cf, SAMPLERATE);
            // Each remain value is the sample count of the carrier's incomplete last wave in that
            // element, computed once because every pass repeats the same elements.
            int remain2 = getRemainSampleNum(t2, cf, SAMPLERATE);
            int remain3 = getRemainSampleNum(t3, cf, SAMPLERATE);
            int remain4 = getRemainSampleNum(t4, cf, SAMPLERATE);
            // setSample keeps counting across passes, so the carrier phase continues rather than
            // restarting each pass.
            for (int i = 0; i < loop; i++) {
                int t1SampleNumMax = SAMPLERATE * t1 / 1000;
                for (int t = 0; t < 44100 * t1 / 1000; t++) {
                    audioBuffer[setSample] = (short) (generateSignal(setSample, o1, cf, am, md, sf) * Short.MAX_VALUE);
                    // Passing the element length minus remain1 makes the fade-out end at the last
                    // whole carrier wave, and filterToneSignal zeroes the samples after it.
                    filterToneSignal(t1SampleNumMax - remain1, setSample, t, filterSlopeSampleNum, o1);
                    setSample++;
                }
                int t2SampleNumMax = SAMPLERATE * t2 / 1000;
                for (int t = 0; t < 44100 * t2 / 1000; t++) {
                    audioBuffer[setSample] = (short) (generateSignal(setSample, o2, cf, am, md, sf) * Short.MAX_VALUE);
                    filterToneSignal(t2SampleNumMax - remain2, setSample, t, filterSlopeSampleNum, o2);
                    setSample++;
                }
                int t3SampleNumMax = SAMPLERATE * t3 / 1000;
                for (int t = 0; t < 44100 * t3 / 1000; t++) {
                    audioBuffer[setSample] = (short) (generateSignal(setSample, o3, cf, am, md, sf) * Short.MAX_VALUE);
                    filterToneSignal(t3SampleNumMax - remain3, setSample, t, filterSlopeSampleNum, o3);
                    setSample++;
                }
                int t4SampleNumMax = SAMPLERATE * t4 / 1000;
                for (int t = 0; t < 44100 * t4 / 1000; t++) {
                    audioBuffer[setSample] = (short) (generateSignal(setSample, o4, cf, am, md, sf) * Short.MAX_VALUE);
                    filterToneSignal(t4SampleNumMax - remain4, setSample, t, filterSlopeSampleNum, o4);
                    setSample++;
                }
            }
        }

        /**
         * Obtain number of surplus audio signal numbers at tail edge of signal to be filtered
         *
         * @param totalPeriod    period in ms
         * @param frequency      audio frequncey to be played
         * @param samplingRate   Baseic sampling rate
         * @return remainSampleNum remining sample numbers at the endining of the stream
         */
        private int getRemainSampleNum(double totalPeriod, double frequency, int samplingRate) {
            // For 125 ms at 667 Hz a wave lasts about 1.49925 ms, 83 whole waves fill about
            // 124.4378 ms, and the 0.5622 ms left is 24.79 samples, truncated to 24 and raised to
            // 25. A zero or negative frequency gives 0.
            int remainSampleNum = 0;
            if (!(frequency <= 0)) {
                // remainder of the period after whole wave cycles, in ms
                double remainPeriod = totalPeriod % ((1 / frequency) * 1000);
                // Calculate number of sampling
                remainSampleNum = (int) ((samplingRate * remainPeriod) / 1000);
                // Rounds up so the trimmed tail covers the whole partial wave; an exact fit leaves
                // 0 and nothing is trimmed.
                if (remainSampleNum != 0) ++remainSampleNum;
            }
            return remainSampleNum;
        }

        /**
         * Fades the beginning and the end of a time element in one cycle linearly
         * and silences samples past the filter width.
         *
         * @param filterWidth            filter wall width in one cycle of tone
         * @param currentBufferPosition  current position of tone buffer in tone patter to be configured
         * @param curretnFilterPosition  current position in a filter wall to be modulated
         * @param slopeWidth             Sampling number of filter in slope background
         * @param pattern                On/Off pattern
         */
        protected void filterToneSignal(int filterWidth, int currentBufferPosition, int curretnFilterPosition, int slopeWidth, boolean pattern) {
            // Same gains as the ringer version, but here filterWidth ends at the last whole
            // carrier wave: for 125 ms at 667 Hz the width is 5512 - 25 = 5487, positions 5488 to
            // 5511 are set to 0, and the fade-out over the preceding 441 samples reaches 0 at
            // position 5487.
            if (!(filterWidth < slopeWidth || slopeWidth == 0) && pattern) {
                if (curretnFilterPosition < slopeWidth) { // filter preceeding wall of tone
                    double attenuation = ((1.0 / slopeWidth) * curretnFilterPosition);
                    audioBuffer[currentBufferPosition] = (short) (audioBuffer[currentBufferPosition] * attenuation);
                } else if (curretnFilterPosition > filterWidth) { // silence samples past the filter width
                    audioBuffer[currentBufferPosition] = 0;
                } else if (curretnFilterPosition > (filterWidth - slopeWidth)) { // filter tailing wall of tone
                    double attenuation = (-1.0 / slopeWidth) * curretnFilterPosition + ((double) filterWidth / (double) slopeWidth);
                    // filter procssing
                    audioBuffer[currentBufferPosition] = (short) (audioBuffer[currentBufferPosition] * attenuation);
                }
            }
        }
    }

    /**
     * Renders a chime-like pattern of four frequency segments over several passes; each segment
     * restarts at full amplitude and decays linearly, with no on/off flags and no fade filtering.
     */
    private class TonePatternSawTooth {
        int samples;
        short[] audioBuffer;

        public TonePatternSawTooth(int lp, double am, double md, double f1, int t1, double f2, int t2, double f3, int t3, double f4, int t4) {
            int loop;
            if (lp == 0) loop = 1;
            else loop = lp;

            // Sized from the summed durations; each segment below is truncated separately, so the
            // written total never exceeds this.
            samples = (t1 + t2 + t3 + t4) * SAMPLERATE / 1000 * loop;
            int setSample = 0;
            audioBuffer = new short[samples * CHANNEL];
            for (int i = 0; i < loop; i++) {
                int t1SampleMax = SAMPLERATE * t1 / 1000;
                // A 0 ms segment gives a zero bound, so the loop body, and its division by
                // t1SampleMax, never runs.
                for (int t = 0; t < t1SampleMax; t++) {
                    // Gain falls from 1 at the first sample to 1/t1SampleMax at the last; for a
                    // 600 ms segment (26460 samples) sample 13230 is at 0.5.
                    double coefficient = (-1.0 / t1SampleMax) * t + (1);
                    audioBuffer[setSample] = (short) (generateSignal(setSample, true, f1, am, md, 0.0) * (Short.MAX_VALUE * coefficient));
                    setSample++;
                }

                int t2SampleMax = SAMPLERATE * t2 / 1000;
                for (int t = 0; t < t2SampleMax; t++) {
                    double coefficient = (-1.0 / t2SampleMax) * t + (1);
                    audioBuffer[setSample] = (short) (generateSignal(setSample, true, f2, am, md, 0.0) * (Short.MAX_VALUE * coefficient));
                    setSample++;
                }

                int t3SampleMax = SAMPLERATE * t3 / 1000;
                for (int t = 0; t < t3SampleMax; t++) {
                    double coefficient = (-1.0 / t3SampleMax) * t + (1);
                    audioBuffer[setSample] = (short) (generateSignal(setSample, true, f3, am, md, 0.0) * (Short.MAX_VALUE * coefficient));
                    setSample++;
                }

                int t4SampleMax = SAMPLERATE * t4 / 1000;
                for (int t = 0; t < t4SampleMax; t++) {
                    double coefficient = (-1.0 / t4SampleMax) * t + (1);
                    audioBuffer[setSample] = (short) (generateSignal(setSample, true, f4, am, md, 0.0) * (Short.MAX_VALUE * coefficient));
                    setSample++;
                }
            }
        }
    }
}
