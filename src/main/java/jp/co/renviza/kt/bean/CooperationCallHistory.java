package jp.co.renviza.kt.bean;

/**
 * 連携用の発着信歴.<br>
 */
public class CooperationCallHistory extends CallHistory {
}
