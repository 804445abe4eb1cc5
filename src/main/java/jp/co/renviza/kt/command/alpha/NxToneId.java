package jp.co.renviza.kt.command.alpha;

/**
 * 音色ID列挙体
 *
 * 音色のIDを定義する列挙体
 *
 */
public enum NxToneId implements ToneId {

    /** 発信音 */
    STC_TONE,
    /** 着信トーン */
    TNC_TONE,
    /** 特殊グループトーン */
    SGC_TONE,
    /** 呼出応答音 */
    RGC_TONE,
    /** 不定グループ */
    PGC_TONE;

}
