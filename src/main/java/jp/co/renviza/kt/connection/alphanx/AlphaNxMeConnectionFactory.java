/*
 * Returns a new, unopened AlphaNxMeConnection per call; open must precede run, which reads with
 * the parser that open creates.
 */
package jp.co.renviza.kt.connection.alphanx;

import jp.co.renviza.kt.connection.MeConnection;
import jp.co.renviza.kt.connection.MeConnectionFactory;

public class AlphaNxMeConnectionFactory implements MeConnectionFactory {

    public MeConnection getConnection() {
        return new AlphaNxMeConnection();
    }
}
