/*
 * Lists the export files found in the public Downloads directory and, once the user confirms one,
 * imports it into the settings database. Files are picked by the extension constant shared with
 * ConfigImportExportActivity. The chosen file is turned into Properties, and each settings group
 * is parsed and checked. The groups are written through the DAOs bound in onDatabaseBind only when
 * every check passes. After a finished write or a caught exception the screen returns to the
 * service's base activity, while a failed check leaves this screen open after a toast.
 */
package jp.co.renviza.kt.ui.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.DisplayInformation;
import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.bean.LineKeyGroupInformation;
import jp.co.renviza.kt.bean.OneTouchDial;
import jp.co.renviza.kt.bean.SecurityConfiguration;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.bean.WebAddressInformation;
import jp.co.renviza.kt.common.NxConfigFileConvertor;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.database.DisplayInformationDao;
import jp.co.renviza.kt.database.LineKeyDisplayInformationDao;
import jp.co.renviza.kt.database.LineKeyGroupInformationDao;
import jp.co.renviza.kt.database.OneTouchDialDao;
import jp.co.renviza.kt.database.SecurityConfigurationDao;
import jp.co.renviza.kt.database.TerminalConfigurationDao;
import jp.co.renviza.kt.database.WebAddressInformationDao;
import jp.co.renviza.kt.ui.widget.DbPopupDialog;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

public class ConfigImportActivity extends AbstractAndroidKtActivity implements AdapterView.OnItemClickListener {
    /**
     * Set in onCreate; the dialog listener resolves the chosen name against it again, so the file
     * is read from the same directory it was listed from.
     */
    private File importFileDirectory = null;
    private File[] importFiles = null;
    /**
     * Holds names only, not paths, in listing order; it backs the adapter unchanged, so a clicked
     * position indexes straight into it.
     */
    private ArrayList<String> fileNames = new ArrayList<String>();
    private DbPopupDialog dbPopup = null;

    /**
     * All DAO fields stay null until onDatabaseBind runs; the import listener reads them only when
     * the user confirms a file.
     */
    private TerminalConfigurationDao terminalConfigDao = null;
    private LineKeyDisplayInformationDao lineKeyDisplayDao = null;
    private OneTouchDialDao oneTouchDialDao = null;
    private WebAddressInformationDao webAddressDao = null;
    private DisplayInformationDao displayDao = null;
    private SecurityConfigurationDao securityConfigurationDao = null;
    private LineKeyGroupInformationDao lineKeyGroupInformationDao = null;

