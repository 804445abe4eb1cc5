/*
 * Shows a two-item menu that leads either to the import screen or to an export of the current
 * settings. Export works from a snapshot: onDatabaseBind reads call history, terminal, LINE key,
 * one-touch, web, display, security and LINE key group data into fields. Later the filename
 * dialog's check callback converts those fields into Properties and stores them as a file in the
 * public Downloads directory. When Downloads is missing, import is blocked with an error popup,
 * while export offers a dialog that tries to create the directory before asking for the name.
 */
package jp.co.renviza.kt.ui.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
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
import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.bean.DisplayInformation;
import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.bean.LineKeyGroupInformation;
import jp.co.renviza.kt.bean.OneTouchDial;
import jp.co.renviza.kt.bean.SecurityConfiguration;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.bean.WebAddressInformation;
import jp.co.renviza.kt.common.NxConfigFileConvertor;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.database.CallHistoryDao;
import jp.co.renviza.kt.database.DisplayInformationDao;
import jp.co.renviza.kt.database.LineKeyDisplayInformationDao;
import jp.co.renviza.kt.database.LineKeyGroupInformationDao;
import jp.co.renviza.kt.database.OneTouchDialDao;
import jp.co.renviza.kt.database.SecurityConfigurationDao;
import jp.co.renviza.kt.database.TerminalConfigurationDao;
import jp.co.renviza.kt.database.WebAddressInformationDao;
import jp.co.renviza.kt.ui.widget.DbPopupDialog;
import jp.co.renviza.kt.ui.widget.GetInputData;
import jp.co.renviza.kt.util.AndroidUtils;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

public class ConfigImportExportActivity extends AbstractAndroidKtActivity implements AdapterView.OnItemClickListener {
	/**
	 * Shared with ConfigImportActivity, which lists only files ending in this suffix, so changing
	 * it changes which exported files can be imported.
	 */
	protected static final String EXPORT_FILE_EXTENSION = ".ktconf";
	// リスト項目数（インポート、エクスポート）
	private static final int IMPORT_EXPORT_ITEM_NUM = 2;
	/**
	 * Matches any text containing one of ( \ | / : * ? " < > ), e.g. a/b or copy(1) is rejected
	 * while office_conf passes.
	 */
	private static final String INVALID_FILE_NAME_STRINGS = "^.*[(\\\\|/|:|\\*|?|\\\"|<|>|\\|)].*$";

	private DbPopupDialog dbPopup = new DbPopupDialog();
	/**
	 * These snapshot fields are filled once in onDatabaseBind and read unchanged at export time,
	 * so the file reflects the database as of binding.
	 */
	private List<? extends CallHistory> incomingHistorList = null;
	private List<? extends CallHistory> outgoingHistorList = null;
	private TerminalConfiguration terminalConfiguration = null;
	private List<LineKeyDisplayInformation> lineKeyDisplay = null;
	private List<List<? extends OneTouchDial>> registOneTouchList = null;
	Map<Integer, String> oneTouchNames = null;
	private WebAddressInformation webAddress = null;
	private DisplayInformation display = null;
	private SecurityConfiguration securityConfiguration = null;
	private LineKeyGroupInformation lineKeyGroupInformation = null;

