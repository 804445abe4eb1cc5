/*
 * Lets the user either turn the wallpaper off or pick an image for it, storing the choice in the
 * display-information record read with key 1. onCreate shows a two-item list. Position 0 asks for
 * confirmation and then clears the wallpaper flag, and position 1 launches an image picker whose
 * result comes back to onActivityResult. There the picked content URI is resolved to a file path
 * through the media store. Each failure clears the flag and shows an error, while an existing file
 * leads to a confirmation that sets the flag and hands the file to WallpaperManager.
 */
package jp.co.renviza.kt.ui.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.DisplayInformation;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.ui.widget.DbPopupDialog;
import jp.co.renviza.kt.ui.widget.WallpaperManager;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 壁紙設定起動クラス
 *
 */
public class WallpaperSettingActivity extends AbstractAndroidKtActivity {

	/** 設定画面のタイトル表示 */
	public static final String SETTING_DISPLAY_TITLE = "壁紙";
	/** 「壁紙なし」タイトル */
	public static final String TITLE_WALLPAPER_WITHOUT_TITLE = "壁紙なしに設定します";
	/** 「登録します」タイトル */
	public static final String TITLE_WALLPAPER_SELECT_TITLE = "登録します";
	/** 壁紙なし */
	public static final String ITEM_NAME_WALLPAPER_WITHOUT = "壁紙なし";
	/** フォルダーから選択 */
	public static final String ITEM_NAME_FOLDER_SELECT = "フォルダーから選択";

	/** 画像選択インテントのコード */
	private static final int REQUEST_CODE_IMAGE_PICKER = 1;

	/** 壁紙設定時のリスト */
	private String[] listItems = { ITEM_NAME_WALLPAPER_WITHOUT, //
			ITEM_NAME_FOLDER_SELECT, //
	};

	/** DBポップアップダイアログ */
	private DbPopupDialog dbPopup = new DbPopupDialog();

