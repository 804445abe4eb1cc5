/*
 * Lists either incoming or outgoing call history, chosen by the integer extra HISTORY_TYPE (0
 * incoming, 1 outgoing), with a checkbox on each row. The user marks entries and deletes them
 * through the action bar menu. dbRead loads the records from the call history DAO and turns them
 * into display entries, and each entry keeps an index back into the loaded record list that the
 * delete path uses to find the record. listDisplay installs a fresh adapter over displayHistories
 * whenever the data or the marks change. Checkbox state lives in each entry's delete flag, not in
 * the views.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.ui.widget.CallHistoryViewAdapter;
import jp.co.renviza.kt.ui.widget.CallHistoryViewAdapter.CallHistoryDisplayInfomation;
import jp.co.renviza.kt.util.AndroidUtils;
import jp.co.renviza.kt.util.Utils;

/** 
 * 発着共通の通話履歴削除画面.<br>
 * <br>
 */
public class HistoryDeleteActivity extends AbstractAndroidKtActivity {

	/** 表示用履歴リスト. */
	private List<CallHistoryDisplayInfomation> displayHistories = Utils.newArrayList();
	/** 着信履歴リスト. */
	private List<? extends CallHistory> incomingHistories = null;
	/** 発信履歴リスト. */
	private List<? extends CallHistory> outgoingHistories = null;
	/** リスト. */
	private ListView listView = null;
	/** 選択されている履歴の種別を保持. */
	private CallHistory.Type historyType = CallHistory.Type.NONE;

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_history_delete);
		// listDisplay attaches its adapter to this view, so the view must be found before
		// listDisplay runs.
		listView = (ListView) findViewById(R.id.history_list_view);
	}

	/** {@inheritDoc} */
	@Override
	protected void onDatabaseBind() {
		super.onDatabaseBind();

		// Intentから履歴種別を取得
		Intent intent = getIntent();
		// A missing intent or extra leaves -1. Like any value other than 0 or 1, this keeps
		// historyType at NONE and skips dbRead, so listDisplay shows whatever displayHistories
		// holds, which is an empty list at first.
		int historyType = -1;
		if (Utils.isNotNull(intent)) {
			historyType = intent.getIntExtra("HISTORY_TYPE", -1);
		}

		switch (historyType) {
		case 0:
			// 着信
			this.historyType = CallHistory.Type.INCOMING;
			dbRead(this.historyType);
			break;
		case 1:
			// 発信
			this.historyType = CallHistory.Type.OUTGOING;
			dbRead(this.historyType);
			break;
		}
		listDisplay();
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// メニュー設定
		getMenuInflater().inflate(R.menu.actionbar_call_history, menu);
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_all_select:
			// 全選択
			for (int i = 0; i < displayHistories.size(); i++) {
				// Marks every entry. set(i, history) stores back the same object, and listDisplay
				// then rebuilds the adapter so each checkbox shows the new flag.
				CallHistoryDisplayInfomation history = displayHistories.get(i);
				history.setIsDelete(true);
				displayHistories.set(i, history);
			}
			listDisplay();
			break;

		case R.id.menu_all_cancel:
			// 全選択解除
			for (int i = 0; i < displayHistories.size(); i++) {
				// Clears every mark in the same way that select-all sets them.
				CallHistoryDisplayInfomation history = displayHistories.get(i);
				history.setIsDelete(false);
				displayHistories.set(i, history);
			}
			listDisplay();
			break;

		case R.id.menu_delete:
			// 選択された履歴を削除
			for (int i = 0; i < displayHistories.size(); i++) {
				CallHistoryDisplayInfomation historyDisplayInfo = displayHistories.get(i);
				// Only marked entries are deleted. getDbCallHistorylistIndex picks the matching
				// record from the list dbRead loaded, which is not reloaded until after this loop,
				// so the indices still match during it.
				if (historyDisplayInfo.isDelete()) {
					// 削除対象を削除し、履歴が無くなれば画面を終了
					CallHistory history;
					switch (historyType) {
					case INCOMING:
						// 着信
						history = incomingHistories.get(historyDisplayInfo.getDbCallHistorylistIndex());
						getDb().getDaoFactory().getCallHistoryDao().delete(history);
						// When no incoming history is left, the screen is closed; the rest of the
						// loop and the reload below still run.
						if (getDb().getDaoFactory().getCallHistoryDao().countIncomingHistory() == 0) {
							finish();
						}
						break;

					case OUTGOING:
						// 発信
						history = outgoingHistories.get(historyDisplayInfo.getDbCallHistorylistIndex());
						getDb().getDaoFactory().getCallHistoryDao().delete(history);
						if (getDb().getDaoFactory().getCallHistoryDao().countOutgoingHistory() == 0) {
							finish();
						}
						break;
					default:
						break;
					}
				}
			}
			// 再表示
			dbRead(historyType);
			listDisplay();
			break;
		}
		// false is returned for every menu item, whether handled or not.
		return false;
	}

	/** 履歴リストの表示を行います. */
	public void listDisplay() {

		// 履歴リストリスナー
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

			/** {@inheritDoc} */
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The tag holds the row position set in getView, so the change lands on the entry
				// shown in that row.
				CallHistoryDisplayInfomation history = displayHistories.get(Integer.valueOf(buttonView.getTag().toString()));
				history.setIsDelete(isChecked);
			}
		};

		// リスト作成
		listView.setAdapter(new BaseAdapter() {
			/** {@inheritDoc} */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CallHistoryDisplayInfomation history = getItem(position);

				LinearLayout row;
				if (convertView == null) {
					row = (LinearLayout) LayoutInflater.from(HistoryDeleteActivity.this).inflate(
							R.layout.call_history_list_delete, null);
				} else {
					row = (LinearLayout) convertView;
				}

				// 着信の場合のみ着信パターン画像を追加
				if (Utils.isEqual(history.getHisotryType(), CallHistory.Type.INCOMING)){
					ImageView imgView = (ImageView) AndroidUtils.viewOf(row, R.id.call_history_action_image_view);
					switch (history.getAction()) {
					case 0:
						// 未応答
						imgView.setImageResource(R.drawable.respkind_not_reply);
						break;
					case 1:
						// 自端末応答
						imgView.setImageResource(R.drawable.respkind_self);
						break;
					case 2:
						// 他端末応答
						imgView.setImageResource(R.drawable.respkind_other);
						break;
					case 3:
						// 不在
						imgView.setImageResource(R.drawable.respkind_absence);
						break;
					default:
						break;
					}
					imgView.setVisibility(View.VISIBLE);
				}

				TextView nameView = (TextView) AndroidUtils.viewOf(row, R.id.call_history_name_view);
				// Shows the name and type as "name(type)"; for example, name "A" with type X gives
				// "A(X)", and a null name prints as "null".
				nameView.setText(new StringBuilder(String.valueOf(history.getName())).append("(").append(history.getType()).append(")")
						.toString());

				TextView telNoView = (TextView) AndroidUtils.viewOf(row, R.id.call_history_tel_no_view);
				telNoView.setText(history.getDialNumber());

				TextView dateView = (TextView) AndroidUtils.viewOf(row, R.id.call_history_date_view);
				dateView.setText(history.getDate());

				CheckBox checkBox = (CheckBox) AndroidUtils.viewOf(row, R.id.history_checkbox);
				// The listener and tag are removed before setChecked so that, on a recycled row,
				// the old listener does not write this entry's state into the entry the row showed
				// before. The new position and listener are attached afterwards.
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setTag(null);
				checkBox.setChecked(history.isDelete());
				checkBox.setTag(position);
				checkBox.setOnCheckedChangeListener(listener);
				return row;
			}

			/** {@inheritDoc} */
			@Override
			public long getItemId(int position) {
				return position;
			}

			/** {@inheritDoc} */
			@Override
			public CallHistoryDisplayInfomation getItem(int position) {
				return displayHistories.get(position);
			}

			/** {@inheritDoc} */
			@Override
			public int getCount() {
				return displayHistories.size();
			}
		});
	}

	/**
	 * DBから履歴の取得を行います.
	 * 
	 * @param type CallHistory.Type
	 */
	public void dbRead(CallHistory.Type type) {
		// Replaces displayHistories with a new list built from freshly loaded records, and keeps
		// the source list in incomingHistories or outgoingHistories for the delete path. NONE
		// loads nothing and leaves both as they were.
		switch (type) {
		case INCOMING:
			incomingHistories = getDb().getDaoFactory().getCallHistoryDao().findIncomingHistory();
			displayHistories = CallHistoryViewAdapter.histories(incomingHistories, type);
			break;
		case OUTGOING:
			outgoingHistories = getDb().getDaoFactory().getCallHistoryDao().findOutgoingHistory();
			displayHistories = CallHistoryViewAdapter.histories(outgoingHistories, type);
			break;
		default:
			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onStateChange(KtStatus status) {
		// Only OFFERING brings up the base activity, with its flags replaced by
		// FLAG_ACTIVITY_NEW_TASK; this screen is not finished.
		if (Utils.isEqual(status, KtStatus.OFFERING)) {
			Intent starter = service.getBaseActivity().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(starter);
		}
	}
}
