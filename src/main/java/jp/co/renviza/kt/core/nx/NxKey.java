/*
 * Records the last colour and pattern received for one key, together with its type, and derives
 * hold, incoming and idle states from their combination. Every getter and setter is synchronized
 * on the key, so a reader sees a value written by the receiving thread.
 */
package jp.co.renviza.kt.core.nx;

import java.util.EnumSet;

import jp.co.renviza.kt.common.BasicColor;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.BasicPattern;
import jp.co.renviza.kt.common.Color;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.common.Pattern;
import jp.co.renviza.kt.core.Key;

/**
 * nx のキーを示す。<br>
 * 本クラスにより Pattern, Color, KeyType について記憶し、それを元にキーの状態を提供する。
 * 色とパターンから正しくキーの状態を取得するには本クラスのメソッドを利用すること。 */
public class NxKey implements Key {
  
  /** 最後に受信した Color */
  private Color color = BasicColor.UNSPECIFIED;
  
  /** 最後に受信した Pattern */
  private Pattern pattern = BasicPattern.OFF;
  
  /** KeyType */
  private KeyType type = BasicKeyType.NONE;
  
  /** 指定したキータイプの NxKey を生成する。 */
  NxKey(KeyType type) {
    this.type = type;
  }
  
  /**
   * Sets type, colour and pattern together instead of starting from UNSPECIFIED and OFF.
   */
  NxKey(KeyType type, Color color, Pattern pattern) {
    this.type = type;
    this.color = color;
    this.pattern = pattern;
  }
  
  /** {@inheritDoc} */
  public synchronized Color getColor() {
    return color;
  }
  
  /** {@inheritDoc} */
  public synchronized Pattern getPattern() {
    return pattern;
  }
  
  /** {@inheritDoc} */
  public synchronized KeyType getType() {
    return type;
  }
  
  /** 色の設定 */
  synchronized void setColor(Color color) {
    this.color = color;
  }
  
  /** パターンの設定 */
  synchronized void setPattern(Pattern pattern) {
    this.pattern = pattern;
  }
  
  /** {@inheritDoc} */
  public synchronized boolean isHold() {
    // Hold means either combination below; for example, pattern HOLD with colour GREEN counts as
    // neither own hold nor other hold, so it gives false.
    return isIHold() || isOtherHold();
  }
  
  /** {@inheritDoc} */
  public synchronized boolean isIHold() {
    // Own hold needs both pattern I_HOLD and colour GREEN; either one alone is not enough.
    return EnumSet.of(BasicPattern.I_HOLD).contains(pattern)
        && EnumSet.of(BasicColor.GREEN).contains(color);
  }
  
  /** {@inheritDoc} */
  public synchronized boolean isOtherHold() {
    // Other-party hold needs both pattern HOLD and colour RED.
    return EnumSet.of(BasicPattern.HOLD).contains(pattern)
        && EnumSet.of(BasicColor.RED).contains(color);
  }
  
  /** {@inheritDoc} */
  public synchronized boolean isIncoming() {
    // Incoming depends only on the FLASH pattern, whatever the colour.
    return EnumSet.of(BasicPattern.FLASH).contains(pattern);
  }
  
  public boolean isIdle() {
    // Not synchronized itself, but it reads through the synchronized getPattern; any pattern other
    // than OFF counts as not idle.
    return getPattern() == BasicPattern.OFF;
  }
}