	/**
	 * 開始処理
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウト設定
		setContentView(R.layout.terminal_setting);

		// タイトル表示設定
		TextView displayTitle = (TextView) findViewById(R.id.terminal_setting_title);
		displayTitle.setText(SETTING_DISPLAY_TITLE);

		// リストビュー取得
		ListView listView = (ListView) findViewById(R.id.terminal_setting_list);

		// リストアダプター作成
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, listItems);

		// リストアダプターセット
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the listItems order: 0 is the "no wallpaper" entry and 1 is the
				// folder choice, so adding an entry means changing both the array and this switch.
				switch (position) {
				case 0: // 「壁紙なし」押した時
				{
					// リスナー作成
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						/**
						 * OKボタンが押された際の処理をします
						 *
						 * @param dialog
						 *            ダイアログ画面オブジェクト
						 * @param which
						 *            選択肢のインデックス
						 */
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 表示情報を読み込み、壁紙なしに設定する。
							/** 壁紙入力データ情報 */
							final DisplayInformation displayInfo = getDb()
									.getDaoFactory().getDisplayInformationDao()
									.read(1);
							// Only the flag changes; the rest of record 1 is written back exactly
							// as it was read.
							displayInfo.setIsWallpaper(false);
							getDb().getDaoFactory().getDisplayInformationDao()
									.update(displayInfo);
							dialog.cancel();
						}
					};

					// 壁紙利用しない設定の入力ポップアップ
					dbPopup.yesNoDialog(
							WallpaperSettingActivity.this,
							WallpaperSettingActivity.TITLE_WALLPAPER_WITHOUT_TITLE,
							listener);

					break;
				}
				case 1: {
					// ファイル一覧の表示。
					Intent intent = new Intent(Intent.ACTION_PICK);
					// The MIME filter limits the picker to images, and the pick is delivered to
					// onActivityResult under REQUEST_CODE_IMAGE_PICKER.
					intent.setType("image/*");

					startActivityForResult(intent, REQUEST_CODE_IMAGE_PICKER);

					break;
				}
				default: {
					/* Do nothing */
					break;
				}
				}
			}
		});
	}

	/**
	 * 再開処理
	 */
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 休止処理
	 */
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 状態変化イベントの受信
	 *
	 * @param status
	 *            サービス単位化の状態
	 */
	@Override
	public void onStateChange(KtStatus status) {
		// Other statuses are ignored. For OFFERING, the intent returned by the service is started
		// with FLAG_ACTIVITY_NEW_TASK, and setFlags replaces any flags that intent already
		// carried.
		if (Utils.isEqual(status, KtStatus.OFFERING)) {
			// 状態が OFFERING の時、ログイン画面を表示する。
			Intent starter = service.getBaseActivity().setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(starter);
		}
	}

	/**
	 * イメージファイルからのデータの取得します。
	 *
	 * @param requestCode
	 *            リクエスト コード
	 * @param resultCode
	 *            結果コード
	 * @param data
	 *            選択結果のインテント
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, and picks that did not return RESULT_OK, fall through
		// without touching the stored setting.
		if (requestCode == REQUEST_CODE_IMAGE_PICKER) {
			if (resultCode == Activity.RESULT_OK) {
				// ContentResolver オブジェクトを作成
				ContentResolver cr = getContentResolver();

				// データ一覧を取得する列
				String[] columnsToReturn = { MediaStore.Images.Media.DATA };

				// データ (選択されたファイル) のコンテント URI を取得
				Uri fileUri = data.getData();

				// コンテント プロバイダに指示
				// - 条件指定なし
				// - ソートなし

				/** 選択されたファイルのパスを問い合わせ */
				final Cursor cursor = cr.query(fileUri, columnsToReturn, null,
						null, null);
				// A null cursor means the URI could not be queried. The user sees an error and the
				// wallpaper flag is cleared, the same fallback used by every failure path below.
				if (Utils.isNull(cursor)) {
					LoggerManager.getLogger("kt.ui.app").warning(
							getString(R.string.setting_wallpaper_file_is_invalid));
					// ファイルが不正です、の理由でポップアップ表示し、
					// 入力値無しにする。
					dbPopup.errorPopupDialog(WallpaperSettingActivity.this,
							R.string.setting_wallpaper_file_is_invalid);
					final DisplayInformation displayInfo = getDb()
							.getDaoFactory().getDisplayInformationDao().read(1);
					displayInfo.setIsWallpaper(false);
					getDb().getDaoFactory().getDisplayInformationDao().update(
							displayInfo);
				}

				else {
					/** ファイルの絶対パスを取得 */
					final String fileAbsolutePath;
					try {
						if (cursor.moveToFirst()) {
							// Column 0 is DATA, the only column requested, which holds the file
							// path; its value can still be null.
							fileAbsolutePath = cursor.getString(0);
						} else {
							// ファイルが存在しません、の理由でポップアップ表示し、
							// 入力値無しにする。
							LoggerManager.getLogger("kt.ui.app").warning(
									getString(R.string.setting_wallpaper_file_not_existed));
							dbPopup
									.errorPopupDialog(
											WallpaperSettingActivity.this,
											R.string.setting_wallpaper_file_not_existed);
							final DisplayInformation displayInfo = getDb()
									.getDaoFactory()
									.getDisplayInformationDao().read(1);
							displayInfo.setIsWallpaper(false);
							getDb().getDaoFactory().getDisplayInformationDao()
									.update(displayInfo);
							// Returning here still runs the finally block, so the cursor is closed
							// on every path out of this try.
							return;
						}
					} finally {
						cursor.close();
					}

					/** 選択された画像ファイル */
					final File file = new File(fileAbsolutePath == null ? ""
							: fileAbsolutePath);
					/** 選択されたファイルが存在する場合、登録処理を実行します。 */
					if (file.exists()) {
						final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								final DisplayInformation displayInfo = getDb()
										.getDaoFactory()
										.getDisplayInformationDao().read(1);
								// The flag is saved as true before the file is handed over; if
								// update throws IOException, the catch writes it back as false.
								displayInfo.setIsWallpaper(true);
								getDb().getDaoFactory()
										.getDisplayInformationDao().update(
												displayInfo);
								/** 壁紙管理シングルトンオブジェクト */
								final WallpaperManager wallpaperManager = WallpaperManager
										.getWallpaperManager();
								try {
									// unlock sits in finally, so the lock is released even when
									// update or getWallpaper throws.
									wallpaperManager.lock();
									wallpaperManager.update(file,
											wallpaperManager
													.getWallpaper(WallpaperSettingActivity.this
															.getApplicationContext()));
								} catch (IOException e) {
									// 壁紙の更新に失敗しました、の理由でポップアップ表示し、
									// 入力値無しにする。
									LoggerManager.getLogger("kt.ui.app")
											.warning(WallpaperSettingActivity.this
													.getString(R.string.setting_wallpaper_update_failed));
									dbPopup
											.errorPopupDialog(
													WallpaperSettingActivity.this,
													R.string.setting_wallpaper_update_failed);

									displayInfo.setIsWallpaper(false);
									getDb()
											.getDaoFactory()
											.getDisplayInformationDao()
											.update(displayInfo);
								} finally {
									wallpaperManager.unlock();
								}

								dialog.cancel();
							}
						};

						// 登録確認ポップアップ
						dbPopup.yesNoDialog(this,
								WallpaperSettingActivity.TITLE_WALLPAPER_SELECT_TITLE,
								listener);
					} else {
						// ファイルが存在しません。
						LoggerManager.getLogger("kt.ui.app").warning(
								getString(R.string.setting_wallpaper_file_not_existed));
						// ファイルが存在しません、の理由でポップアップ表示し、
						// 入力値無しにする。
						dbPopup.errorPopupDialog(WallpaperSettingActivity.this,
								R.string.setting_wallpaper_file_not_existed);
						final DisplayInformation displayInfo = getDb()
								.getDaoFactory().getDisplayInformationDao()
								.read(1);
						displayInfo.setIsWallpaper(false);
						getDb().getDaoFactory().getDisplayInformationDao()
								.update(displayInfo);
					}
				}
			}
		}
	}
}
