/*
 * Holds one socket connection and reads from it in a loop. run, executed on a caller's thread
 * after open, parses batches of instructions from the channel and hands each batch to the
 * AlphaNxSender while it waits in syncSend, or else one by one to the registered listeners. open
 * builds the parser and sender from a command factory, so getSender returns null before the first
 * open. A read error ends the loop and goes to the listeners, and in sync mode to the sender too,
 * so its wait ends.
 */
package jp.co.renviza.kt.connection.alphanx;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.List;

import jp.co.renviza.kt.command.AbstractCommandFactory;
import jp.co.renviza.kt.command.CommandFactory;
import jp.co.renviza.kt.command.CommandParser;
import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alphanx.ReadFailedException;
import jp.co.renviza.kt.connection.MeConnection;
import jp.co.renviza.kt.connection.ReceiveListener;
import jp.co.renviza.kt.connection.Sender;
import jp.co.renviza.kt.util.Utils;

class AlphaNxMeConnection implements MeConnection {

    private SocketChannel channel = null;

    private CommandParser parser = null;

    private AlphaNxSender sender = null;

    private MultipleReceiveListener multipleListener = new MultipleReceiveListener();

    private boolean isSync = false;

    public void open(String hostName, int portNo) throws IOException {
        // Reopening closes the old channel and replaces parser and sender, so a sender obtained
        // earlier stays tied to the closed channel.
        if (Utils.isNotNull(channel) && channel.isOpen()) {
            close();
        }

        @SuppressWarnings("unchecked")
        final CommandFactory factory = AbstractCommandFactory.getFactory(Collections.EMPTY_MAP);
        parser = factory.getParser();
        channel = SocketChannel.open(new InetSocketAddress(Utils.normalizeIpAddress(hostName),
                portNo));
        sender = new AlphaNxSender(this, channel, factory.getCreator());
    }

    public void close() {
        Utils.closeQuietly(channel);
    }

    public Sender getSender() {
        return sender;
    }

    public void addReceiveListener(ReceiveListener listener) {
        multipleListener.addReceiveListener(listener);
    }

    public void removeReceiveListener(ReceiveListener listener) {
        multipleListener.removeReceiveListener(listener);
    }

    public void run() {
        try {
            // The interrupt flag is checked only between batches; closing the channel during a
            // read ends the loop through AsynchronousCloseException, with no one notified.
            while(!Thread.currentThread().isInterrupted()) {
                List<? extends Instruction> instructions = parser.parse(channel);
                onReceive(instructions);
            }
        } catch (AsynchronousCloseException e) {
        } catch (ReadFailedException e) {
            multipleListener.thrownException(e);
            if(isSync()) {
                // The sender gets the error wrapped in an IOException, which syncSend then throws.
                sender.thrownException(new IOException(e));
            }
        } catch (IOException e) {
            multipleListener.thrownException(e);
            if(isSync()) {
                sender.thrownException(e);
            }
        } catch (Exception e) {
            multipleListener.thrownException(e);
        } 
    }

    /*package*/ synchronized void onReceive(List<? extends Instruction> instructions) {

        // Synchronized with syncMode and asyncMode, so the mode cannot change while one batch is
        // delivered.
        if (isSync()) {
            sender.onReceive(instructions);
        } else {
            for (Instruction instruction : instructions) {
                multipleListener.onReceive(instruction);
            }
        }
    }

    /*package*/ synchronized void syncMode() {
        isSync  = true;
    }

    /*package*/ synchronized void asyncMode() {
        isSync  = false;
    }

    /*package*/ boolean isSync() {
        return isSync;
    }

}
