package jp.co.renviza.kt.command.alpha;

/**
 * 装飾音・呼出音命令の音源 ID。
 */
public interface ToneId {
}
