/*
 * A connection opened to a host and port; being Runnable, its run method feeds the added
 * ReceiveListeners, while getSender transmits.
 */
package jp.co.renviza.kt.connection;

import java.io.Closeable;
import java.io.IOException;

public interface MeConnection extends Closeable, Runnable {

    void open(String hostName, int portNo) throws IOException;

    @Override
    void close();

    Sender getSender();

    void addReceiveListener(ReceiveListener listener);

    void removeReceiveListener(ReceiveListener listener);

}
