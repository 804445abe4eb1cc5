/*
 * getFactory returns a new AlphaNxMeConnectionFactory on every call, making it the default
 * connection implementation.
 */
package jp.co.renviza.kt.connection;

import jp.co.renviza.kt.connection.alphanx.AlphaNxMeConnectionFactory;

public abstract class AbstractMeConnectionFactory implements MeConnectionFactory {

    public static MeConnectionFactory getFactory() {
        return new AlphaNxMeConnectionFactory();
    }

}