    @Override
    public void onStateChange(final KtStatus status) {
        // An OFFERING status abandons the import screen: the base activity is started and this one
        // finished.
        if (Utils.isEqual(status, KtStatus.OFFERING)) {
            final Intent starter = service.getBaseActivity();
            startActivity(starter);
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.kt_conf_import);

        // インポートファイルのチェック
        this.importFileDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // ストレージの存在確認
        if (Utils.isNotNull(importFileDirectory)) {
            // ファイルがあるか否かを確認
            importFiles = importFileDirectory.listFiles();
            // listFiles returns null on an I/O error or when the path is not a directory; the
            // empty array keeps the loop below from failing and leaves the list empty.
            importFiles = Utils.replaceIfNull(importFiles, new File[0]);

            // 拡張子より使用可能ファイルを判定
            for (int i = 0; i < importFiles.length; i++) {
                // A case-sensitive suffix test, e.g. backup.ktconf is listed but backup.KTCONF or
                // backup.txt is not.
                if (importFiles[i].getName().endsWith(ConfigImportExportActivity.EXPORT_FILE_EXTENSION)) {
                    this.fileNames.add(importFiles[i].getName());
                }
            }
        } else {
            LoggerManager.getLogger("kt.ui.app").warning(Messages.NOT_FOUND_EXTERNAL_STRAGE.toString());
            // 外部ストレージが存在しない場合ぽっぷあっぷを表示する
            Toast.makeText(this.getApplicationContext(), this.getString(R.string.toast_message_not_found_external_strage),
                    Toast.LENGTH_LONG).show();
            // コンフィグアクティビティを終了する
            finish();
        }

        // Also reached after the finish() above, since finish does not return from onCreate; in
        // that case the list is simply empty.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, this.fileNames);
        final ListView listView = (ListView) findViewById(R.id.kt_conf_import_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Created last in onCreate; onItemClick uses it, and clicks only arrive after onCreate has
        // finished.
        this.dbPopup = new DbPopupDialog();
    }

    @Override
    protected void onDatabaseBind() {
        super.onDatabaseBind();
        // Every DAO comes from the same port DAO factory, and the import writes through these
        // exact instances.
        this.terminalConfigDao = this.getDb().getPortDaoFactory().getTerminalConfigurationDao();
        this.lineKeyDisplayDao = this.getDb().getPortDaoFactory().getLineKeyDisplayInformationDao();
        this.oneTouchDialDao = this.getDb().getPortDaoFactory().getOneTouchDialDao();
        this.webAddressDao = this.getDb().getPortDaoFactory().getWebAddressInformationDao();
        this.displayDao = this.getDb().getPortDaoFactory().getDisplayInformationDao();
        this.securityConfigurationDao = this.getDb().getPortDaoFactory().getSecurityConfigurationDao();
        this.lineKeyGroupInformationDao = this.getDb().getPortDaoFactory().getLineKeyGroupInformationDao();
    }

    @Override
    public void onItemClick(final AdapterView<?> listView, final View view, final int position, final long id) {
        // The position maps directly to fileNames because that list feeds the adapter unchanged.
        final String srcFileName = this.fileNames.get(position);
        // ダイアログ表示
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Runs in the dialog's click callback; the whole parse-and-check phase comes
                // first, and the database is touched only after every group has passed.
                try {
                    // インポートファイルを設定ファイル形式に変換
                    final File importFile = new File(importFileDirectory, srcFileName);
                    // The catch at the end of this block covers the I/O and javax.crypto failures
                    // of the calls made here.
                    final Properties properties = NxConfigFileConvertor.convertToProperties(importFile);

                    // 各項目について正しい値か否かチェックする
                    // 端末設定
                    final TerminalConfigurationDao terminalConfigDao = ConfigImportActivity.this.terminalConfigDao;
                    // Row 1 is read first so the parser can merge the file's values into the
                    // current terminal settings; the same object is written back later.
                    TerminalConfiguration terminalConfig = terminalConfigDao.read(1);
                    terminalConfig = NxConfigFileConvertor.parseTerminalConfiguration(properties, terminalConfig);

                    // 妥当性チェック
                    if (!TerminalConfiguration.isValidate(terminalConfig)) {
                        // A rejected check logs, shows a toast and returns, leaving this screen
                        // open and the database unchanged; every check below follows the same
                        // pattern.
                        LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_IMPORT_FILE.toString());
                        Toast.makeText(ConfigImportActivity.this.getApplicationContext(), ConfigImportActivity.this.getString(R.string.toast_message_fail_to_import),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // LINE／機能キー設定
                    final List<? extends LineKeyDisplayInformation> lineKeyDisplayList
                            = NxConfigFileConvertor.parseLineKeyDisplayInformation(properties);

                    // LINEキーの件数チェック
                    if (lineKeyDisplayList.size() != 24) {
                        // Exactly 24 LINE key entries are required, matching the 24 rows the
                        // export reads; a file yielding 23 or 25 entries is rejected.
                        LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_IMPORT_FILE.toString());
                        Toast.makeText(ConfigImportActivity.this.getApplicationContext(), ConfigImportActivity.this.getString(R.string.toast_message_fail_to_import),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // 各LINEキーの妥当性チェック
                    for (int i = 0; i < lineKeyDisplayList.size(); ++i) {
                        // A single invalid key rejects the whole file, e.g. key 24 failing still
                        // discards keys 1 to 23.
                        final LineKeyDisplayInformation lineKeyDisplay = lineKeyDisplayList.get(i);

                        // LINEキーの妥当性チェック
                        if (!LineKeyDisplayInformation.isValidate(lineKeyDisplay)) {
                            LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_IMPORT_FILE.toString());
                            Toast.makeText(ConfigImportActivity.this.getApplicationContext(), ConfigImportActivity.this.getString(R.string.toast_message_fail_to_import),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // ワンタッチダイアル
                    final Map<Integer, String> oneTouchNames = NxConfigFileConvertor.parseOneTouchDialNames(properties);
                    // Outer list index i holds the events of registry i + 1, while the names map
                    // is keyed by registry number rather than by index.
                    final List<? extends List<? extends OneTouchDial>> registOneTouchList
                            = NxConfigFileConvertor.parseOneTouchDial(properties);

                    // ワンタッチダイアルの妥当性チェック
                    for (int i = 0; i < registOneTouchList.size(); ++i) {
                        final List<? extends OneTouchDial> eventList = registOneTouchList.get(i);

                        for (int j = 0; j < eventList.size(); ++j) {
                            final OneTouchDial oneTouchDial = eventList.get(j);

                            // Every event of every registry is checked, and one failure anywhere
                            // aborts before any write.
                            if (!OneTouchDial.isValidate(oneTouchDial)) {
                                LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_IMPORT_FILE.toString());
                                Toast.makeText(ConfigImportActivity.this.getApplicationContext(),
                                        ConfigImportActivity.this.getString(R.string.toast_message_fail_to_import),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }

                    // WEB1
                    final WebAddressInformation webAddress = NxConfigFileConvertor.parseWebAddressInformation(properties);
                    // WEB1の妥当性チェック
                    if (!WebAddressInformation.isValidate(webAddress)) {
                        LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_IMPORT_FILE.toString());
                        Toast.makeText(ConfigImportActivity.this.getApplicationContext(), ConfigImportActivity.this.getString(R.string.toast_message_fail_to_import),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // 表示設定
                    final DisplayInformationDao displayDao = ConfigImportActivity.this.displayDao;
                    // Like the terminal settings, the display settings are merged into row 1
                    // before they are validated.
                    DisplayInformation display = displayDao.read(1);
                    display = NxConfigFileConvertor.parseDisplayInformation(properties, display);
                    // 表示設定の妥当性チェック
                    if (!DisplayInformation.isValidate(display)) {
                        LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_IMPORT_FILE.toString());
                        Toast.makeText(ConfigImportActivity.this.getApplicationContext(), ConfigImportActivity.this.getString(R.string.toast_message_fail_to_import),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // セキュリティ設定
                    final SecurityConfiguration securityConfiguration = securityConfigurationDao.read(1);
                    // The return value is not kept; the object read from row 1 is what gets
                    // updated below, and neither this group nor the LINE key group has a validity
                    // check here.
                    NxConfigFileConvertor.parseSecurityConfiguration(properties, securityConfiguration);

                    // LINEキー グループ情報
                    final LineKeyGroupInformation lineKeyGroupInformation =
                            NxConfigFileConvertor.parseLineKeyGroupInformation(properties);

                    // DB更新
                    // 端末設定更新
                    terminalConfigDao.update(terminalConfig);
                    // LINE／機能キー設定更新
                    for (int i = 0; i < lineKeyDisplayList.size(); ++i) {
                        final LineKeyDisplayInformation lineKeyDisplay = lineKeyDisplayList.get(i);
                        final LineKeyDisplayInformationDao lineKeyDisplayDao = ConfigImportActivity.this.lineKeyDisplayDao;
                        lineKeyDisplayDao.update(lineKeyDisplay);
                    }

                    // ワンタッチダイアル更新
                    final OneTouchDialDao oneTouchDialDao = ConfigImportActivity.this.oneTouchDialDao;
                    for (int i = 0; i < registOneTouchList.size(); ++i) {
                        final List<? extends OneTouchDial> eventList = registOneTouchList.get(i);

                        // The whole event list of one registry goes to a single update call.
                        oneTouchDialDao.update(eventList);
                        // Converts index to registry number: index 0 becomes registry 1 and index
                        // 7 becomes registry 8.
                        final int registoryNo = i + 1;

                        // If the names map has no entry for this registry number, get returns null
                        // and that null is passed on as the name.
                        oneTouchDialDao.updateName(registoryNo, oneTouchNames.get(registoryNo));
                    }

                    // WEB1 設定更新
                    final WebAddressInformationDao webAddressDao = ConfigImportActivity.this.webAddressDao;
                    webAddressDao.update(webAddress);
                    // 表示設定更新
                    displayDao.update(display);
                    // セキュリティ設定更新
                    securityConfigurationDao.update(securityConfiguration);
                    // LINEキー グループ情報更新
                    lineKeyGroupInformationDao.update(lineKeyGroupInformation);
                } catch (final IOException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
                    // Any caught exception, whether from parsing or from the writes, ends here;
                    // updates already made are not reverted in this method, and control falls
                    // through to the navigation below.
                    LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_COPY_FILE.toString());
                    Toast.makeText(ConfigImportActivity.this.getApplicationContext(), ConfigImportActivity.this.getString(R.string.toast_message_fail_to_import),
                            Toast.LENGTH_LONG).show();
                }
                // 設定変更画面に遷移

                final Intent starter = ConfigImportActivity.this.service.getBaseActivity();
                // Reached after a complete import or a caught exception, but not after a failed
                // check, which returned earlier.
                ConfigImportActivity.this.startActivity(starter);

                // コンフィグ選択アクティビティを終了する
                ConfigImportActivity.this.finish();
            }
        };

        // Nothing is read from the file until the dialog invokes the listener.
        this.dbPopup.yesNoDialog(this, this.getString(R.string.dialog_title_import_caution), listener);
    }
}
