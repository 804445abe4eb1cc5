/*
 * Keeps the KT engine (AndroidKt) running inside a foreground Android service and ties it to
 * Wi-Fi, headset and phone-call events. onCreate opens the database, builds two engine factories
 * that share one media factory, and calls start(). start() reads configuration, gets an engine
 * from the current factory and registers the system receivers, but launches the engine only while
 * Wi-Fi is connected; later connectivity broadcasts call start() again. As the engine's
 * StateListener, the service reacts to state changes and thrown exceptions by posting
 * notifications, switching the speaker, sounding a weak-signal alarm, arming an auto-onhook timer
 * or scheduling a restart. start, stop and the two mode switches are synchronized on the service,
 * and alarm and timer work is posted to one Handler.
 */
package jp.co.renviza.kt.core.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.text.AttributedString;
import java.util.BitSet;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.bean.CooperatedKtAccount;
import jp.co.renviza.kt.bean.NotificationSettingInformation;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.bean.WebAddressInformation;
import jp.co.renviza.kt.common.EachModelConfig;
import jp.co.renviza.kt.connection.alphanx.AlphaNxMeConnectionFactory;
import jp.co.renviza.kt.core.AndroidKt;
import jp.co.renviza.kt.core.AndroidKtFactory;
import jp.co.renviza.kt.core.Key;
import jp.co.renviza.kt.core.KtConfiguration;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.PortCongestionException;
import jp.co.renviza.kt.core.ResetException;
import jp.co.renviza.kt.core.StateListener;
import jp.co.renviza.kt.core.nx.CooperationNxAndroidKtFactory;
import jp.co.renviza.kt.core.nx.LinkageDeactivationException;
import jp.co.renviza.kt.core.nx.NxAndroidKtFactory;
import jp.co.renviza.kt.core.nx.SystemDataDownloadFailedException;
import jp.co.renviza.kt.database.DbConnection;
import jp.co.renviza.kt.database.NotificationSettingInformationDao;
import jp.co.renviza.kt.database.NxCooperationDatabase;
import jp.co.renviza.kt.database.NxDatabase;
import jp.co.renviza.kt.database.TerminalConfigurationDao;
import jp.co.renviza.kt.media.MediaFactory;
import jp.co.renviza.kt.media.nx.NxAudioException;
import jp.co.renviza.kt.media.nx.NxMediaFactory;
import jp.co.renviza.kt.ui.app.ActivityStarters;
import jp.co.renviza.kt.ui.app.AndroidKtActivityImpl;
import jp.co.renviza.kt.ui.app.KtCooperationActivity;
import jp.co.renviza.kt.util.AndroidUtils;
import jp.co.renviza.kt.util.SimpleBinder;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * Also registers itself as a StateListener on every engine it creates, so the engine's callbacks
 * below run against this service's shared fields.
 */
public class AndroidKtService extends Service implements StateListener {

  private static final Logger LOGGER = LoggerManager.getLogger("kt.core.app");

  private static final String WIFIALARM_AUDIOBUFFER_FILE = "tone/wifialarm_audiobuffer";

  /**
   * Selects which database, engine factory and activity class the service uses;
   * changeCooperationMode and changeKtMode switch between the two values.
   */
  public enum Mode {
    KT_MODE, COOPERATION_MODE
  }

  private Mode mode = Mode.KT_MODE;

  /**
   * Set only while in COOPERATION_MODE and cleared to null by changeKtMode.
   */
  private CooperatedKtAccount account = null;

  /**
   * Set by a LinkageDeactivationException and cleared by onActivated; the public getter reads and
   * clears it in one step, so each deactivation is reported once.
   */
  private AtomicBoolean isCooperatedKtChangedToDeactivation = new AtomicBoolean();

  /**
   * Delay in milliseconds before start() is retried after a PortCongestionException.
   */
  private static final long RESTART_WAIT_TIME = 15000L;

  /**
   * Delay before the first onhook reminder after the engine reports DISCONNECTED; the reminder
   * then repeats every CALL_DISCONNECTED_NOTIFICATION_PERIOD while it stays disconnected.
   */
  private static final long CALL_DISCONNECTED_NOTIFICATION_DELAY = 5000L;

  private static final long CALL_DISCONNECTED_NOTIFICATION_PERIOD = 10000L;

  /**
   * Number of levels handed to WifiManager.calculateSignalLevel, so normalized signal levels run
   * from 0 to this value minus one; convertWiFiAlertLevel clamps the threshold to that same top
   * level.
   */
  private static final int WIFI_RSSI_NORMALIZE_NUM = Constants.WIFI_RSSI_NORMALIZE_ADD_NUM.toInt()
      + 5;

  /**
   * Replaced by start() with a fresh engine from ktFactory on each start; null until the first
   * start() in onCreate.
   */
  AndroidKt androidKt = null;

  DbConnection database = null;

  MediaFactory mediaFactory = null;

  /**
   * The factory in use; it points at either ktFactoryForKt or ktFactoryForCooperation depending on
   * mode.
   */
  private AndroidKtFactory ktFactory = null;

  private AndroidKtFactory ktFactoryForKt = null;

  private CooperationNxAndroidKtFactory ktFactoryForCooperation = null;
  
  private RegulatedAndroidKt regulatedAndroidKt = null;

  private WifiReceiver receiver = null;

  private HeadsetReceiver headsetReceiver = null;

  private CallStateListener callStateListener = null;

  /**
   * True only after start() has launched the engine over Wi-Fi; stop() resets it, and start() does
   * nothing while it is true.
   */
  private boolean isStart = false;

