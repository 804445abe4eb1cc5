/*
 * Configures and produces a Kt: setters supply configuration, connection factory, database and
 * media factory, and getKt returns the instance.
 */
package jp.co.renviza.kt.core;

import jp.co.renviza.kt.connection.MeConnectionFactory;
import jp.co.renviza.kt.database.DbConnection;
import jp.co.renviza.kt.media.MediaFactory;

public interface KtFactory {

    void setConfiguration(KtConfiguration configuration);

    void setConnectionFactory(MeConnectionFactory factory);

    void setDatabase(DbConnection db);

    Kt getKt();

    void setMediaFactory(MediaFactory mediaFactory);

}
