/*
 * Creates MeConnection instances; AbstractMeConnectionFactory.getFactory supplies the default
 * factory.
 */
package jp.co.renviza.kt.connection;

public interface MeConnectionFactory {

    MeConnection getConnection();

}
