/*
 * Forwards each received instruction and exception to every registered listener in turn, in
 * HashSet iteration order, which follows no registration order.
 */
package jp.co.renviza.kt.connection.alphanx;

import java.util.HashSet;
import java.util.Set;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.connection.ReceiveListener;

class MultipleReceiveListener implements ReceiveListener {

    /**
     * Being a set, registering a listener twice keeps one entry, and a single remove drops it.
     */
    private Set<ReceiveListener> listeners = new HashSet<ReceiveListener>();


    public void thrownException(Exception exception) {
        for (ReceiveListener l : listeners) {
            l.thrownException(exception);
        }
    }

    public void onReceive(Instruction instruction) {
        for (ReceiveListener l : listeners) {
            l.onReceive(instruction);
        }
    }

    /*package*/ void addReceiveListener(ReceiveListener listener) {
        listeners.add(listener);
    }

    /*package*/ void removeReceiveListener(ReceiveListener listener) {
        listeners.remove(listener);
    }

}
