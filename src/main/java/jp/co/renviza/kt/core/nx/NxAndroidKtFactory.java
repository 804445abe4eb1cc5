/*
 * Holds the database, connection, media and configuration set through its setters and builds a new
 * NxAndroidKt from them on each getKt call.
 */
package jp.co.renviza.kt.core.nx;

import jp.co.renviza.kt.connection.MeConnectionFactory;
import jp.co.renviza.kt.core.AndroidKtFactory;
import jp.co.renviza.kt.core.KtConfiguration;
import jp.co.renviza.kt.database.DbConnection;
import jp.co.renviza.kt.media.MediaFactory;

public class NxAndroidKtFactory implements AndroidKtFactory {
    
    // db接続
    private DbConnection database = null;
    // 主装置接続
    private MeConnectionFactory connectionFactory = null;
    // メディア接続
    private MediaFactory mediaFactory = null;
    // 端末データ管理
    private KtConfiguration configuration = null;

    public NxAndroidKt getKt() {
        // Each call builds a fresh instance; any dependency not set beforehand is passed as null,
        // and the last argument is always null.
        NxAndroidKt kt = new NxAndroidKt(connectionFactory, mediaFactory, database,
                configuration, null);
        return kt;
    }

    public void setDatabase(DbConnection database) {
        this.database = database;
    }

    public void setConnectionFactory(MeConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    public void setMediaFactory(MediaFactory mediaFactory) {
        this.mediaFactory = mediaFactory;
    }

    public void setConfiguration(KtConfiguration configuration) {
        this.configuration = configuration;
    }
}