  /**
   * True from a port-congestion stop until the delayed restart runs; start() refuses to run while
   * it is set, and stop() clears it, which cancels a pending restart.
   */
  private AtomicBoolean restarting = new AtomicBoolean();

  private CallDisconnectedRunnable callDisconnectedRunnable = null;

  private Handler handler = null;

  /**
   * Notification settings read when the Wi-Fi alarm starts; kept while the alarm plays so the
   * alert threshold does not change mid-alarm, and nulled together with wifiAlarm.
   */
  private NotificationSettingInformation notificationInfo = null;

  /**
   * Created, played and released only inside runnables posted to handler, so these steps do not
   * race with each other.
   */
  private AudioTrack wifiAlarm = null;

  /**
   * While true, setSpeaker only records the wish in isSpeaker and leaves the speakerphone off.
   */
  private AtomicBoolean isHeadsetConnected = new AtomicBoolean(false);

  private AtomicBoolean isSpeaker = new AtomicBoolean(false);

  private PowerManager.WakeLock wakeLock = null;

  /**
   * Row 1 of the terminal configuration, reread on each start(); getMeType reads it, so it is null
   * until start() first runs.
   */
  private TerminalConfiguration configuration = null;

  private WifiNetworkInfoProvider wifiNetworkInfoProvider = null;

  /**
   * Read from resources in onCreate and reused when a mode switch reopens a database.
   */
  private int databaseVersion = 1;

  private AutoOnhookTask autoOnhookTask = null;

  @Override
  public void onCreate() {
    // A partial wake lock is held for the whole life of the service so the CPU keeps running with
    // the screen off; onDestroy releases it.
    super.onCreate();
    LOGGER.info(Messages.LOG_CREATE_SERVICE.toString(getClass()
        .getSimpleName()));
    LOGGER.warning(Messages.LOG_APP_CONFIG.toString(getString(R.string.version_name),
        Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL, Build.ID));
    PowerManager powerManager =
        (PowerManager) getSystemService(POWER_SERVICE);
    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AndroidKtService.class.getSimpleName());
    wakeLock.acquire();

    Notification foregroundNotification = new Notification(R.drawable.notify_kt, getString(R.string.app_name), System.currentTimeMillis());
    PendingIntent starter = PendingIntent.getActivity(getApplicationContext(), 0, ActivityStarters.base(getApplicationContext()), 0);
    foregroundNotification.setLatestEventInfo(this, getString(R.string.app_name), "", starter);
    // Runs the service in the foreground; its notification opens the base activity.
    startForeground(getResources().getInteger(R.integer.notify_id_foreground), foregroundNotification);
    
    databaseVersion = getResources().getInteger(R.integer.android_db_version);
    
    database = new NxDatabase(databaseVersion, getApplicationContext());
    database.open();

    TerminalConfigurationDao terminalConfigurationDao =
        database.getDaoFactory().getTerminalConfigurationDao();
    // Terminal configuration lives in row 1; the stored app version is written only when it
    // differs from the running build.
    TerminalConfiguration conf = terminalConfigurationDao.read(1);

    String currentVersion = getString(R.string.version_name);
    if (!Utils.isEqual(currentVersion, conf.getVersion())) {
      conf.setVersion(currentVersion);
      terminalConfigurationDao.update(conf);
    }

    LOGGER.warning(Messages.LOG_AUDIO_CONFIG.toString(conf.isUseEchoCanceler(), conf.getEchoCancelerTail(),
      conf.getJitterBufferMin(), conf.getJitterBufferMax(), conf.getNoiseSuppress(),
      conf.isDereverb(), conf.isVad(), conf.getVadProbStart(), conf.getVadProbContinue(),
      conf.isEchoSuppress(), conf.getEchoSuppressInactive(), conf.getEchoSuppressActive(), conf.isAgc(),
      conf.getAgcIncrement(), conf.getAgcDecrement(), conf.getAgcMaxGain(), conf.getAgcTargetLevel(), conf.isPlc(),
      conf.getRxGain(), conf.isRxEqlEnabled(), conf.getRxEqlType(), conf.getTxGain(), conf.isTxEqlEnabled(), conf.getTxEqlType()));

    // Both factories get the same database and media factory, so switching modes later only swaps
    // which factory and database are active.
    mediaFactory = new NxMediaFactory(getApplicationContext());
    ktFactory = new NxAndroidKtFactory();
    ktFactory.setDatabase(database);
    ktFactory.setMediaFactory(mediaFactory);
    ktFactory.setConnectionFactory(new AlphaNxMeConnectionFactory());

    // ktFactoryForKt keeps the KT-mode factory so changeKtMode can restore it after cooperation
    // mode has replaced ktFactory.
    ktFactoryForKt = ktFactory;

    ktFactoryForCooperation = new CooperationNxAndroidKtFactory();
    ktFactoryForCooperation.setDatabase(database);
    ktFactoryForCooperation.setMediaFactory(mediaFactory);
    ktFactoryForCooperation.setConnectionFactory(new AlphaNxMeConnectionFactory());

    // The handler, disconnect runnable, auto-onhook task and regulated wrapper are created before
    // start() because onStateChange uses them once this service is registered as a listener.
    setRestarting(false);
    handler = new Handler();
    callDisconnectedRunnable = new CallDisconnectedRunnable();

    autoOnhookTask = new AutoOnhookTask(this);