	@Override
	public void onStateChange(final KtStatus status) {
		if (Utils.isEqual(status, KtStatus.OFFERING)) {
			final Intent starter = service.getBaseActivity();
			startActivity(starter);
			finish();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.kt_conf_import_export);

		// ラベルの設定
		final String importLabel = getString(R.string.import_export_item_import);
		final String exportLabel = getString(R.string.import_export_item_export);

		// The order fixes the click positions: index 0 is import and index 1 is export, as the
		// switch in onItemClick expects.
		final String[] listItems = new String[IMPORT_EXPORT_ITEM_NUM];
		listItems[0] = importLabel;
		listItems[1] = exportLabel;

		// リストの作成
		final ListView listView = AndroidUtils.viewOf(this, R.id.kt_conf_import_export_listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItems));
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onDatabaseBind() {
		super.onDatabaseBind();
		final CallHistoryDao callHistoryDao = this.getDb().getPortDaoFactory().getCallHistoryDao();
		final TerminalConfigurationDao terminalConfigDao = this.getDb().getPortDaoFactory().getTerminalConfigurationDao();
		final LineKeyDisplayInformationDao lineKeyDisplayDao = this.getDb().getPortDaoFactory()
				.getLineKeyDisplayInformationDao();
		final OneTouchDialDao oneTouchDialDao = this.getDb().getPortDaoFactory().getOneTouchDialDao();
		final WebAddressInformationDao webAddressDao = this.getDb().getPortDaoFactory().getWebAddressInformationDao();
		final DisplayInformationDao displayDao = this.getDb().getPortDaoFactory().getDisplayInformationDao();
		final SecurityConfigurationDao securityConfigurationDao = this.getDb().getPortDaoFactory()
				.getSecurityConfigurationDao();
		final LineKeyGroupInformationDao lineKeyGroupInformationDao = this.getDb().getPortDaoFactory()
				.getLineKeyGroupInformationDao();

		// 着信履歴
		this.incomingHistorList = callHistoryDao.findIncomingHistory();
		// 発信履歴
		this.outgoingHistorList = callHistoryDao.findOutgoingHistory();
		// 端末設定
		this.terminalConfiguration = terminalConfigDao.read(1);
		// LINEキー
		this.lineKeyDisplay = new ArrayList<LineKeyDisplayInformation>();
		// LINE keys are read as rows 1 to 24 into list indexes 0 to 23, the same count the import
		// insists on.
		for (int i = 0; i < 24; ++i) {
			final LineKeyDisplayInformation lineKeyDisplay = lineKeyDisplayDao.read(i + 1);
			this.lineKeyDisplay.add(i, lineKeyDisplay);
		}
		// ワンタッチダイアル
		this.oneTouchNames = this.getDb().getPortDaoFactory().getOneTouchDialDao().findNames();
		this.registOneTouchList = new ArrayList<List<? extends OneTouchDial>>();
		// Eight one-touch registries, numbered 1 to 8, are stored at indexes 0 to 7.
		for (int i = 0; i < 8; ++i) {
			final List<? extends OneTouchDial> eventList = oneTouchDialDao.read(i + 1);
			this.registOneTouchList.add(i, eventList);
		}
		// WEB1
		this.webAddress = webAddressDao.read(1);
		// 表示設定
		this.display = displayDao.read(1);
		// セキュリティ設定
		this.securityConfiguration = securityConfigurationDao.read(1);
		// LINEキー グループ情報
		this.lineKeyGroupInformation = lineKeyGroupInformationDao.read(1);
	}

