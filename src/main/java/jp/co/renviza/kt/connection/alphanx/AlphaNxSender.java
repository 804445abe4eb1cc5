/*
 * Encodes instructions with a CommandCreator and writes them to the channel. syncSend also puts
 * the connection into sync mode, so the connection's reader thread passes the next parsed batch,
 * or a read error, to onReceive or thrownException. Those set isReceived under this object's lock,
 * and syncSend polls it every 10 ms.
 */
package jp.co.renviza.kt.connection.alphanx;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.GatheringByteChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.renviza.kt.command.CommandCreator;
import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.connection.Sender;
import jp.co.renviza.kt.util.Utils;

class AlphaNxSender implements Sender {

    private GatheringByteChannel channel = null;

    private AlphaNxMeConnection connection = null;

    private CommandCreator creator = null;

    private List<? extends Instruction> receivedInstructions = Collections
            .synchronizedList(new ArrayList<Instruction>());

    private IOException thrown = null;

    private boolean isReceived = false;

    /*package*/ AlphaNxSender(AlphaNxMeConnection connection,
            GatheringByteChannel channel,
            CommandCreator commandCreator) {
        this.connection = connection;
        this.channel = channel;
        creator = commandCreator;
    }

    public void send(Instruction instruction) throws IOException {
        final ByteBuffer byteBuffer = creator.create(instruction);
        channel.write(byteBuffer);
    }

    synchronized void thrownException(IOException exception) {
        thrown = exception;
        isReceived = true;
    }

    synchronized void onReceive(List<? extends Instruction> instructions) {

        receivedInstructions = instructions;
        isReceived = true;
    }

    /**
     * Waits with no timeout, and an interrupt during the wait is swallowed, so this returns only
     * once a reply or an IOException arrives.
     */
    public List<? extends Instruction> syncSend(Instruction instruction) throws IOException {
        // Reset before sending, so an earlier reply or error cannot end this wait.
        isReceived = false;
        thrown = null;
        connection.syncMode();
        send(instruction);
        // wait until a response or an error arrives
        while (!isReceived()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // ignore
            }
        }

        // A reported error takes precedence over any reply list.
        if (Utils.isNotNull(thrown)) {
            throw thrown;
        }

        // Returns the list object the connection passed in, not a copy.
        return receivedInstructions;
    }

    synchronized boolean isReceived() {
        return isReceived;
    }
}
