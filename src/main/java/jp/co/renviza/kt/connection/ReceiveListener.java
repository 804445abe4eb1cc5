/*
 * Gets each incoming Instruction, and errors through the inherited ExceptionListener.
 */
package jp.co.renviza.kt.connection;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.common.ExceptionListener;

public interface ReceiveListener extends ExceptionListener {

    void onReceive(Instruction instruction);

}