	@Override
	public void onItemClick(final AdapterView<?> listView, final View view, final int position, final long id) {
		// Looked up again on every click, so a directory removed after onCreate is still detected.
		final File downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		switch (position) {
			case 0:
				// 外部ストレージに存在しない場合ぽっぷあっぷを表示する
				if (!downloadDirectory.exists() || !downloadDirectory.isDirectory()) {
					// Import needs an existing directory to list, so an error popup is shown
					// instead and the import screen is not opened.
					LoggerManager.getLogger("kt.ui.app").warning(Messages.LOG_DONT_EXIST_FOLDER.toString(downloadDirectory.getAbsolutePath()));
					this.dbPopup.errorPopupDialog(this, R.string.text_input_error_import_folder_not_exist);
					return;
				}
				// インポート画面に遷移
				final Intent starter = ActivityStarters.confingImport(this);
				startActivity(starter);
				break;

			case 1:
				// ダイアログ表示
				final String defaultFileName = getString(R.string.default_export_file_name);
				final String dialogTitle = getString(R.string.dialog_title_export_filename);
				final GetInputData exportFileName = new GetInputData() {
					@Override
					public boolean getInputDataErrorCheck(final String text) {
						// 無効な文字のチェック
						if (text.matches(INVALID_FILE_NAME_STRINGS)) {
							// A forbidden character fails the check before anything is written.
							return false;
						}

						// エクスポートフォルダ設定
						final File exportFileDirectory = Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
						if (Utils.isNull(exportFileDirectory)) {
							Toast.makeText(getApplicationContext(), getString(R.string.toast_message_not_found_export_path),
									Toast.LENGTH_LONG).show();
							return false;
						} else {
							// The suffix is always appended: entering office gives office.ktconf
							// in Downloads, and a name already ending in .ktconf gets it twice.
							final String exportFileName = text + EXPORT_FILE_EXTENSION;
							final File exportFile = new File(exportFileDirectory, exportFileName);

							// 設定ファイルエクスポート
							try {
								// Builds the exported Properties from the ten snapshot fields in
								// one call.
								final Properties properties = NxConfigFileConvertor
										.toProperties(ConfigImportExportActivity.this.incomingHistorList,
												ConfigImportExportActivity.this.outgoingHistorList,
												ConfigImportExportActivity.this.terminalConfiguration,
												ConfigImportExportActivity.this.lineKeyDisplay,
												ConfigImportExportActivity.this.registOneTouchList,
												ConfigImportExportActivity.this.oneTouchNames,
												ConfigImportExportActivity.this.webAddress,
												ConfigImportExportActivity.this.display,
												ConfigImportExportActivity.this.securityConfiguration,
												ConfigImportExportActivity.this.lineKeyGroupInformation);

								NxConfigFileConvertor.storeProperties(properties, exportFile);
							} catch (final IOException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
								LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_EXPORT_FILE.toString());
								Toast.makeText(ConfigImportExportActivity.this.getApplicationContext(),
										ConfigImportExportActivity.this.getString(R.string.toast_message_fail_to_export),
										Toast.LENGTH_LONG).show();
								// On failure the callback shows a toast and returns false, and the
								// screen is not finished.
								return false;
							}
						}

						// 設定変更画面に遷⇒コンフィグ設定画面を終了する
						final Intent starter = ConfigImportExportActivity.this.service.getBaseActivity();
						ConfigImportExportActivity.this.startActivity(starter);
						ConfigImportExportActivity.this.finish();
						// true is returned only after the file was stored and the base activity
						// started.
						return true;
					}
				};
				// フォルダの存在確認
				if (!downloadDirectory.exists() || !downloadDirectory.isDirectory()) {
					LoggerManager.getLogger("kt.ui.app").warning(Messages.LOG_DONT_EXIST_FOLDER.toString(downloadDirectory.getAbsolutePath()));
					final String message = getString(R.string.text_input_error_export_folder_not_exist);

					final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// mkdirs returns false both when creation fails and when the directory
							// already exists, so isDirectory tells those two toasts apart.
							final boolean mkdirsResult = downloadDirectory.mkdirs();
							if (mkdirsResult) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.text_input_error_export_folder_mkdir_success),
										Toast.LENGTH_LONG).show();
							} else if (downloadDirectory.isDirectory()) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.text_input_error_export_folder_exist),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.text_input_error_export_folder_mkdir_failer),
										Toast.LENGTH_LONG).show();
							}
							// The filename prompt opens whatever the mkdirs outcome was, with the
							// same check callback.
							ConfigImportExportActivity.this.dbPopup.textInputDialog(ConfigImportExportActivity.this, dialogTitle,
									defaultFileName, InputType.TYPE_CLASS_TEXT, exportFileName);
							dialog.cancel();
						}
					};
					this.dbPopup.yesNoDialog(this, message, clickListener);
				} else {
					// The folder exists, so the code goes straight to the filename prompt.
					this.dbPopup.textInputDialog(this, dialogTitle, defaultFileName,
							InputType.TYPE_CLASS_TEXT, exportFileName);
				}
				break;
			default:
				// 何もしない
				break;
		}
	}
}