    isStart = false;
    regulatedAndroidKt = new RegulatedAndroidKt(this);
    start();
  }

  @Override
  public void onDestroy() {
    stopForeground(true);
    // Stops the pending onhook reminder and auto-onhook timer before the service goes away, then
    // clears every notification this service can post.
    handler.removeCallbacks(callDisconnectedRunnable);
    autoOnhookTask.unregisterOnHandlerThread(handler);
    NotificationManager manager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    manager.cancel(getResources().getInteger(R.integer.notify_id_data_sync_failed));
    manager.cancel(getResources().getInteger(R.integer.notify_id_initialize_rtp_failed));
    manager.cancel(getResources().getInteger(R.integer.notify_id_port_congestion));
    manager.cancel(getResources().getInteger(R.integer.notify_id_onhook_confirmation));
    super.onDestroy();
    LOGGER.info(Messages.LOG_DESTROY_SERVICE.toString(getClass().getSimpleName()));
    // stop() unregisters the receivers and stops the engine; the media factory and database are
    // released only after that.
    stop();
    autoOnhookTask = null;
    mediaFactory.destory();

    AndroidUtils.releaseAudioTrack(wifiAlarm);
    wifiAlarm = null;
    notificationInfo = null;

    if (Utils.isNotNull(database)) {
      database.close();
    }
    if (Utils.isNotNull(wakeLock)) {
      wakeLock.release();
      wakeLock = null;
    }
  }

  /**
   * Returns the Wi-Fi address as a dotted string, or null when neither byte order of the int
   * matches a local interface or a lookup throws.
   */
  static String getIpAddress(WifiInfo wifiInfo) {
    String ipAddress = null;
    int ip = wifiInfo.getIpAddress();
    byte[] bigEndianBytes = new byte[4];
    byte[] littleEndianBytes = new byte[4];

    bigEndianBytes[0] = (byte) ((ip >> 24) & 0x000000ff);
    bigEndianBytes[1] = (byte) ((ip >> 16) & 0x000000ff);
    bigEndianBytes[2] = (byte) ((ip >> 8) & 0x000000ff);
    bigEndianBytes[3] = (byte) ((ip >> 0) & 0x000000ff);
    littleEndianBytes[0] = (byte) ((ip >> 0) & 0x000000ff);
    littleEndianBytes[1] = (byte) ((ip >> 8) & 0x000000ff);
    littleEndianBytes[2] = (byte) ((ip >> 16) & 0x000000ff);
    littleEndianBytes[3] = (byte) ((ip >> 24) & 0x000000ff);

    // The big-endian reading is tried first, so the little-endian one is used only when the first
    // finds no interface.
    try {
      if (NetworkInterface
          .getByInetAddress(InetAddress.getByAddress(bigEndianBytes)) != null) {
        // Each byte is masked with 0xff before printing because Java bytes are signed; without it
        // 192 would print as -64.
        ipAddress =
            new String(new StringBuilder(String.valueOf(bigEndianBytes[0]
                & 0x000000ff)).append('.')
                .append(bigEndianBytes[1] & 0x000000ff).append('.')
                .append(bigEndianBytes[2] & 0x000000ff).append('.')
                .append(bigEndianBytes[3] & 0x000000ff).toString());
      } else if (NetworkInterface.getByInetAddress(InetAddress
          .getByAddress(littleEndianBytes)) != null) {
        ipAddress =
            new String(new StringBuilder(String.valueOf(littleEndianBytes[0]
                & 0x000000ff)).append('.')
                .append(littleEndianBytes[1] & 0x000000ff).append('.')
                .append(littleEndianBytes[2] & 0x000000ff).append('.')
                .append(littleEndianBytes[3] & 0x000000ff).toString());
      }
    } catch (Exception e) {
      ipAddress = null;
    }
    return ipAddress;
  }

  /**
   * Returns the network address (the Wi-Fi address with host bits cleared by the interface's
   * prefix length), or null if no interface matches or no matching IPv4 entry is found.
   */
  static String getNetworkIpAddress(WifiInfo wifiInfo) {
    String ipAddress = null;
    int ip = wifiInfo.getIpAddress();
    byte[] bigEndianBytes = new byte[4];
    byte[] littleEndianBytes = new byte[4];
    byte[] matchedBytes = new byte[4];
    byte[] addressBytes = new byte[4];
    int prefix = -1;

    bigEndianBytes[0] = (byte) ((ip >> 24) & 0x000000ff);
    bigEndianBytes[1] = (byte) ((ip >> 16) & 0x000000ff);
    bigEndianBytes[2] = (byte) ((ip >> 8) & 0x000000ff);
    bigEndianBytes[3] = (byte) ((ip >> 0) & 0x000000ff);
    littleEndianBytes[0] = (byte) ((ip >> 0) & 0x000000ff);
    littleEndianBytes[1] = (byte) ((ip >> 8) & 0x000000ff);
    littleEndianBytes[2] = (byte) ((ip >> 16) & 0x000000ff);
    littleEndianBytes[3] = (byte) ((ip >> 24) & 0x000000ff);

    // The byte order is chosen the same way as in getIpAddress, and matchedBytes remembers which
    // order matched.
    NetworkInterface i = null;
    try {
      i =
          NetworkInterface.getByInetAddress(InetAddress
              .getByAddress(bigEndianBytes));
      if (i != null) {
        matchedBytes = bigEndianBytes;
      } else {
        i =
            NetworkInterface.getByInetAddress(InetAddress
                .getByAddress(littleEndianBytes));
        if (i != null) {
          matchedBytes = littleEndianBytes;
        }
      }
      if (i == null) {
        return null;
      }
    } catch (Exception e) {
      return ipAddress;
    }

    // Scans the interface's addresses for the IPv4 entry equal to the Wi-Fi address to learn its
    // prefix length; IPv6 entries are skipped because their byte arrays are 16 long.
    for (InterfaceAddress addr : i.getInterfaceAddresses()) {
      if (addr.getAddress().getClass().equals(Inet6Address.class)) {
        continue;
      }
      addressBytes = addr.getAddress().getAddress();
      if (matchedBytes[0] == addressBytes[0]
          && matchedBytes[1] == addressBytes[1]
          && matchedBytes[2] == addressBytes[2]
          && matchedBytes[3] == addressBytes[3]) {
        prefix = addr.getNetworkPrefixLength();
        break;
      }
    }

    // prefix stays -1 when no entry matched, and then null is returned.
    if (prefix >= 0) {
      BitSet mask = new BitSet(32);
      byte[] nwIp = new byte[4];
      // Sets bits 0 to prefix-1, so the loop below stops at the first unset bit; a prefix of 0
      // gives 0.0.0.0.
      mask.set(0, prefix);
      int j = 0;
      // keep the address bits covered by the prefix, most significant bit of each byte first
      for (int k = 0; k < 32; k++) {
        if (!mask.get(k)) {
          break;
        }
        j = k / 8;
        nwIp[j] += (byte) (addressBytes[j] & (0x80 >>> (k % 8)));
      }
      ipAddress =
          new StringBuilder(String.valueOf(nwIp[0] & 0x000000ff)).append(".")
              .append(nwIp[1] & 0x000000ff).append(".")
              .append(nwIp[2] & 0x000000ff).append(".")
              .append(nwIp[3] & 0x000000ff).toString();
    }
    return ipAddress;
  }

  /**
   * Idempotent: does nothing while a restart is pending or the engine already runs, so repeated
   * connectivity broadcasts are harmless.
   */
  public synchronized void start() {
    if (isRestarting() || isStart) {
      return;
    }
    LOGGER.info(Messages.LOG_KT_START.toString());
    // Fills the TerminalConfiguration field read by getMeType; the local KtConfiguration below is
    // a different object with the same name.
    this.configuration =
        getDatabase().getDaoFactory().getTerminalConfigurationDao().read(1);
    
    KtConfiguration configuration = new KtConfiguration();
    // The Downloads directory is used as the cache path only when external storage is mounted;
    // otherwise the cache path is left unset.
    if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
      configuration.setCacheDirectoryPath(Environment
          .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    }

    WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

    // Each receiver and listener here is registered only while its field is null; stop()
    // unregisters and nulls them so the next start() registers them again.
    if (Utils.isNull(wifiNetworkInfoProvider)) {
      wifiNetworkInfoProvider = new WifiNetworkInfoProvider();
      IntentFilter wifiNetoworkProviderfilter = new IntentFilter();
      wifiNetoworkProviderfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      registerReceiver(wifiNetworkInfoProvider, wifiNetoworkProviderfilter);
    }
    
    wifiNetworkInfoProvider.update(wifiInfo);
    configuration.setNetworkInfoProvider(wifiNetworkInfoProvider);

    ktFactory.setConfiguration(configuration);

    ConnectivityManager cm =
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    
    WebAddressInformation web = database.getDaoFactory().getWebAddressInformationDao().read(1);
    // The LAN download URL is set only when Wi-Fi is connected at this moment.
    if (Utils.isNotNull(networkInfo) && networkInfo.isConnected()) {
      configuration.setSystemDataDownloadUrl(WebAddressInformation.getLanDownloadUrl(web));
    }
    
    // A new engine is made on each start; the old one hands its listeners (such as open
    // activities) to the new one and is then stopped.
    AndroidKt previous = androidKt;
    androidKt = ktFactory.getKt();
    if (Utils.isNotNull(previous)) {
      Collection<? extends StateListener> listeners = previous.getStateListener();
      for (StateListener listener : listeners) {
        androidKt.addStateListener(listener);
      }
      previous.stop();
    }
    androidKt.addStateListener(this);

    if (Utils.isNull(receiver)) {
      receiver = new WifiReceiver(this);
      IntentFilter filter = new IntentFilter();
      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
      registerReceiver(receiver, filter);
    }

    if (Utils.isNull(headsetReceiver)) {
      headsetReceiver = new HeadsetReceiver(this);
      IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
      registerReceiver(headsetReceiver, headsetFilter);
    }

    if (Utils.isNull(callStateListener)) {
      callStateListener = new CallStateListener(this);
      TelephonyManager telephonyManager =
          (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      telephonyManager
          .listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    
    // Brings the speaker and headset flags in line with the current wired-headset state, since a
    // plug event before registration would be missed.
    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    int headsetPlugState;
    if (audioManager.isWiredHeadsetOn()) {
      headsetPlugState = 1;
    } else {
      headsetPlugState = 0;
    }
    onHeadsetPlugStateChanged(headsetPlugState);

    // Without Wi-Fi the engine is not started and isStart stays false; a later CONNECTIVITY_ACTION
    // reaches onWifiStateChange, which calls start() again.
    if (Utils.isNotNull(networkInfo) && networkInfo.isConnected()
        && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
      // The engine is started on its own thread but joined at once, so start() still returns only
      // after androidKt.start() finishes, and an interrupt just ends the wait early.
      Thread startThread = new Thread(new Runnable() {

        @Override
        public void run() {
          androidKt.start();
        }
      });
      startThread.start();
      try {
        startThread.join();
      } catch (InterruptedException e) {
      }
      isStart = true;
      // Records the current speakerphone state as the user's choice so a later headset unplug
      // restores it.
      isSpeaker.set(audioManager.isSpeakerphoneOn());
    }
  }

  /**
   * Safe to call twice: each receiver is unregistered only when present, and the engine is stopped
   * only when isStart is true.
   */
  public synchronized void stop() {
    // The alarm is released on the handler, in order after any alarm runnable already queued by
    // updateWifiAlarm.
    handler.post(new Runnable() {
      @Override
      public void run() {
        AndroidUtils.releaseAudioTrack(wifiAlarm);
        wifiAlarm = null;
        notificationInfo = null;
      }
    });

    if (Utils.isNotNull(receiver)) {
      unregisterReceiver(receiver);
    }
    receiver = null;

    if (Utils.isNotNull(wifiNetworkInfoProvider)) {
      unregisterReceiver(wifiNetworkInfoProvider);
    }
    wifiNetworkInfoProvider = null;

    if (Utils.isNotNull(headsetReceiver)) {
      unregisterReceiver(headsetReceiver);
    }
    headsetReceiver = null;
    isHeadsetConnected.set(false);
    isSpeaker.set(false);

    if (Utils.isNotNull(callStateListener)) {
      TelephonyManager telephonyManager =
          (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
      callStateListener = null;
    }

    // A stop during the restart wait cancels that restart and its congestion notification; the
    // delayed runnable sees the flag cleared and skips start().
    if (isRestarting()) {
      setRestarting(false);
      NotificationManager manager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      manager.cancel(getResources().getInteger(R.integer.notify_id_port_congestion));
    }

    if (isStart) {
      LOGGER.info(Messages.LOG_KT_STOP.toString());
      androidKt.stop();
      isStart = false;
    }
  }

  public AndroidKt getKt() {
    return androidKt;
  }
  
  public RegulatedAndroidKt getRegulatedAndroidKt() {
	return regulatedAndroidKt;
  }

  public DbConnection getDatabase() {
    return database;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return new SimpleBinder(this);
  }

  /**
   * Reacts to connectivity broadcasts: any Wi-Fi connection calls start(), which returns at once
   * if already started; loss of Wi-Fi is only logged.
   */
  private void onWifiStateChange() {
    ConnectivityManager cm =
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    if (Utils.isNotNull(networkInfo) && networkInfo.isConnected()
        && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
      LOGGER.info(Messages.LOG_WIFI_CONNECTED.toString()); 
      start();
    } else {
      LOGGER.warning(Messages.LOG_WIFI_NOT_CONNECTED.toString());
    }
  }

  @Override
  public void onKeyChange(Key key) {
  }

  @Override
  public void onLcdChange(List<AttributedString> lcdDisplayData) {
  }

  @Override
  public void onCallOccured(CallHistory callHistory) {
  }
  
  /**
   * Called by the engine on every state change; resets the regulated wrapper, shows the UI for
   * calls, yields to phone calls, and manages the onhook timers and Wi-Fi alarm.
   */
  @Override
  public void onStateChange(KtStatus state) {
    if (! EnumSet.of(KtStatus.WAIT_FOR_INTERNAL_DIAL_INPUT).contains(state)) {
      // WAIT_FOR_INTERNAL_DIAL_INPUT以外入力待ち状態から外へ出るのでリセットする
      regulatedAndroidKt.reset();
    }
    
    Collection<? extends StateListener> listeners =
        androidKt.getStateListener();
    TelephonyManager telephonyManager =
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    int callState = telephonyManager.getCallState();
    // The activity is opened for an incoming or outgoing call only when this service is the
    // engine's sole listener, meaning no activity is attached, and the phone has no call of its
    // own in progress.
    if (EnumSet.of(KtStatus.OFFERING, KtStatus.RINGBACK).contains(state)
        && listeners.size() == 1
        && listeners.iterator().next() == this
        && callState != TelephonyManager.CALL_STATE_OFFHOOK
        && callState != TelephonyManager.CALL_STATE_RINGING) {
      startActivity(getBaseActivity().setFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // If a phone call is active when the KT call disconnects, the KT call is ended instead of
    // waiting for the user to hang up.
    if ((callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING) &&
        EnumSet.of(KtStatus.DISCONNECTED).contains(state)) {
      getKt().endCall();
    }

    if (EnumSet.of(KtStatus.IDEL).contains(state)) {
      setSpeaker(false);
      getKt().setAudioMute(false);
    }
    // DISCONNECTED starts the onhook reminder and auto-onhook timer; any other state cancels both,
    // so they run only while the line stays disconnected.
    if (Utils.isEqual(KtStatus.DISCONNECTED, state)) {
      handler.postDelayed(callDisconnectedRunnable, CALL_DISCONNECTED_NOTIFICATION_DELAY);
      autoOnhookTask.registerOnHandlerThread(handler);
    } else {
      handler.removeCallbacks(callDisconnectedRunnable);
      NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
      manager.cancel(getResources().getInteger(R.integer.notify_id_onhook_confirmation));
      autoOnhookTask.unregisterOnHandlerThread(handler);
    }
    // Runs on every state change so the alarm starts or stops as the call state enters or leaves
    // ringback, connected or conference.
    updateWifiAlarm();
  }

  private void displayOnhookConfirmation() {
    PendingIntent starter = PendingIntent.getActivity(getApplicationContext(), 0,
        ActivityStarters.base(getApplicationContext()), 0);
    AndroidUtils.notification(getApplicationContext(),
        getResources().getInteger(R.integer.notify_id_onhook_confirmation),
        android.R.drawable.stat_notify_error,
        getString(R.string.caution_onhook_confirmation_title),
        getString(R.string.caution_onhook_confirmation_message),
        starter);
  }

  /**
   * Clears the error and congestion notifications posted by thrownException and the pending
   * deactivation flag once the engine is active again.
   */
  @Override
  public void onActivated() {
    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    manager.cancel(getResources().getInteger(R.integer.notify_id_data_sync_failed));
    manager.cancel(getResources().getInteger(R.integer.notify_id_initialize_rtp_failed));
    manager.cancel(getResources().getInteger(R.integer.notify_id_port_congestion));
    isCooperatedKtChangedToDeactivation.set(false);
  }

  /**
   * The alarm is released on the handler thread, like in stop(); then the engine's queue is
   * cleared if an engine exists.
   */
  @Override
  public void onDeactivated() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        AndroidUtils.releaseAudioTrack(wifiAlarm);
        wifiAlarm = null;
        notificationInfo = null;
      }
    });
    if (Utils.isNotNull(getKt())) {
      getKt().clearQueue();
    }
  }

  /**
   * The checks are independent ifs, so each matching exception type gets its own handling.
   */
  @Override
  public void thrownException(Exception e) {
    if (e instanceof SystemDataDownloadFailedException) {
      PendingIntent starter = PendingIntent.getActivity(getApplicationContext(), 0,
          ActivityStarters.base(getApplicationContext()), 0);
      AndroidUtils.notification(getApplicationContext(),
          getResources().getInteger(R.integer.notify_id_data_sync_failed),
          android.R.drawable.stat_notify_error,
          getString(R.string.error_activate_failed),
          getString(R.string.error_data_sync_failed),
          starter);
    }
    if (e instanceof PortCongestionException) {
      // stop() runs before the flag is set, because stop() clears the flag; the reverse order
      // would cancel this restart at once.
      stop();
      setRestarting(true);
      // Waits RESTART_WAIT_TIME off the main thread, then posts the restart to the handler;
      // start() runs only if nothing cleared the flag meanwhile, and the flag is cleared first
      // because start() refuses to run while it is set.
      new Thread(new Runnable() {
        @Override
        public void run() {
          LOGGER.info(Messages.LOG_BEGIN_RESTART.toString());
          try {
            Thread.sleep(RESTART_WAIT_TIME);
          } catch (InterruptedException e) {
          }
          handler.post(new Runnable() {
            @Override
            public void run() {
              if (!isRestarting()) {
                LOGGER.info(Messages.LOG_INTERRUPTED_RESTART.toString());
              } else {
                setRestarting(false);
                start();
                LOGGER.info(Messages.LOG_END_RESTART.toString());
              }
            }
          });
        }
      }).start();
      PendingIntent starter = PendingIntent.getActivity(getApplicationContext(), 0,
          ActivityStarters.base(getApplicationContext()), 0);
      AndroidUtils.notification(getApplicationContext(),
          getResources().getInteger(R.integer.notify_id_port_congestion),
          android.R.drawable.stat_notify_error,
          getString(R.string.android_kt_restarting),
          getString(R.string.error_port_congestion),
          starter);
    }
    if (e instanceof ResetException) {
      // start() is posted rather than called so it runs after the current callback returns instead
      // of inside it.
      stop();
      handler.post(new Runnable() {
        @Override
        public void run() {
          start();
        }
      });
    }
    if (e instanceof NxAudioException) {
      PendingIntent starter = PendingIntent.getActivity(getApplicationContext(), 0,
          ActivityStarters.base(getApplicationContext()), 0);
      AndroidUtils.notification(getApplicationContext(),
          getResources().getInteger(R.integer.notify_id_initialize_rtp_failed),
          android.R.drawable.stat_notify_error,
          getString(R.string.error_activate_failed),
          e.getLocalizedMessage(),
          starter);
    }
    // Only records the event; isCooperatedKtChangedToDeactivation reports it to the caller.
    if (e instanceof LinkageDeactivationException) {
      isCooperatedKtChangedToDeactivation.set(true);
    }
  }

  public Intent getBaseActivity() {
    return mode.equals(Mode.COOPERATION_MODE) ?
        new Intent(this, KtCooperationActivity.class)
        : new Intent(this, AndroidKtActivityImpl.class);
  }

  /**
   * With a headset plugged in the speakerphone is left off and only the wish is stored;
   * onHeadsetPlugStateChanged applies it on unplug.
   */
  public void setSpeaker(boolean isSpeaker) {
    if (!isHeadsetConnected.get()) {
      AudioManager audio =
          (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      audio.setSpeakerphoneOn(isSpeaker);
    }
    this.isSpeaker.set(isSpeaker);
  }

  private static final class WifiReceiver extends BroadcastReceiver {

    private AndroidKtService androidKtService = null;

    private WifiReceiver(AndroidKtService androidKtService) {
      this.androidKtService = androidKtService;
    }

    /**
     * One receiver handles both actions: a signal change rechecks the alarm, and a connectivity
     * change may start the engine.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (Utils.isEqual(action, WifiManager.RSSI_CHANGED_ACTION)) {
        androidKtService.updateWifiAlarm();
      }
      if (Utils.isEqual(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
        androidKtService.onWifiStateChange();
      }
    }
  }

  public boolean isRestarting() {
    return restarting.get();
  }

  /**
   * Reads the configuration loaded by start(), so it needs start() to have run at least once.
   */
  public int getMeType() {
    return configuration.getMeType();
  }
  
  public IntentDispatcher getDispatcher() {
    return new IntentDispatcher(this);
  }

  private void setRestarting(boolean restarting) {
    this.restarting.set(restarting);
  }

  private static class CallStateListener extends PhoneStateListener {

    private AndroidKtService androidKtService = null;

    private CallStateListener(AndroidKtService androidKtService) {
      this.androidKtService = androidKtService;
    }

    /**
     * Forwards phone call state to the service so a phone call can end a KT call.
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      super.onCallStateChanged(state, incomingNumber);
      androidKtService.onCallStateChange(state, incomingNumber);
    }
  }

  /**
   * Ignored until the engine has been started; when the phone goes off-hook during KT ringback or
   * a connected KT call, the KT call is ended.
   */
  void onCallStateChange(int state, String incomingNumber) {
    if (isStart && !Utils.isNull(androidKt)) {
      KtStatus ktStatus = getKt().getStatus();
      if (EnumSet.of(KtStatus.RINGBACK).contains(ktStatus)
          && state == TelephonyManager.CALL_STATE_OFFHOOK) {
        getKt().endCall();
      }
      if (EnumSet.of(KtStatus.CONNECTED).contains(ktStatus)
          && state == TelephonyManager.CALL_STATE_OFFHOOK) {
        getKt().endCall();
      }
    }
  }

  /**
   * Shows the onhook reminder while the engine stays DISCONNECTED and reposts itself every
   * CALL_DISCONNECTED_NOTIFICATION_PERIOD; onStateChange removes it on any other state.
   */
  private class CallDisconnectedRunnable implements Runnable {

    @Override
    public void run() {
      NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
      // The previous reminder is cancelled first, so each run either refreshes it or leaves it
      // cleared when the state has moved on.
      manager.cancel(getResources().getInteger(R.integer.notify_id_onhook_confirmation));

      // The state is checked under the service lock so start() or stop() cannot swap the engine
      // during the check.
      synchronized (AndroidKtService.this) {
        if (!isStart || Utils.isNull(androidKt)) {
          return;
        }
        KtStatus ktStatus = getKt().getStatus();
        if (!EnumSet.of(KtStatus.DISCONNECTED).contains(ktStatus)) {
          return;
        }
      }
      displayOnhookConfirmation();
      handler.postDelayed(callDisconnectedRunnable, CALL_DISCONNECTED_NOTIFICATION_PERIOD);
    }
  }
  
  /**
   * The engine status is read on the caller's thread, but all alarm work is posted to the handler.
   */
  private void updateWifiAlarm() {
    KtStatus status = androidKt.getStatus();
    if (EnumSet.of(KtStatus.RINGBACK, KtStatus.CONNECTED, KtStatus.CONFERENCE).contains(status)) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
          WifiInfo wifiInfo = wifiManager.getConnectionInfo();

          // The alarm sounds when the signal level drops below the threshold. For example, with 10
          // levels, level 2 against threshold 4 starts the tone, and reaching level 4 or more
          // stops it.
          int normalizedSignalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), WIFI_RSSI_NORMALIZE_NUM);
          int wifiRssiAertLevel = convertWiFiAlertLevel(getWifiAlertUserSetting());

          if (normalizedSignalLevel < wifiRssiAertLevel) {
            // Starts the tone only once; while it plays, later RSSI broadcasts leave it alone, and
            // the settings read here are cached for getWifiAlertUserSetting.
            if (Utils.isNull(wifiAlarm)) {
              NotificationSettingInformationDao notificationDao = getDatabase().getDaoFactory().getNotificationSettingInformationDao();
              notificationInfo = notificationDao.read(1);
              AssetManager assetManager = getAssets();
              try {
                wifiAlarm = AndroidUtils.makeTone(0,
                    assetManager, WIFIALARM_AUDIOBUFFER_FILE);
                wifiAlarm.play();
              } catch (IOException ioe) {
                LOGGER.warning(Messages.LOG_FAIL_TO_PLAY_WIFI_ALARM.toString(ioe.getMessage()));
              }
            }
          } else {
            // The tone is released only while it is playing.
            if (Utils.isNotNull(wifiAlarm) && wifiAlarm.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
              AndroidUtils.releaseAudioTrack(wifiAlarm);
              wifiAlarm = null;
              notificationInfo = null;
            }
          }
        }
      });
    } else {
      // Outside ringback, connected and conference the alarm is always stopped if playing.
      handler.post(new Runnable() {

        @Override
        public void run() {
          if (Utils.isNotNull(wifiAlarm) && wifiAlarm.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            AndroidUtils.releaseAudioTrack(wifiAlarm);
            wifiAlarm = null;
            notificationInfo = null;
          }
        }
      });
    }
  }

  /**
   * Adds the model's offset to the user's level and caps it at the top normalized level. For
   * example, with 8 levels, a user setting 5 and offset 3 gives 8, capped to 7.
   */
  private int convertWiFiAlertLevel(int userSettingLevel) {
    int convertLevel = userSettingLevel + EachModelConfig.WIFI_RSSI_LEVEL_CONVERT_OFFSET.toInt();
    if (convertLevel > WIFI_RSSI_NORMALIZE_NUM - 1) {
      convertLevel = WIFI_RSSI_NORMALIZE_NUM - 1;
    }
    return convertLevel;
  }

  /**
   * While the alarm plays it uses the settings cached when the alarm started; otherwise it reads
   * row 1 fresh each time.
   */
  private int getWifiAlertUserSetting() {
    if (!Utils.isNull(wifiAlarm) && wifiAlarm.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
      return notificationInfo.getWarningLevelOutsideWiFi();
    } else {
      NotificationSettingInformationDao notificationDao = getDatabase().getDaoFactory().getNotificationSettingInformationDao();
      NotificationSettingInformation notificationInfo = notificationDao.read(1);
      return notificationInfo.getWarningLevelOutsideWiFi();
    }
  }

  private static final class HeadsetReceiver extends BroadcastReceiver {

    private AndroidKtService androidKtService = null;

    private HeadsetReceiver(AndroidKtService androidKtService) {
      this.androidKtService = androidKtService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (Utils.isEqual(intent.getAction(), Intent.ACTION_HEADSET_PLUG)) {
        // Only 0 (unplugged) and 1 (plugged) are forwarded; a missing extra gives -1 and is
        // ignored.
        int headsetPlugState = intent.getIntExtra("state", -1);
        if (headsetPlugState == 0 || headsetPlugState == 1) {
          androidKtService.onHeadsetPlugStateChanged(headsetPlugState);
        }
      }
    }
  }

  /**
   * Plugging in forces the speakerphone off; unplugging restores the user's last setSpeaker choice
   * held in isSpeaker.
   */
  private void onHeadsetPlugStateChanged(int headsetPlugState) {
    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    if (headsetPlugState == 1) {
      isHeadsetConnected.set(true);
      audioManager.setSpeakerphoneOn(false);
    } else if (headsetPlugState == 0) {
      isHeadsetConnected.set(false);
      audioManager.setSpeakerphoneOn(isSpeaker.get());
    }
  }

  public Mode getMode() {
    return mode;
  }

  public CooperatedKtAccount getAccount() {
    return account;
  }

  /**
   * Ends the current call when its timer fires; the timer is armed when the engine reports
   * DISCONNECTED and cancelled on any other state, and all scheduling is skipped when IS_ENABLED
   * is false.
   */
  static class AutoOnhookTask implements Runnable {

    private static final boolean IS_ENABLED = Constants.IS_AUTO_ONHOOK_ENABLED.toBoolean();

    private static final long TIMER_TIME_MILLIS = Constants.AUTO_ONHOOK_TIMER_MILLIS.toLong();

    private AndroidKtService service = null;

    public AutoOnhookTask(AndroidKtService service) {
      LOGGER.info(Messages.LOG_AUTO_ONHOOK_INFO.toString(IS_ENABLED));
      this.service = service;
    }

    @Override
    public void run() {
      // The engine is looked up when the timer fires because start() may have replaced it since
      // the timer was armed.
      AndroidKt kt = service.getKt();
      if (!Utils.isNull(kt)) {
        LOGGER.info(Messages.LOG_AUTO_ONHOOK_RUN.toString());
        kt.endCall();
      }
    }

    public void registerOnHandlerThread(final Handler handler) {
      if (IS_ENABLED) {
        AndroidUtils.runOnHandlerThread(handler, new Runnable() {
          public void run() {
            doRegister(handler);
          }
        });
      }
    }

    /**
     * Removing before posting restarts the countdown, so repeated DISCONNECTED reports keep one
     * pending timer rather than several.
     */
    protected void doRegister(final Handler handler) {
      LOGGER.info(Messages.LOG_AUTO_ONHOOK_REGISTER_TIMER.toString());
      handler.removeCallbacks(this);
      handler.postDelayed(this, TIMER_TIME_MILLIS);
    }

    public void unregisterOnHandlerThread(final Handler handler) {
      if (IS_ENABLED) {
        AndroidUtils.runOnHandlerThread(handler, new Runnable() {
          public void run() {
            doUnregister(handler);
          }
        });
      }
    }

    protected void doUnregister(final Handler handler) {
      LOGGER.info(Messages.LOG_AUTO_ONHOOK_UNREGISTER_TIMER.toString());
      handler.removeCallbacks(this);
    }
  }

  /**
   * Stops the engine, closes the current database and reopens the cooperation database before
   * start() builds a new engine from the cooperation factory with this account.
   */
  public synchronized void changeCooperationMode(CooperatedKtAccount account) {
    stop();
    if (Utils.isNotNull(database)) {
      database.close();
    }
    mode = Mode.COOPERATION_MODE;
    this.account = account;
    database = new NxCooperationDatabase(databaseVersion, getApplicationContext());
    database.open();
    ktFactoryForCooperation.setAccount(this.account);
    // ktFactory now refers to the cooperation factory, so start() and later calls use it until
    // changeKtMode restores ktFactoryForKt.
    ktFactory = ktFactoryForCooperation;
    ktFactory.setDatabase(database);
    start();
  }

  /**
   * Mirror of changeCooperationMode: reopens the KT database, restores the KT factory and clears
   * the account on both the service and the cooperation factory.
   */
  public synchronized void changeKtMode() {
    stop();
    if (Utils.isNotNull(database)) {
      database.close();
    }
    mode = Mode.KT_MODE;
    account = null;
    database = new NxDatabase(databaseVersion, getApplicationContext());
    database.open();
    ktFactory = ktFactoryForKt;
    ktFactoryForCooperation.setAccount(null);
    ktFactory.setDatabase(database);
    start();
  }

  /**
   * Returns true once per deactivation: compareAndSet reads the flag and clears it together, so a
   * second call returns false until another LinkageDeactivationException arrives.
   */
  public boolean isCooperatedKtChangedToDeactivation() {
    return isCooperatedKtChangedToDeactivation.compareAndSet(true, false);
  }
}
