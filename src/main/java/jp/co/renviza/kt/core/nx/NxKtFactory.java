/*
 * Builds one new terminal on each getKt call: it registers the handlers from three enum groups,
 * keyed by the instruction class each one takes, and sets mode and account on an NxKt. It then
 * wraps that NxKt in an AsyncNxKt and passes the wrapper a component built from the database,
 * media and connection factories, plus the network provider from the configuration. Every setter
 * should be called before getKt, and the configuration must not be null there.
 */
package jp.co.renviza.kt.core.nx;

import java.util.Map;

import jp.co.renviza.kt.bean.CooperatedKtAccount;
import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.connection.MeConnectionFactory;
import jp.co.renviza.kt.core.Kt;
import jp.co.renviza.kt.core.KtConfiguration;
import jp.co.renviza.kt.core.KtFactory;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.database.DbConnection;
import jp.co.renviza.kt.media.MediaFactory;
import jp.co.renviza.kt.util.Utils;

/**
 * 疑似KTのファクトリ。
 * 各 InstructionHandler とコンポーネントを生成し、
 * NxKt オブジェクトにセットする。
 * NxKt インスタンス毎のネットワーク設定についてもここでセット。 */
public class NxKtFactory implements KtFactory {
  
  /** DB コネクション */
  private DbConnection database = null;
  
  /** 主装置コネクション用 Factory */
  private MeConnectionFactory connectionFactory = null;
  
  /** メディアファクトリ */
  private MediaFactory mediaFactory = null;
  
  /** 端末データ */
  private KtConfiguration configuration = null;
  
  // KTモード/連携モード
  private AndroidKtService.Mode mode = AndroidKtService.Mode.KT_MODE;

  // 連携アカウント
  private CooperatedKtAccount account = null;

  /** {@inheritDoc} */
  public Kt getKt() {
    NxKt kt = new NxKt();
    // 受信 Instruction の型ごとのハンドラを登録する。
    Map<Class<? extends Instruction>, InstructionHandler> handlers = Utils.newLinkedHashMap();
    for (InstructionHandler handler : PfCommandHandler.values()) {
      handlers.put(handler.getKey(), handler);
    }
    for (InstructionHandler handler : BusCommandHandler.values()) {
      handlers.put(handler.getKey(), handler);
    }
    for (InstructionHandler handler : SoftPhoneCommandHandler.values()) {
      handlers.put(handler.getKey(), handler);
    }
    // Mode, account and handlers are set on the inner NxKt directly, while the component and
    // network provider are set through the wrapper.
    kt.setMode(mode);
    kt.setAccount(account);
    kt.setHandlers(handlers);
    AsyncNxKt asyncNxKt = new AsyncNxKt(kt);
    KtComponent component = new KtComponent();
    component.setDatabase(database);
    component.setMediaFactory(mediaFactory);
    component.setMeConnectionFactory(connectionFactory);
    asyncNxKt.setComponent(component);
    // The network provider comes from the configuration, so getKt needs setConfiguration to have
    // been called first.
    asyncNxKt.setNetworkInfoProvider(configuration.getNetworkInfoProvider());
    return asyncNxKt;
  }
  
  /** {@inheritDoc} */
  public void setDatabase(DbConnection database) {
    this.database = database;
  }
  
  /** {@inheritDoc} */
  public void setConnectionFactory(MeConnectionFactory connectionFactory) {
    this.connectionFactory = connectionFactory;
  }
  
  /** {@inheritDoc} */
  public void setMediaFactory(MediaFactory mediaFactory) {
    this.mediaFactory = mediaFactory;
  }
  
  /** {@inheritDoc} */
  public void setConfiguration(KtConfiguration configuration) {
    this.configuration = configuration;
  }
  
  /**
   * KTモード/連携モードを設定する。 */
  public void setMode(AndroidKtService.Mode mode) {
    this.mode = mode;
  }
  
  /**
   * 連携アカウント設定する。 */
  public void setAccount(CooperatedKtAccount account) {
    this.account = account;
  }
}
