/*
 * send only transmits an instruction; syncSend also returns the instructions received in reply.
 */
package jp.co.renviza.kt.connection;

import java.io.IOException;
import java.util.List;

import jp.co.renviza.kt.command.Instruction;

public interface Sender {

    void send(Instruction instruction) throws IOException;

    List<? extends Instruction> syncSend(Instruction instruction) throws IOException;

}
