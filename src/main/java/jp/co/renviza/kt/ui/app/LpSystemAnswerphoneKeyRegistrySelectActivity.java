/*
 * Lets the user tick line keys of types 1 to 4 plus a fixed first row, confirm, and then press
 * them one after another after the line key of type 132. onOk runs twice: the first call only
 * switches to confirm mode, and the second checks the inputs and starts sending. Sending happens
 * in run(), either on a worker thread from doExecute or directly on the UI thread when the user
 * chooses to register a quick button in cooperation mode. The fields keyList, checkedNum and svk
 * are filled by onOk and then read by run(), so run() must not start before onOk's second pass has
 * finished.
 */
package jp.co.renviza.kt.ui.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.bean.QuickButton;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.QuickButtonType;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

import org.json.JSONException;

public class LpSystemAnswerphoneKeyRegistrySelectActivity extends
		AbstractSystemMenuActivity implements Runnable {

	/**
	 * Default pause in milliseconds before each ticked key is pressed; the quick-button path sets
	 * it to 0.
	 */
	private static final int WAIT_FOR_KEY_NOTIFY = 900;
	private static final String INTERRUPTED_WHILE_THREAD_JOIN = "スレッド終了待機中に例外が発生しました";
	/**
	 * Indexed by list row, with a null at index 0 for the fixed first row, so a checked position
	 * from the list can be used directly as an index here.
	 */
	private List<LineKeyInformation> answerphoneLineKeyList;
	private ProgressDialog progressDialog = null;
	private Thread thread = null;

	/**
	 * Snapshot of the list's checked positions taken in onOk, where each key is a row and each
	 * value is whether it is ticked.
	 */
	private SparseBooleanArray keyList;
	/**
	 * Count of ticked rows; onOk returns early when it is zero, so run() never divides by zero
	 * when computing progress.
	 */
	private int checkedNum = 0;
	private LineKeyInformation svk;
	/**
	 * Created lazily by dialing() only in the quick-button path and kept, so that every press from
	 * one run() goes into the same dialer whose builder is serialized afterwards.
	 */
	private Dialer systemSettingDialer = null;
	private long waitForKeyNotify = WAIT_FOR_KEY_NOTIFY;
	private boolean isRegisterQuickButton = false;

	/**
	 * Line key type codes passed to findByType when building the list in source().
	 */
	private int[] AnswerphoneLineKeyKind = { 1, 2, 3, 4 };

	// 実行モード（選択モード / 確認モード）
	Mode mode = Mode.CHECK_ITEM;

	@Override
	protected int choiceMode() {
		return android.widget.ListView.CHOICE_MODE_MULTIPLE;
	}

	@Override
	protected boolean isEnabledNavigationMenu() {
		return true;
	}

	/**
	 * The first call shows the confirmation dialog and moves to confirm mode; the next call, made
	 * from confirm mode, validates the inputs and sends the keys. Each failure path puts the mode
	 * back to CHECK_ITEM so the user can select again.
	 */
	@Override
	protected void onOk() {
		if (mode == Mode.CHECK_ITEM) {
			mode = Mode.CONFIRM_REGISTRY;
			showConfirmationDialog(this
					.getString(R.string.register_confirmation_text));
		} else {
			Map<Integer, LineKeyInformation> map = this.getDb()
					.getDaoFactory().getLineKeyInformationDao()
					.findByType(132);
			// With no line key of type 132 nothing is sent, because run() starts its sequence with
			// that key.
			if( ! map.isEmpty()) {
				// Takes the first value in the map's iteration order when several keys of this
				// type exist.
				svk = map.values().iterator().next();
			} else {
				LoggerManager.getLogger("kt.ui.app").warning(
						Messages.FAIL_TO_GET_SERVICE_KEY.toString());
				mode = Mode.CHECK_ITEM;
				Toast.makeText(
						this.getApplicationContext(),
						this.getString(R.string.lp_system_answerphone_key_registry_failed_not_set_svk),
						Toast.LENGTH_LONG).show();
				return;
			}
			keyList = this.getCheckedItemPositions();
			// 選択数を数える
			this.checkedNum = 0;
			for (int i = 0; i < keyList.size(); i++) {
				if (keyList.valueAt(i)) {
					this.checkedNum++;
				}
			}
			if( this.checkedNum == 0 ){
				mode = Mode.CHECK_ITEM;
				Toast.makeText(
						this.getApplicationContext(),
						this.getString(R.string.lp_system_answerphone_key_registry_failed_not_set_key),
						Toast.LENGTH_LONG).show();
				return;
			}
			// The bar runs from 0 to 100, and run() sets it to a percentage of the ticked rows
			// sent; it cannot be cancelled, so it stays up until run() dismisses it.
			this.progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(this
					.getString(R.string.lp_system_answerphone_key_registry_progress_title));
			progressDialog
					.setMessage(this
							.getString(R.string.lp_system_answerphone_key_registry_progress_message));
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
			progressDialog.incrementProgressBy(0);
			progressDialog.incrementSecondaryProgressBy(50);
			progressDialog.setCancelable(false);
			// In cooperation mode the user first chooses between recording the sequence as a quick
			// button and running it now.
			if (service.getMode().equals(AndroidKtService.Mode.COOPERATION_MODE)) {
				showExecuteConfirm();
			} else {
				doExecute();
			}
		}
	}

	/*
	 * 実行処理
	 */
	protected void doExecute(){
		// The dialog is shown on the UI thread before the worker starts, and the worker runs
		// run(); onPause interrupts and joins this thread.
		this.progressDialog.show();
		this.thread = new Thread(this);
		this.thread.start();
	}

	/*
	 * 設定登録
	 */
	public void run() {
		// 内線キー、決定キー、サービスキーを押下
		dialing().key(BasicKeyType.EXTENSION_KEY).key(
				BasicKeyType.ENTER_KEY).linekey(svk.getNumber()).execute();
		int sentNum = 0;
		// Each ticked row is preceded by a pause of waitForKeyNotify milliseconds, and rows that
		// are not ticked are skipped without a pause.
		for (int i = 0; i < keyList.size(); i++) {
			if (keyList.valueAt(i)) {
				try {
					Thread.sleep(waitForKeyNotify);
				} catch (InterruptedException e) {
					// An interrupt from onPause stops further rows, but the closing enter key is
					// still sent and the dialog still dismissed below.
					break;
				}
				int key = keyList.keyAt(i);
				// Row 0 is the fixed first entry; its slot in answerphoneLineKeyList is null, so
				// it is sent as the extension key instead of a line key.
				if (key == 0) {
					dialing().key(BasicKeyType.EXTENSION_KEY).execute();
				} else {
					// 応答キーを選択
					int lkNo = answerphoneLineKeyList.get(key).getNumber();
					dialing().linekey(lkNo).execute();
				}
				// For example, 3 checked entries give 33, 66 and 100.
				sentNum++;
				progressDialog.setProgress(sentNum * 100 / this.checkedNum);
			}
		}
		dialing().key(BasicKeyType.ENTER_KEY).execute();
		progressDialog.dismiss();
		mode = Mode.CHECK_ITEM;
		// In the quick-button path the dialog's click handler opens the next screen itself after
		// run() returns.
		if (!isRegisterQuickButton) {
			Intent starter = service.getBaseActivity();
			startActivity(starter);
		}
	}

	/**
	 * 登録時の仕様をする選択を表示
	 */
	protected boolean showExecuteConfirm() {
		// The positive button records the sequence as a quick button and opens
		// KtCooperationActivity; the negative button runs it now through doExecute. The method
		// always returns true.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.register_quick_button)
				.setMessage(
						R.string.quick_button_register_system_setting_message)
				.setPositiveButton(R.string.quick_button_register_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isRegisterQuickButton = true;
								// Here run() is called directly on the UI thread, so there is no
								// pause between presses; a non-zero wait would make the UI thread
								// sleep once for every ticked row.
								waitForKeyNotify = 0L;
								progressDialog.show();
								run();
								KtCooperationProcessor processor = new KtCooperationProcessor(
										service);
								QuickButton quickButton = new QuickButton();
								try {
									quickButton
											.setName(getString(R.string.quick_button_system_setting_default_name));
									// The cast holds because isRegisterQuickButton was set before
									// run(), so dialing() built a DialerForQuickButton and stored
									// it in systemSettingDialer.
									quickButton
											.setDials(DialerForQuickButton.class
													.cast(systemSettingDialer).builder
													.toJsonString());
									quickButton.setColumnSpan(1);
									quickButton.setRowSpan(1);
									quickButton
											.setType(QuickButtonType.SYSTEM_SETTING);
									// A null result from register is treated as no free space for
									// the button, and the user is told with a short toast.
									if (processor.register(quickButton) == null) {
										Toast.makeText(
												LpSystemAnswerphoneKeyRegistrySelectActivity.this,
												R.string.quick_button_register_error_enough_space,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									LoggerManager
											.getLogger("kt.ui.app")
											.warning(
													Messages.LOG_FAIL_REGISTER_SYSTEM_QUICK_BUTTON
															.toString(e
																	.getMessage()));
								}
								dialog.dismiss();
								startActivity(new Intent(
										LpSystemAnswerphoneKeyRegistrySelectActivity.this,
										KtCooperationActivity.class));
								finish();
							}
						})
				.setNegativeButton(R.string.quick_button_system_setting_execute,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								doExecute();
								dialog.dismiss();
							}
						}).setCancelable(false);
		builder.show();
		return true;
	}

	@Override
	Dialer dialing() {
		try {
			// This local shadows the field of the same name; the field is only set in the
			// quick-button branch.
			final Dialer systemSettingDialer;
			if (this.isRegisterQuickButton) {
				if (Utils.isNull(this.systemSettingDialer)) {
					this.systemSettingDialer = new DialerForQuickButton(
							this.getKt(), this.getDb().getDaoFactory(),
							this.service);
				}
				systemSettingDialer = this.systemSettingDialer;
			} else {
				systemSettingDialer = new Dialer(this.getKt(), this.getDb()
						.getDaoFactory(), this.service);
			}
			return systemSettingDialer;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	protected void onCancel() {
		// From confirm mode, cancel only goes back to selection and leaves the screen open.
		if (mode == Mode.CHECK_ITEM) {
			// 選択モードの場合
			super.onCancel();
		} else {
			// 確認モードの場合
			mode = Mode.CHECK_ITEM;
		}
	}

	/**
	 * The first row is a fixed string, followed by the names of the matching line keys in layout
	 * order, so row n corresponds to answerphoneLineKeyList index n.
	 */
	@Override
	protected List<String> source() {
		ArrayList<String> source = new ArrayList<String>();
		source.add(this
				.getString(R.string.lp_system_answerphone_key_registry_select_pk));
		answerphoneLineKeyList = new ArrayList<LineKeyInformation>();
		// 留守電キーのデータベースの情報を取得
		Map<Integer, LineKeyInformation> lkinfos = this.getDb()
				.getDaoFactory().getLineKeyInformationDao()
				.findByType(AnswerphoneLineKeyKind);

		// 取得したデータを昇順にソートする
		Map<Integer, LineKeyInformation> lkinformations = new TreeMap<Integer, LineKeyInformation>(
				lkinfos);
		// The null placeholder keeps list indexes equal to row positions, and the comparator
		// always sorts it first.
		answerphoneLineKeyList.add(null);
		answerphoneLineKeyList.addAll(lkinformations.values());
		// The keys are already in ascending number order from the TreeMap, and Collections.sort is
		// stable, so keys with equal locations keep that number order.
		Collections.sort(answerphoneLineKeyList,
				new Comparator<LineKeyInformation>() {
					/*
					 * 留守電キーの配置順にソートする
					 */
					public int compare(LineKeyInformation arg0,
							LineKeyInformation arg1) {
						int i = -1;
						// A null first argument compares as smaller; this is consistent only
						// because the list holds a single null.
						if (Utils.isNull(arg0)) {
							// null は先頭に並べる
						} else if (Utils.isNull(arg1)) {
							i = 1;
						} else {
							LineKeyDisplayInformation lkDisp0 = getDb()
									.getDaoFactory()
									.getLineKeyDisplayInformationDao().read(
											arg0.getNumber());
							LineKeyDisplayInformation lkDisp1 = getDb()
									.getDaoFactory()
									.getLineKeyDisplayInformationDao().read(
											arg1.getNumber());
							// Each face holds 8 positions, for example face 2 position 3 gives 11
							// and face 1 position 7 gives 7, so the second key sorts first.
							int loc0 = (lkDisp0.getFace() - 1) * 8
									+ lkDisp0.getPosition();
							int loc1 = (lkDisp1.getFace() - 1) * 8
									+ lkDisp1.getPosition();
							if (loc0 > loc1) {
								i = 1;
							} else if (loc0 < loc1) {
								i = -1;
							} else {
								LOGGER.warning("キー配置順序が等しい");
								i = 0;
							}
						}
						return i;
					}
				});

		// ソートした留守電キーの一覧のデータを取得
		for (int i = 0; i < answerphoneLineKeyList.size(); i++) {

			LineKeyInformation lineKey = answerphoneLineKeyList.get(i);
			if (!Utils.isNull(lineKey)) {

				int lineKeyNo = lineKey.getNumber();
				LineKeyDisplayInformation lkDisplayInformatin = getDb()
						.getDaoFactory()
						.getLineKeyDisplayInformationDao().read(lineKeyNo);

				String lineKeyName;
				// The name falls back from the display name to the key's own name, then to the
				// initial name for its number.
				if (lkDisplayInformatin.getName().length() > 0){
					lineKeyName = lkDisplayInformatin.getName();
				} else if (lineKey.getName().length() > 0){
					lineKeyName = lineKey.getName();
				} else {
					lineKeyName = LineKeyDisplayInformation.getInitialLkName(lineKey
							.getNumber());
				}
				source.add(lineKeyName);
			}
		}
		return source;
	}

	@Override
	protected String title() {
		return this
				.getString(R.string.lp_system_answerphone_key_registry_select_title);
	}

	/**
	 * 一時停止時に実行中のスレッドを中断し、終了を待つ
	 */
	@Override
	protected void onPause() {
		// スレッドを終了
		if (Utils.isNotNull(this.thread)) {
			this.thread.interrupt();
			try {
				// join waits until run() has finished its closing key and dismissed the dialog
				// before the activity pauses.
				this.thread.join();
			} catch (InterruptedException e) {
				LOGGER.warning(INTERRUPTED_WHILE_THREAD_JOIN);
			}
		}
		super.onPause();
	}

	private enum Mode {
		CONFIRM_REGISTRY, CHECK_ITEM
	}
}
