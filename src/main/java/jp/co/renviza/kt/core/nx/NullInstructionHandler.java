/*
 * Shared do-nothing InstructionHandler, returned by NxKt.handlerOf when no handler is registered
 * for a received instruction's class.
 */
package jp.co.renviza.kt.core.nx;

import jp.co.renviza.kt.command.Instruction;

class NullInstructionHandler implements InstructionHandler {
  
  /** シングルトンなインスタンス */
  private static final NullInstructionHandler INSTANCE = new NullInstructionHandler();
  
  /** シングルトンなインスタンスを返す */
  public static InstructionHandler getInstance() {
    return INSTANCE;
  }
  
  private NullInstructionHandler() {
  }
  
  /** {@inheritDoc} */
  public Class<? extends Instruction> getKey() {
    // A null key means this handler is never matched by a lookup on an instruction's class.
    return null;
  }
  
  /** {@inheritDoc} */
  public void handle(NxKt kt, Instruction instruction) throws Exception {
  }
}
